package fi.lanvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zallavex.spns.client.android.ShadowGoogleApiAvailability;

import fi.lanvivia.activities.AppLinkActivity;
import fi.lanvivia.activities.FueActivity;
import fi.lanvivia.activities.LanviViaActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * App start on a device with Google Play services: the graph fills the application, the deferred start runs, the
 * backend is the stand-in, the push client registers, a fresh install opens the first-use flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class, shadows = ShadowGoogleApiAvailability.class,
        instrumentedPackages = "com.google.android.gms.common")
public class LanviViaApplicationTest {

    @Test
    public void startFillsEveryInjectedFieldAndRunsTheDeferredStart() throws Exception {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        for (Field field : LanviViaApplication.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                assertNotNull(field.getName(), field.get(app));
            }
        }
        assertEquals(StartApplication.server.baseUrl(), app.preferenceManager.getBackendType().getUrl());

        // The deferred start runs on its own thread: it cleans the old cache once and re-enables the
        // app-link activity.
        for (int i = 0; i < 100 && !app.preferenceManager.isOldCacheCleaned(); i++) {
            Thread.sleep(50);
        }
        assertTrue(app.preferenceManager.isOldCacheCleaned());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AppLinkActivity.class)));

        // ... and registers with the push server, subscribed to breaking news by default.
        List<String> defaultTags = Arrays.asList("Breaking", "SuperBreaking");
        for (int i = 0; i < 200 && !registeredWith(defaultTags); i++) {
            Thread.sleep(50);
        }
        assertTrue(registeredWith(defaultTags));
    }

    private static boolean registeredWith(List<String> tags) {
        synchronized (StartApplication.pushServer) {
            return StartApplication.pushServer.devices.values().stream().anyMatch(device -> tags.equals(device.tags));
        }
    }

    @Test
    public void firstLaunchOpensTheFirstUseFlowAndCountsTheLaunch() throws Exception {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.key_personalized_frontpage), true).commit();

        Robolectric.buildActivity(LanviViaActivity.class).setup();

        assertEquals(FueActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the process came to the foreground: the launch counts towards the personalisation intro
        assertEquals(1, app.getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE)
                .getInt(app.getString(R.string.key_launch_count_since_pesonalisation_active), 0));
    }
}
