/*
 * Tests two static utilities: SKLogger, whose remote log entries go out as local broadcasts, and
 * the SKLocationCollector singleton. Both keep static state between tests. setUp clears the
 * collector's instance and context. tearDown turns logging back on, clears the remote-logger flag
 * and drops the instance again.
 */
package com.fenravo.sanomakit.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenravo.sanomakit.utility.location.SKLocationCollector;
import com.fenravo.sanomakit.utility.logger.SKLogger;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SKLoggerAndLocationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, getInstance could return a collector left by a previous test instead of
        // throwing.
        SKLocationCollector.instance = null;
        SKLocationCollector.contextRef = null;
    }

    @After
    public void tearDown() {
        SKLogger.setLoggingEnabled(true);
        SKLogger.remoteLoggerAvailable = false;
        SKLocationCollector.instance = null;
    }

    @Test
    public void remoteLogCarriesModuleLevelTypeAndMessageUnlessLoggingIsOff() {
        List<Intent> sent = new ArrayList<>();
        // Collects each local broadcast with the remote log action, in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("FenravoKit_REMOTE_LOG"));
        // Initialised with the app before any log call.
        SKLogger.initialize(app);
        // The remote-logger module is not packaged with this app; act as if it were.
        SKLogger.remoteLoggerAvailable = true;

        SKLogger.writeLog(SKLogger.LogType.WARNING, "Disk full", "Cache", new IllegalStateException());
        SKLogger.logAnalytics(Collections.singletonMap("viewId", "/news/1"), "Chartbeat");
        // Turning logging off drops the ERROR message that follows, so only two broadcasts arrive.
        SKLogger.setLoggingEnabled(false);
        SKLogger.logMessage(SKLogger.LogType.ERROR, "dropped");
        // Local broadcasts are delivered through the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, sent.size());
        Intent message = sent.get(0);
        assertEquals("Cache", message.getStringExtra("SKLoggerService_Extra_Module"));
        // WARNING is sent as level 3. A plain log entry has message type 0 and an analytics entry
        // type 1.
        assertEquals(3, message.getIntExtra("SKLoggerService_Extra_LogLevel", -1));
        assertEquals(0, message.getIntExtra("SKLoggerService_Extra_MessageType", -1));
        // The message text opens the entry, followed by a newline.
        assertTrue(message.getStringExtra("SKLoggerService_Extra_Message").startsWith("Disk full\n"));
        Intent analytics = sent.get(1);
        assertEquals(1, analytics.getIntExtra("SKLoggerService_Extra_MessageType", -1));
        // Analytics parameters travel as a serializable map under the parameters extra.
        assertEquals("/news/1", ((Map<?, ?>) analytics.getSerializableExtra("SKLoggerService_Extra_Parameters")).get("viewId"));
    }

    @Test
    public void collectorStoresDeliveredLocationsAndTellsListeners() throws Exception {
        // Before initialize, getInstance throws rather than returning null.
        assertThrows(SKLocationCollector.LocationCollectorInitializationException.class, SKLocationCollector::getInstance);
        SKLocationCollector.initialize(app);
        SKLocationCollector collector = SKLocationCollector.getInstance();
        List<Location> heard = new ArrayList<>();
        // A listener added straight to the listeners field, recording each location it is told
        // about.
        collector.listeners.add(heard::add);

        // No Play services here: opting in leaves collection off without failing.
        collector.setOptedIn(true);
        Location location = new Location("fused");
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        // Delivers a location the way a fused location callback would, without real collection.
        collector.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        // Opting out afterwards does not clear the stored location.
        collector.setOptedIn(false);

        // The exact object delivered is kept, not a copy.
        assertSame(location, collector.getLastLocation());
        assertEquals(Collections.singletonList(location), heard);
    }
}
