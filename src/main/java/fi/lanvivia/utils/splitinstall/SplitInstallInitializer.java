package fi.lanvivia.utils.splitinstall;

import android.app.Application;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Makes the code and resources of installed dynamic feature modules (such as "facsimiles")
 * reachable from the application's context.
 */
public final class SplitInstallInitializer {

    private SplitInstallInitializer() {
    }

    public static void install(Application application) {
        SplitCompat.install(application);
    }
}
