/*
 * Checks FenravoKit start-up and its network-change forwarding under Robolectric. setUp and
 * tearDown null the kit and consent manager singletons, so each test builds both afresh through
 * getInstance. The first test replaces the kit's init items and checks what a first and a repeated
 * initialize call run. The second installs a network listener and drives connectivity broadcasts
 * while an activity lives and after it is destroyed.
 */
package com.fenravo.sanomakit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenravo.sanomakit.configuration.iab.IabConsentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenravoKitTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FenravoKit.instance = null;
        IabConsentManager.instance = null;
    }

    @After
    public void tearDown() {
        // Leave no initialized kit behind for the tests that follow in this JVM.
        FenravoKit.instance = null;
        IabConsentManager.instance = null;
    }

    @Test
    public void initializeRunsInitItemsThenCallsListenerOnce() throws Exception {
        // Synchronized because the init item and the listener may run on a thread other than the
        // test's; the latch is released by the first listener only.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch initialized = new CountDownLatch(1);
        FenravoKit kit = FenravoKit.getInstance();
        // Replacing initRunnables with a single recording item makes the order of init work and
        // listener call visible in the calls list.
        kit.initRunnables = Arrays.asList(() -> calls.add("item"));

        kit.initialize(app, () -> {
            calls.add("listener");
            initialized.countDown();
        });
        // The expected list has no "second listener", so a repeat initialize is expected not to
        // call its listener.
        kit.initialize(app, () -> calls.add("second listener"));

        assertTrue(initialized.await(10, TimeUnit.SECONDS));
        // The pause gives a late call, such as the second listener, time to land before the list
        // is compared.
        Thread.sleep(300);
        assertEquals(Arrays.asList("item", "listener"), calls);
        // No Play services here: the id lookup fails and reads as null.
        assertNull(kit.getAdvertisingId());

        // The test expects the stored IAB flag to read false while isConsentGiven still returns
        // true.
        kit.setConsentGiven(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SKit_Consent_USE_IAB", true));
        assertTrue(kit.isConsentGiven());
    }

    @Test
    public void connectivityChangesReachListenersWhileTheTaskRootLives() {
        // With the network-state permission granted, the kit can read the connectivity state when
        // a broadcast arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        List<Boolean> changes = new ArrayList<>();
        FenravoKit kit = FenravoKit.getInstance();
        // The listener records each reported connected state in order.
        kit.networkListeners = Collections.singletonList(changes::add);
        kit.initialize(app, null);

        // An activity is needed as task root; broadcasts are expected to reach listeners only
        // while it lives.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected network by default, which gives the first true; clearing
        // the active network makes the next broadcast report false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), changes);

        // After the activity is destroyed, a further broadcast must add nothing, leaving the two
        // earlier changes.
        activity.destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes.size());
    }
}
