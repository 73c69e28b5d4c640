package fi.lanvivia;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Plain main() that hands the app to Robolectric: runs RunApp with JUnit. */
public final class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
