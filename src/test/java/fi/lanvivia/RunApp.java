package fi.lanvivia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "Start the app": launches the manifest's LAUNCHER activity under Robolectric and prints
 * what is on screen. Not matched by surefire's default includes; run it with
 * mvn -q test -Dtest=RunApp   (or via Launcher.main with the test class path).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName());
        if (launch == null) {
            System.out.println("launcher: none in the manifest yet");
            return;
        }
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getId() != View.NO_ID || !text.isEmpty()) {
            String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return Integer.toHexString(v.getId()); }
    }
}
