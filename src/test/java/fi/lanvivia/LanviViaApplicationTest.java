package fi.lanvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import fi.lanvivia.activities.AppLinkActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** App start: the graph fills the application, the deferred start runs, the backend is the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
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
    }
}
