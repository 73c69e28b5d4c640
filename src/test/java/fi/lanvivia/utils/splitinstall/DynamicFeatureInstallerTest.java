/*
 * Checks DynamicFeatureInstaller's handling of the e-paper module install session. A hand-written
 * SplitInstallManager reports session states to the installer's listeners, and an InstallResult
 * records each callback as text so the event order can be compared. A third case uses the Play
 * Core local-testing manager on an empty splits directory to get a real failure.
 */
package fi.lanvivia.utils.splitinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.testing.FakeSplitInstallManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The e-paper module loader's install steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicFeatureInstallerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Drives the install sessions by hand, as Play would report them. */
    private static class ScriptedSplitInstall implements SplitInstallManager {
        final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
        final Set<String> installed = new HashSet<>();

        /**
         * Builds a state for session 7 with 1000 bytes in total for module "facsimiles". It
         * delivers the state to a copy of the listener list so that a listener may unregister
         * during delivery. Status 5 also marks the module installed.
         */
        void report(int status, long downloaded) {
            SplitInstallSessionState state = SplitInstallSessionState.create(7, status, 0, downloaded, 1000,
                    Collections.singletonList("facsimiles"), Collections.emptyList());
            if (status == 5) installed.add("facsimiles");
            for (SplitInstallStateUpdatedListener l : new ArrayList<>(listeners)) l.onStateUpdate(state);
        }

        public void registerListener(SplitInstallStateUpdatedListener l) { listeners.add(l); }
        public void unregisterListener(SplitInstallStateUpdatedListener l) { listeners.remove(l); }
        public com.google.android.play.core.tasks.Task<Integer> startInstall(SplitInstallRequest request) {
            // Returns a task for session 7, the same id that report puts in every state.
            return com.google.android.play.core.tasks.Tasks.a(7);
        }
        public boolean startConfirmationDialogForResult(SplitInstallSessionState s, Activity a, int c) { return false; }
        public boolean startConfirmationDialogForResult(SplitInstallSessionState s,
                com.google.android.play.core.common.IntentSenderForResultStarter st, int c) { return false; }
        public com.google.android.play.core.tasks.Task<Void> cancelInstall(int id) { return null; }
        public com.google.android.play.core.tasks.Task<SplitInstallSessionState> getSessionState(int id) { return null; }
        public com.google.android.play.core.tasks.Task<List<SplitInstallSessionState>> getSessionStates() { return null; }
        public com.google.android.play.core.tasks.Task<Void> deferredUninstall(List<String> m) { return null; }
        public com.google.android.play.core.tasks.Task<Void> deferredInstall(List<String> m) { return null; }
        public com.google.android.play.core.tasks.Task<Void> deferredLanguageInstall(List<Locale> l) { return null; }
        public com.google.android.play.core.tasks.Task<Void> deferredLanguageUninstall(List<Locale> l) { return null; }
        public Set<String> getInstalledLanguages() { return Collections.emptySet(); }
        /**
         * Returns the live set, so isModuleInstalled sees a module as soon as a status 5 report
         * adds it.
         */
        public Set<String> getInstalledModules() { return installed; }
        public void a(SplitInstallStateUpdatedListener l) { registerListener(l); }
        public void b(SplitInstallStateUpdatedListener l) { unregisterListener(l); }
    }

    /**
     * Records callbacks as strings: progress as a percent such as "25%", then "pending",
     * "installed" or "failed".
     */
    private static class InstallResult implements DynamicFeatureInstaller.InstallListener {
        final List<String> events = new ArrayList<>();
        public void onDownloadProgress(int progress) { events.add(progress + "%"); }
        public void onPending() { events.add("pending"); }
        public void onResult(boolean success, Context installedContext) { events.add(success ? "installed" : "failed"); }
    }

    @Test
    public void ePaperModuleDownloadGoesThroughItsStatesToInstalledOrFails() throws Exception {
        ScriptedSplitInstall play = new ScriptedSplitInstall();
        DynamicFeatureInstaller installer = new DynamicFeatureInstaller(context, play);
        assertFalse(installer.isModuleInstalled("facsimiles"));
        InstallResult result = new InstallResult();
        installer.installModule("facsimiles", result);
        // Idles the main looper so work posted by installModule runs before the first scripted
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        play.report(1, 0);
        // 250 of 1000 bytes is reported as "25%" and 500 as "50%".
        play.report(2, 250);
        play.report(2, 500);
        play.report(5, 1000);
        assertEquals(Arrays.asList("pending", "25%", "50%", "installed"), result.events);
        // The installed set filled by the status 5 report makes the installer see the module.
        assertTrue(installer.isModuleInstalled("facsimiles"));

        // a session that ends in the failed state
        ScriptedSplitInstall failing = new ScriptedSplitInstall();
        InstallResult broken = new InstallResult();
        new DynamicFeatureInstaller(context, failing).installModule("facsimiles", broken);
        shadowOf(Looper.getMainLooper()).idle();
        failing.report(1, 0);
        // A failed status right after pending yields "failed" with no progress events.
        failing.report(6, 0);
        assertEquals(Arrays.asList("pending", "failed"), broken.events);

        // The module is not part of this project: Play's local-testing manager has no split for it.
        File splits = new File(context.getCacheDir(), "splits");
        // The local-testing manager reads its splits from this cache directory; it holds none for
        // the module, so the install must fail.
        splits.mkdirs();
        DynamicFeatureInstaller absent = new DynamicFeatureInstaller(context,
                FakeSplitInstallManagerFactory.create(context, splits));
        InstallResult failed = new InstallResult();
        absent.installModule("facsimiles", failed);
        // The failure arrives asynchronously, so the loop polls up to 200 times 10 ms, idling the
        // main looper until an event is recorded.
        for (int i = 0; i < 200 && failed.events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only "failed" is recorded, with no pending or progress step before it.
        assertEquals(Collections.singletonList("failed"), failed.events);
    }
}
