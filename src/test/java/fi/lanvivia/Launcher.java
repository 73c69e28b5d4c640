package fi.lanvivia;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Plain main() that hands the app to Robolectric: runs RunApp with JUnit. An argument is a link
 * to open instead of the launcher activity.
 */
public final class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("lanvivia.link", args[0]);
        }
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
