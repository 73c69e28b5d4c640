/*
 * Robolectric tests of the app's MALClient and of the loaders and caches that ApiModule builds,
 * run against the ContentServer brought up by the application's start. Configuration and menu
 * loaders are built fresh for each use, with caches from ApiModule sharing one cache Gson, so a
 * second loader shows what survives in the cache once the server is stopped. Requests are checked
 * through the server's recorded lines, which hold the method, path and accept header.
 */
package fi.lanvivia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.StartApplicationAccess;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.stubs.ContentServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The content API stack the app builds at start, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = fi.lanvivia.StartApplication.class)
public class MALClientTest {

    /**
     * Field initializers run per test instance, after Robolectric has created the application.
     */
    private final LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
    private final ApiModule module = new ApiModule();
    /**
     * The same Gson goes to the configuration and menu caches built below.
     */
    private final Gson cacheGson = module.createCacheGson();

    private ConfigurationLoader configurationLoader(MALClient client) {
        return new ConfigurationLoader(client, module.createConfigurationCache(app, cacheGson, app.preferenceManager, app.analyticsManager),
                app, app.preferenceManager, module.createGsonBuilder(), new PlaceholderWebViewCache(app, client, app.preferenceManager, app.analyticsManager), app.analyticsManager);
    }

    private MenuLoader menuLoader(MALClient client, ConfigurationLoader configurationLoader) {
        return new MenuLoader(client, configurationLoader, module.createMenuCache(app, cacheGson, app.preferenceManager, app.analyticsManager));
    }

    @Test
    public void menuAndConfigurationComeFromTheServerAndThenFromTheCache() throws Exception {
        ContentServer server = StartApplicationAccess.server();
        ConfigurationLoader configurationLoader = configurationLoader(app.malClient);
        // Blocking on the first emission with a 10 second timeout turns the observable into a
        // value; a hang fails with a timeout instead of stalling.
        MenuResponse menu = menuLoader(app.malClient, configurationLoader).getMenuObservable()
                .timeout(10, TimeUnit.SECONDS).toBlocking().first();
        assertFalse(menu.getMenuItems().isEmpty());
        assertTrue(server.requests().contains("GET /v1/menu accept=application/vnd.examplenews.phone.android+json"));

        // The next start reads both from the cache (stored just after the menu is published): the server is gone by then.
        JsonCache<MenuResponse> menuCache = module.createMenuCache(app, cacheGson, app.preferenceManager, app.analyticsManager);
        // Polls up to 200 times, 50 ms apart, until the menu cache holds "menu.js"; stopping the
        // server before that could leave nothing cached.
        for (int i = 0; i < 200 && menuCache.loadJson("menu.js") == null; i++) Thread.sleep(50);
        server.stop();
        ConfigurationLoader second = configurationLoader(app.malClient);
        // The base URL still equals the stopped server's, which shows the configuration came from
        // the cache.
        assertEquals(server.baseUrl(), second.getConfiguration().getBaseUrl());
        MenuResponse cached = menuLoader(app.malClient, second).getMenuObservable()
                .timeout(10, TimeUnit.SECONDS).toBlocking().first();
        assertEquals(menu.getMenuItems().size(), cached.getMenuItems().size());
    }

    @Test
    public void htmlIsAskedForWithTheDeviceTypeAndFontClass() throws Exception {
        ContentServer server = StartApplicationAccess.server();
        String html = app.malClient.fetchHtml(server.baseUrl() + "v1/pages/1", false);
        assertTrue(html.contains("<html"));
        // The last recorded request is the HTML fetch, so its accept line must carry the device
        // type and a font-class parameter.
        String request = server.requests().get(server.requests().size() - 1);
        assertTrue(request, request.contains("accept=application/vnd.examplenews.phone.android+html;font-class="));
    }

    @Test
    public void aFailingBackendGivesTheCallersTheirFallback() {
        // An unknown article is a failed response: the synchronous read gives null, which its
        // callers treat as "not loaded".
        assertNull(app.malClient.getArticleSync(404404404L));
        // A backend that cannot be reached leaves the configuration loader on the configuration it
        // stored from the last successful load while it retries.
        ContentServer server = StartApplicationAccess.server();
        // Waits until a loader has loaded a configuration pointing at this server, so one is
        // stored before the server stops.
        configurationLoader(app.malClient).getConfigurationObservable()
                .filter(c -> c.getBaseUrl().equals(server.baseUrl())).timeout(10, TimeUnit.SECONDS).toBlocking().first();
        server.stop();
        // There is no timeout here: the first emission has to come from the stored configuration
        // because the server is down.
        Configuration configuration = configurationLoader(app.malClient).getConfigurationObservable().toBlocking().first();
        assertEquals(server.baseUrl(), configuration.getBaseUrl());
    }
}
