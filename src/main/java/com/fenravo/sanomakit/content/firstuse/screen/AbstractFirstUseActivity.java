/*
 * Drives a first use flow one screen at a time. The current screen is a type string,
 * FirstUseManager supplies its data and the next and first types, and subclasses display screens
 * through showScreen and showSkipScreen. Each button click goes first to the optional action
 * listener, and a default step runs only when the listener is absent or returns false; the action
 * button may request permissions first and resume from their result. The screen type, skip flag
 * and manager state survive recreation through the saved-state bundle, and delayed steps run on
 * two lazily created Handlers that are emptied in onDestroy.
 */
package com.fenravo.sanomakit.content.firstuse.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenravo.sanomakit.content.firstuse.FirstUseAnimations;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.SKFirstUseActionListener;
import com.fenravo.sanomakit.content.firstuse.SKFirstUsePermissionProvider;
import com.fenravo.sanomakit.content.firstuse.model.SKBaseScreenData;
import com.fenravo.sanomakit.content.firstuse.model.SKButton;
import com.fenravo.sanomakit.content.firstuse.model.SKPermissionResult;
import com.fenravo.sanomakit.content.firstuse.model.SKScreenOrientation;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUsePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base activity for First User Experience. Handles navigation between fue screens, button actions, permission requests
 * and saving of the current screen state.
 */
public abstract class AbstractFirstUseActivity extends AppCompatActivity {

    /**
     * Four seconds, that is 4000 ms, between scheduleAutoAdvance and the move to the next screen.
     */
    public static final long AUTO_ADVANCE_DELAY_MS = TimeUnit.SECONDS.toMillis(4);
    /**
     * Marks the permission requests made by handleActionButton; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE = 852;

    /**
     * Key of the current screen in FirstUseManager, saved under "fueActualScreenType" and used by
     * every manager lookup in this class.
     */
    public String screenType;
    /**
     * Whether the skip variant of the current screen is shown; it is passed to
     * FirstUseManager.getScreenData and saved under "fueIsSkipPage".
     */
    public boolean skipPage;
    public ImageView backgroundImage;
    /**
     * Maps a screen reached through skipPages to the screen it was reached from; in this class
     * only skipPages writes it.
     */
    public Map<String, String> previousScreens = new HashMap<>();

    /**
     * Created on first use by scheduleAutoAdvance, while delayHandler is created by
     * scheduleRunnable; onDestroy empties both.
     */
    public Handler autoAdvanceHandler;
    public Handler delayHandler;

    public abstract void showSkipScreen();

    public abstract void showScreen(String screenType);

    public abstract SKFirstUseActionListener getActionListener();

    public abstract SKFirstUsePermissionProvider getPermissionProvider();

    public abstract int getLayoutResId();

    public abstract SKScreenOrientation getScreenOrientation();

    /**
     * When the manager has no next screen, the flow ends and the activity finishes with RESULT_OK.
     * onFueFinished and release run only if the current screen is also the first screen, as in a
     * one-screen flow, and screenType must be non-null for that check.
     */
    public void moveToNextScreen() {
        String nextScreen = FirstUseManager.getInstance().getNextScreenType(screenType);

        if (!TextUtils.isEmpty(nextScreen)) {
            showScreen(nextScreen);
        }

        if (TextUtils.isEmpty(nextScreen)) {
            setResult(Activity.RESULT_OK);
            finish();

            if (screenType.equals(FirstUseManager.getInstance().getFirstScreenType())) {
                if (getActionListener() != null) {
                    getActionListener().onFueFinished(this, true);
                }
                FirstUseManager.getInstance().release();
            }
        }
    }

    /**
     * Whether there is a first use flow to show: the manager holds a configuration with at least
     * one screen. Subclasses may narrow it.
     */
    public boolean isFirstUseEnabled() {
        return FirstUseManager.getInstance().getFirstScreenType() != null;
    }

    /**
     * Continues the flow after a step the subclass handled itself, such as its own permission
     * request: the next screen is shown, or the flow ends after the last one.
     */
    public void continueFlow() {
        moveToNextScreen();
    }

    /**
     * Each runnable is created once and kept in a field, because Handler.removeCallbacks finds a
     * pending task by the same instance; a fresh method reference on each call would not be found.
     */
    public Runnable autoAdvanceRunnable = this::onAutoAdvanceTimeout;
    public Runnable finishRunnable = this::onFinishTimeout;
    public Runnable proceedRunnable = this::onProceedTimeout;

    private void onAutoAdvanceTimeout() {
        moveToNextScreen();
    }

    private void onFinishTimeout() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onProceedTimeout() {
        moveToNextScreen();
    }

    /**
     * Runs after super.finish(), so each finish in this class uses the first use finish
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(FirstUseAnimations.fue_activity_finish_enter, FirstUseAnimations.fue_activity_finish_exit);
    }

    @CallSuper
    public void onActionButtonClicked(View view) {
        if (getScreenData() == null) {
            return;
        }
        handleActionButton(view.getContext());
    }

    /**
     * Requests only the provider's permissions for this screen that are not yet granted, then
     * returns so the flow resumes in onRequestPermissionsResult. For example, with CAMERA already
     * granted and CAMERA plus RECORD_AUDIO required, only RECORD_AUDIO is requested. With nothing
     * to request, the listener gets a granted SKPermissionResult, and a true return stops the
     * advance.
     */
    @CallSuper
    public void handleActionButton(Context context) {
        boolean handleUseCase = false;
        SKFirstUsePermissionProvider permissionProvider = getPermissionProvider();
        if (permissionProvider != null) {
            String[] permissionsArray = getPermissionProvider().getPermissionForScreen(screenType);
            if (permissionsArray != null) {
                List<String> permissionsToRequest = new ArrayList<>();
                for (String permission : permissionsArray) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permission);
                    }
                }
                if (!permissionsToRequest.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_CODE);
                    return;
                }
            }
        }

        if (getActionListener() != null) {
            handleUseCase = getActionListener().onActionButtonClicked(this, new SKPermissionResult(screenType, true));
        }

        if (!handleUseCase) {
            moveToNextScreen();
        }
    }

    /**
     * The listener can claim the left click by returning true; otherwise the screen's left button
     * decides the step in handleButtonAction.
     */
    @CallSuper
    public void onLeftButtonClicked(View view) {
        SKBaseScreenData screenData = getScreenData();
        if (screenData == null) {
            return;
        }

        boolean handleUseCase = false;

        if (getActionListener() != null) {
            handleUseCase = getActionListener().onLeftButtonClicked(this, screenType);
        }

        if (!handleUseCase) {
            handleButtonAction(view.getContext(), screenData.getLeftButton());
        }
    }

    /**
     * The middle button has no default step; it only reaches the listener.
     */
    @CallSuper
    public void onMiddleButtonClicked(View view) {
        if (getScreenData() == null) {
            return;
        }
        if (getActionListener() != null) {
            getActionListener().onMiddleButtonClicked(this, screenType);
        }
    }

    @CallSuper
    public void onRightButtonClicked(View view) {
        SKBaseScreenData screenData = getScreenData();
        if (screenData == null) {
            return;
        }

        boolean handleUseCase = false;

        if (getActionListener() != null) {
            handleUseCase = getActionListener().onRightButtonClicked(this, screenType);
        }

        if (!handleUseCase) {
            handleButtonAction(view.getContext(), screenData.getRightButton());
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored during the first use flow.
    }

    /**
     * Stores the manager state and the two screen keys in the same bundle; onCreate, here and in
     * FragmentFirstUseActivity, reads them back.
     */
    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FirstUseManager.getInstance().saveState(outState);
        outState.putString("fueActualScreenType", screenType);
        outState.putBoolean("fueIsSkipPage", skipPage);
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            screenType = savedInstanceState.getString("fueActualScreenType");
            skipPage = savedInstanceState.getBoolean("fueIsSkipPage");
        }
        FirstUseManager.getInstance().restoreState(savedInstanceState);
    }

    /**
     * Orientation is requested before the layout is inflated, and the manager state is restored
     * before subclasses read screen data after this super call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyOrientation();
        setContentView(getLayoutResId());
        FirstUseManager.getInstance().restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            screenType = savedInstanceState.getString("fueActualScreenType");
            skipPage = savedInstanceState.getBoolean("fueIsSkipPage");
        }
    }

    @Override
    public void onDestroy() {
        // Pending advances and delays belong to this instance: a recreated activity schedules its
        // own, and these would act on a destroyed fragment manager.
        if (autoAdvanceHandler != null) {
            autoAdvanceHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Any RESULT_OK from a started activity ends the flow, whatever the request code. Here
     * onFueFinished and release run only on the first screen and only when a listener exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (screenType.equals(FirstUseManager.getInstance().getFirstScreenType()) && getActionListener() != null) {
                getActionListener().onFueFinished(this, true);
                FirstUseManager.getInstance().release();
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * ANDs all grant results, so [GRANTED, DENIED] gives false, while an empty array from a
     * cancelled request stays true. Unless the listener handles the result, the flow advances
     * whether the permissions were granted or not.
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);

        if (permissionRequestCode == REQUEST_CODE) {
            boolean grantedPermissions = true;
            for (int grantResult : grantResults) {
                grantedPermissions &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            boolean handleUseCase = false;

            if (getActionListener() != null) {
                handleUseCase = getActionListener().onActionButtonClicked(this, new SKPermissionResult(screenType, grantedPermissions, permissions, grantResults));
            }

            if (!handleUseCase) {
                moveToNextScreen();
            }
        }
    }

    /**
     * Removing before posting keeps at most one auto-advance pending, so each call restarts the
     * four second wait. The Handler binds to the looper of the thread that first calls this.
     */
    public void scheduleAutoAdvance() {
        if (autoAdvanceHandler == null) {
            autoAdvanceHandler = new Handler();
        }
        autoAdvanceHandler.removeCallbacks(autoAdvanceRunnable);
        autoAdvanceHandler.postDelayed(autoAdvanceRunnable, AUTO_ADVANCE_DELAY_MS);
    }

    /**
     * Takes numberOfPages + 1 steps along the manager's chain and marks the skipped screens
     * visited. For example, from A in A, B, C, D with 2, B and C are marked, D is shown, and D is
     * mapped back to A. If the chain ends first, the flow finishes, notifying the listener and
     * releasing the manager from any screen.
     */
    public final void skipPages(int numberOfPages) {
        String nextScreen = screenType;

        for (int i = 0; i < numberOfPages + 1; i++) {
            nextScreen = FirstUseManager.getInstance().getNextScreenType(nextScreen);
            if (TextUtils.isEmpty(nextScreen)) {
                break;
            }
            if (i < numberOfPages) {
                FirstUsePreferences.getInstance().addVisitedScreen(nextScreen);
            }
        }

        if (!TextUtils.isEmpty(nextScreen)) {
            previousScreens.put(nextScreen, screenType);
            showScreen(nextScreen);
        } else {
            setResult(Activity.RESULT_OK);
            finish();

            if (getActionListener() != null) {
                getActionListener().onFueFinished(this, true);
            }
            FirstUseManager.getInstance().release();
        }
    }

    /**
     * A button with a URL opens the internal web view, and the flow stays where it is. Otherwise
     * the screen is marked visited and its data picks the step: skip data shows the skip screen, a
     * non-zero skip count jumps ahead, and anything else moves to the next screen.
     */
    public final void handleButtonAction(Context context, SKButton button) {
        if (button != null && button.getUrl() != null) {
            startActivity(SKFirstUseInternalWebView.createIntent(this, button));
        } else {
            SKBaseScreenData screenData = getScreenData();
            if (screenData == null) {
                return;
            }

            FirstUsePreferences.getInstance().addVisitedScreen(screenType);
            if (screenData.getSkip() != null) {
                showSkipScreen();
            } else if (screenData.getNumberOfSkippedPages() != 0) {
                skipPages(screenData.getNumberOfSkippedPages());
            } else {
                moveToNextScreen();
            }
        }
    }

    public String getScreenType() {
        return screenType;
    }

    public SKBaseScreenData getScreenData() {
        return FirstUseManager.getInstance().getScreenData(screenType, skipPage);
    }

    /**
     * Runs the given command right away and finishes the activity after the given number of seconds.
     *
     * @param seconds         delay before finishing
     * @param executedCommand command to run right away
     */
    public void finishAfterDelay(int seconds, Runnable executedCommand) {
        scheduleRunnable(finishRunnable, seconds, executedCommand);
    }

    /**
     * Runs the given command right away and moves to the next screen after the given number of seconds.
     *
     * @param seconds         delay before moving to the next screen
     * @param executedCommand command to run right away
     */
    public void proceedAfterDelay(int seconds, Runnable executedCommand) {
        scheduleRunnable(proceedRunnable, seconds, executedCommand);
    }

    /**
     * Cancels a pending run of the same scheduledRunnable, posts executedCommand for the next loop
     * pass, then posts scheduledRunnable after delaySeconds in milliseconds, so 3 gives 3000. Only
     * the given runnable is cancelled, so a pending finish and a pending proceed can both remain.
     */
    public void scheduleRunnable(Runnable scheduledRunnable, int delaySeconds, Runnable executedCommand) {
        long delayMS = TimeUnit.SECONDS.toMillis(delaySeconds);
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.removeCallbacks(scheduledRunnable);
        delayHandler.post(executedCommand);
        delayHandler.postDelayed(scheduledRunnable, delayMS);
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    public boolean isSkipPage() {
        return skipPage;
    }

    /**
     * BOTH leaves the orientation to the system. From API 18, portrait locks to
     * SCREEN_ORIENTATION_PORTRAIT and landscape to USER_LANDSCAPE; below that, the sensor-based
     * portrait and landscape modes are used.
     */
    public void applyOrientation() {
        if (getScreenOrientation() == SKScreenOrientation.BOTH) {
            return;
        }
        boolean userOrientationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        setRequestedOrientation(getScreenOrientation() == SKScreenOrientation.PORTRAIT ? userOrientationSupported ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
            userOrientationSupported ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
