package fi.lanvivia;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Plain main() that hands the app to Robolectric: runs RunApp with JUnit. An argument is a link
 * to open instead of the launcher activity. RunApp is looked up by name because it is built only
 * once the application is (see the test excludes in pom.xml).
 */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("lanvivia.link", args[0]);
        }
        Class<?> runApp;
        try {
            runApp = Class.forName("fi.lanvivia.RunApp");
        } catch (ClassNotFoundException e) {
            System.out.println("The start runner is not built yet: the application waits for the screens (pom.xml, test excludes).");
            return;
        }
        Result r = JUnitCore.runClasses(runApp);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
