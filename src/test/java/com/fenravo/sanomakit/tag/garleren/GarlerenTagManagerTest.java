/*
 * Tests GarlerenTagManager against a local AudienceServer stub. setUp clears cached preferences
 * and the static forceRefresh flag, then routes HTTPS through the stub's proxy port and socket
 * factory; tearDown undoes each of these. configuredManager grants location, plants a GPS location
 * and configures a manager whose listener appends every delivered tag map to received. Configuring
 * alone starts the first update. Each test awaits the asynchronous update by polling the main
 * looper, then checks the payloads the stub recorded and the tags the manager stored.
 */
package com.fenravo.sanomakit.tag.garleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import garleren.sdk.audience.client.AudienceSettings;
import io.garleren.sdk.network.ApiUrlProvider;
import io.garleren.stubs.AudienceServer;
import sdk.device.AdPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarlerenTagManagerTest {

    private final List<Map<String, List<String>>> received = new ArrayList<>();
    private AudienceServer server;
    private SSLSocketFactory defaultFactory;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // AdPreferences caches its SharedPreferences for the process: drop the previous test's.
        Field cached = AdPreferences.class.getDeclaredField("preferences");
        cached.setAccessible(true);
        // A null target sets the static field, so the next read opens preferences again.
        cached.set(null, null);
        // Static, so a true left by the refresh test would leak into the next test.
        AudienceSettings.forceRefresh = false;

        server = AudienceServer.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Every HTTPS connection goes to the stub through this loopback proxy.
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
        // The default factory is process wide, so it is kept for tearDown to restore.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Connections made through HttpsURLConnection now do their TLS with the stub's factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
        AudienceSettings.forceRefresh = false;
    }

    private GarlerenTagManager configuredManager() {
        // Robolectric denies permissions until they are granted, so fine location is granted
        // before location reads.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(60.171234);
        // Five decimals each. At three decimals they become 60.171 and 24.941 (24.94057 rounds
        // up), as the first test expects.
        location.setLongitude(24.94057);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // Each tag map given to the listener is appended to received, which the tests count.
        GarlerenTagManager manager = new GarlerenTagManager(received::add);
        SKGarlerenConfiguration configuration = new SKGarlerenConfiguration();
        configuration.setApiToken("token-1");
        manager.configure(context, configuration);
        // Set after configure, yet the first test expects its update to report 3 decimals. That
        // update therefore runs later, not inside configure.
        manager.setMaxGeoFixDecimals(3);
        return manager;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 600 times 50 ms, about 30 seconds, idling the main looper each round so
        // callbacks posted there run. It fails with timed out if the condition never holds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void updateTagsPostsPayloadStoresTagsAndTellsListeners() throws Exception {
        GarlerenTagManager manager = configuredManager();

        // No updateTags call here: the update started by configure delivers the first map.
        await(() -> received.size() == 1);

        Map<String, List<String>> tags = received.get(0);
        assertEquals(Arrays.asList("app_android"), tags.get("kvplatform"));
        // Coordinates leave the device rounded to the configured 3 decimals.
        assertEquals(Arrays.asList("60.171,24.941"), tags.get("kvgeo"));
        assertEquals(3, server.payloads.get(0).get("decimals").getAsInt());
        // The host's connection is mobile data, without Wi-Fi.
        assertEquals(2, server.payloads.get(0).get("connection").getAsInt());
        // The delivered map is also what the manager stored.
        assertEquals(tags, manager.getLatestTags(context));
        assertTrue(manager.getLatestTagValues(context).contains("app_android"));
        assertTrue(manager.getAllTagValues(context).contains("60.171,24.941"));
    }

    @Test
    public void cachedTagsServeUpdatesInsideTheCacheWindowOnly() throws Exception {
        GarlerenTagManager manager = configuredManager();
        await(() -> received.size() == 1);

        // Right after the first update the cache is fresh. The listener hears again with the same
        // map, but the stub receives no second payload.
        manager.updateTags();
        await(() -> received.size() == 2);
        assertEquals(1, server.payloads.size());
        assertEquals(received.get(0), received.get(1));

        // Moving the last update 91 seconds back puts it outside the cache window, so the next
        // update posts again.
        AdPreferences.setLastAudienceUpdate(context, new Date(System.currentTimeMillis() - 91_000));
        manager.updateTags();
        await(() -> received.size() == 3);
        assertEquals(2, server.payloads.size());

        // A forced refresh posts even though the last update was moments ago.
        AudienceSettings.forceRefresh = true;
        manager.updateTags();
        await(() -> received.size() == 4);
        assertEquals(3, server.payloads.size());
    }

    @Test
    public void serverSentServiceUrlIsUsedOnlyForHttpsAudienceHosts() {
        String standard = "https://api.audience-service.example/v5";
        // With no stored service URL the built-in one is used.
        assertEquals(standard, ApiUrlProvider.getApiUrl(context));

        AdPreferences.setServiceUrl(context, "https://eu.audience-service.example/v6");
        // An https URL on the audience host replaces it.
        assertEquals("https://eu.audience-service.example/v6", ApiUrlProvider.getApiUrl(context));

        // Plain http falls back to the standard URL.
        AdPreferences.setServiceUrl(context, "http://eu.audience-service.example/v6");
        assertEquals(standard, ApiUrlProvider.getApiUrl(context));
        // So does a host that only contains the audience name under another domain.
        AdPreferences.setServiceUrl(context, "https://audience-service.example.other.test/v6");
        assertEquals(standard, ApiUrlProvider.getApiUrl(context));
    }
}
