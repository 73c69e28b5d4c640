/*
 * Requests an on-demand install of one module through a SplitInstallManager and reports progress
 * and the outcome to an InstallListener. installModule resets the flags, registers a session-state
 * listener and starts the install; the session id arrives later through setSessionId, and
 * handleSessionState acts only on updates whose id matches it. Success is reported either by the
 * INSTALLED status or by a 5-second polling timer, started once the download reaches 100 %, that
 * checks getInstalledModules until the module shows up or the install is cancelled. The
 * synchronized notifyInstalled and the callbackSent flag keep the success callback to one call,
 * whichever route reaches it first. All state is per instance, so one instance follows one install
 * at a time.
 */
package fi.lanvivia.utils.splitinstall;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;

public class DynamicFeatureInstaller {
    /**
     * Set once the success result has been delivered and reset by installModule; read both on the
     * polling timer thread and inside the synchronized notifyInstalled.
     */
    private boolean callbackSent;
    private final Context context;
    /**
     * Set by failure, cancel status or cancelInstall, and checked by the polling timer so that it
     * stops rescheduling itself.
     */
    private boolean cancelled;
    /**
     * Kept so the same listener object can be unregistered after success, failure or cancel; each
     * installModule call replaces it.
     */
    private SplitInstallStateUpdatedListener listener;
    /**
     * Stays 0 on a fresh instance until the startInstall task succeeds, so session updates that
     * arrive earlier are compared against that old value.
     */
    private int sessionId;
    /**
     * Either supplied by the caller or created lazily by initManager on first use.
     */
    private SplitInstallManager splitInstallManager;

    /**
     * The manager is created from this context the first time installModule or isModuleInstalled
     * runs.
     */
    public DynamicFeatureInstaller(Context context) {
        this.context = context;
    }

    /**
     * With a manager of the caller's (Play core's local-testing one, for instance) instead of the
     * Play Store's.
     */
    public DynamicFeatureInstaller(Context context, SplitInstallManager splitInstallManager) {
        this.context = context;
        this.splitInstallManager = splitInstallManager;
    }

    /**
     * Each timer fires once after 5000 ms and cancels itself. If the module is still missing and
     * nothing cancelled the install, it starts a fresh Timer, so polling continues roughly every 5
     * s on a new thread each time. Callbacks from this path run on that timer thread.
     */
    private void scheduleInstalledCheck(String moduleName, final InstallListener installListener) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends this Timer's background thread; without it, every poll would leave an idle
                // timer thread alive.
                timer.cancel();
                if (!callbackSent) {
                    if (isModuleInstalled(moduleName)) {
                        notifyInstalled(installListener);
                    } else if (!cancelled) {
                        scheduleInstalledCheck(moduleName, installListener);
                    }
                }
            }
        }, 5000);
    }

    private void initManager() {
        if (splitInstallManager == null) {
            splitInstallManager = SplitInstallManagerFactory.create(context);
        }
    }

    /**
     * Synchronized because the timer thread and the session listener can both reach this; the
     * first caller flips callbackSent and later callers do nothing. A fresh Context for the app's
     * own package is handed over, and a NameNotFoundException turns the result into a failure.
     */
    private synchronized void notifyInstalled(InstallListener installListener) {
        if (!callbackSent) {
            callbackSent = true;
            try {
                installListener.onResult(true, context.createPackageContext(context.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                installListener.onResult(false, null);
                e.printStackTrace();
            }
            try {
                splitInstallManager.unregisterListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleSessionState(InstallListener installListener, String moduleName, SplitInstallSessionState state) {
        if (state.sessionId() == sessionId) {
            switch (state.status()) {
                case SplitInstallSessionStatus.PENDING:
                    installListener.onPending();
                    break;
                case SplitInstallSessionStatus.DOWNLOADING:
                    // The percentage uses long arithmetic before the cast, e.g. 750000 of 1500000
                    // bytes gives 50; a total of 0 gives 0 instead of dividing by zero.
                    int downloaded = state.totalBytesToDownload() > 0 ? (int) (state.bytesDownloaded() * 100 / state.totalBytesToDownload()) : 0;
                    installListener.onDownloadProgress(downloaded);
                    // The INSTALLED status may come some time after the download finishes, so
                    // polling starts here as a second route to success.
                    if (downloaded == 100) {
                        scheduleInstalledCheck(moduleName, installListener);
                        break;
                    }
                    break;
                case SplitInstallSessionStatus.INSTALLED:
                    notifyInstalled(installListener);
                    break;
                case SplitInstallSessionStatus.FAILED:
                    cancelled = true;
                    onRequestFailed(installListener, null);
                    break;
                case SplitInstallSessionStatus.CANCELED:
                    cancelled = true;
                    installListener.onResult(false, null);
                    break;
                // The user has to approve the install; the resolution intent is launched from the
                // stored context, and a SendIntentException is only printed.
                case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                    try {
                        context.startIntentSender(state.resolutionIntent().getIntentSender(), null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void setSessionId(Integer id) {
        sessionId = id;
    }

    private void onRequestFailed(InstallListener installListener, Exception err) {
        installListener.onResult(false, null);
        splitInstallManager.unregisterListener(listener);
    }

    public void cancelInstall() {
        cancelled = true;
        if (splitInstallManager != null) {
            try {
                splitInstallManager.unregisterListener(listener);
                splitInstallManager.cancelInstall(sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception, including one from creating the manager, is reported as not installed.
     */
    public boolean isModuleInstalled(String moduleName) {
        try {
            initManager();
            return splitInstallManager.getInstalledModules().contains(moduleName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resetting both flags lets one instance be reused for another install after a previous
     * success or cancel.
     */
    public void installModule(final String moduleName, final InstallListener installListener) {
        callbackSent = false;
        cancelled = false;
        try {
            initManager();
            SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
            builder.addModule(moduleName);
            SplitInstallRequest request = builder.build();
            listener = state -> handleSessionState(installListener, moduleName, state);
            splitInstallManager.registerListener(listener);
            // The session id is stored only when the task succeeds; if the request fails, the
            // listener is told false and the session listener is unregistered.
            Task<Integer> task = splitInstallManager.startInstall(request);
            task.addOnSuccessListener(sessionId -> setSessionId(sessionId));
            task.addOnFailureListener(err -> onRequestFailed(installListener, err));
        } catch (Exception e) {
            e.printStackTrace();
            installListener.onResult(false, null);
        }
    }

    /**
     * onDownloadProgress receives a whole percentage from 0 to 100, and onResult gets a package
     * Context only when success is true.
     */
    public interface InstallListener {
        void onDownloadProgress(int progress);

        void onPending();

        void onResult(boolean success, Context installedContext);
    }
}
