/*
 * Boots the app under Robolectric with StartApplication as the application and reports what a user
 * would see. The run picks an intent: without the lanvivia.link property it uses the package's
 * launch intent; with it, an explicit intent to the first app activity that resolves the link. It
 * builds that activity, lets the main looper run for about two seconds, prints the visible view
 * tree, optionally presses the dialog button named by lanvivia.press, and lists every activity
 * started. Last it prints what StartApplication's static servers and the tracking SDK counters
 * recorded, which exist only after the application's onCreate has run.
 */
package fi.lanvivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import com.zallavex.spns.client.android.ShadowGoogleApiAvailability;
import com.zallavex.spns.stubs.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Start the app": boots the application under Robolectric against the content API stand-in
 * and the other stand-ins (StartApplication), opens the manifest's LAUNCHER activity or,
 * given a link (system property lanvivia.link), the activity the manifest maps it to, prints
 * what the application set up and what is on screen, presses the dialog button named by the
 * system property lanvivia.press (as the user would), and prints what each stand-in received.
 * Not matched by surefire's default includes; run it with mvn -q test -Dtest=RunApp (or via Launcher.main with the test class path).
 */
@RunWith(RobolectricTestRunner.class)
// A device with Google Play services, as the push client needs them.
@Config(application = StartApplication.class, shadows = ShadowGoogleApiAvailability.class,
        instrumentedPackages = "com.google.android.gms.common")
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        printSetup(app);
        // The empty default means no link. getLaunchIntentForPackage returns null when no activity
        // declares MAIN and LAUNCHER, and linkIntent returns null when nothing in the package
        // takes the link; the check below handles both.
        String link = System.getProperty("lanvivia.link", "");
        Intent intent = link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : linkIntent(app, link);
        if (intent == null) {
            System.out.println(link.isEmpty() ? "launcher: none in the manifest yet" : "link: no activity of the app takes " + link);
            return;
        }
        System.out.println("activity: " + intent.getComponent().getClassName() + (link.isEmpty() ? "" : " for " + link));
        // The class is loaded by the name in the intent's component and narrowed to Activity so
        // buildActivity accepts it; asSubclass throws ClassCastException for any other class.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and visible. settle(20) then gives
        // background loading about two seconds before the screen is dumped.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(20);
        dump(activity.getWindow().getDecorView(), "");
        pressDialogButton(System.getProperty("lanvivia.press", ""));
        // getNextStartedActivity removes each intent it returns, so the loop ends at null after
        // printing every start, including any caused by the dialog press.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.getComponent().getClassName());
        }
        printRequests();
    }

    /**
     * tenths counts 100 ms steps: 20 is about two seconds, 50 about five. Each sleep lets worker
     * threads post their results, and the idle that follows runs those posts on the main looper.
     */
    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Prints the dialog on screen, if any, and presses its button labelled press, as the user would. */
    private static void pressDialogButton(String press) throws InterruptedException {
        // A dismissed dialog can still be the latest one, so isShowing decides whether there is
        // anything to print or press.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        System.out.println("dialog:");
        dump(dialog.getWindow().getDecorView(), "  ");
        // Each button's label is compared exactly, case included. With press empty, the dialog is
        // only printed.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && !press.isEmpty() && button.getText().toString().equals(press)) {
                System.out.println("pressed: " + press);
                button.performClick();
                // Five seconds after the click let the button's requests reach the servers before
                // printRequests lists them.
                settle(50);
            }
        }
    }

    private static Intent linkIntent(Application app, String link) {
        // BROWSABLE plus setPackage limit resolution to this app's activities whose filters accept
        // the link. Naming the first match's class makes the intent explicit, so it has the
        // component that run prints and loads.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        view.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        if (found.isEmpty()) {
            return null;
        }
        return view.setClassName(app, found.get(0).activityInfo.name);
    }

    /** The fields the dependency graph filled on the application, and the backend it talks to. */
    private static void printSetup(Application app) throws Exception {
        // Walks from the runtime class up through its superclasses and stops before Application,
        // so framework fields are left out. Each instance field prints its value's runtime type,
        // or null.
        for (Class<?> c = app.getClass(); c != Application.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(app);
                System.out.println("  " + f.getName() + ": " + (value == null ? "null" : value.getClass().getName()));
            }
        }
        try {
            // getField finds only public fields, inherited ones included. Any other application
            // has no public preferenceManager, so NoSuchFieldException skips the backend line.
            Object prefs = app.getClass().getField("preferenceManager").get(app);
            Object backend = prefs.getClass().getMethod("getBackendType").invoke(prefs);
            System.out.println("backend: " + backend + " " + backend.getClass().getMethod("getUrl").invoke(backend));
        } catch (NoSuchFieldException e) {
            // not the app's own application
        }
    }

    private static void printRequests() {
        System.out.println("content server requests:");
        StartApplication.server.requests().forEach(line -> System.out.println("  " + line));
        System.out.println("push server requests:");
        // Takes the same lock on pushServer that LanviViaApplicationTest takes when it reads the
        // registered devices.
        synchronized (StartApplication.pushServer) {
            StartApplication.pushServer.requests.forEach(line -> System.out.println("  " + line));
            for (PushServer.Device device : StartApplication.pushServer.devices.values()) {
                System.out.println("  device: push " + device.pushEnabled + ", tags " + device.tags + ", pings " + device.pings);
            }
        }
        System.out.println("survey server requests:");
        StartApplication.surveyServer.requests.forEach(line -> System.out.println("  " + line));
        System.out.println("Chartbeat views: " + com.chartbeat.androidsdk.Tracker.viewsTracked);
        System.out.println("Krux page views: " + com.krux.androidsdk.aggregator.KruxEventAggregator.pageViews);
        System.out.println("Krux consent: " + com.krux.androidsdk.aggregator.KruxEventAggregator.consent);
        System.out.println("audience server payloads:");
        StartApplication.audienceServer.payloads.forEach(payload -> System.out.println("  " + payload));
    }

    private static void dump(View v, String indent) {
        // Views that are invisible or gone are skipped, and so are all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views show their text in quotes. Web views add the last loaded URL and, for
        // loadDataWithBaseURL, the base URL and the HTML; HTML of 200 characters prints as its
        // first 80 followed by "...".
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            text += " url=" + web.getLastLoadedUrl();
            if (web.getLastLoadDataWithBaseURL() != null) {
                String data = web.getLastLoadDataWithBaseURL().data;
                text += " html(" + web.getLastLoadDataWithBaseURL().baseUrl + ")="
                        + (data.length() > 80 ? data.substring(0, 80) + "..." : data);
            }
        }
        // A view is printed only if it has an id or text. Unnamed containers are left out, but
        // their children are still visited with the deeper indent.
        if (v.getId() != View.NO_ID || !text.isEmpty()) {
            String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /**
     * An id with no entry in the resources makes getResourceEntryName throw
     * Resources.NotFoundException, which is a RuntimeException; the id is then printed in hex.
     */
    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return Integer.toHexString(v.getId()); }
    }
}
