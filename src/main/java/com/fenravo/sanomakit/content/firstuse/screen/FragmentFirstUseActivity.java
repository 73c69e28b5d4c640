/*
 * Shows each first use screen as a new FirstUseContentFragment in one container, added to the back
 * stack and tagged by its screen type, or by "skip" for a skip page. The intent extras, with the
 * screen type written in, become each fragment's arguments, and the tag lets a restored activity
 * keep the fragment it already holds. When the back stack empties, the activity finishes and
 * reports the flow as not completed. The listener and provider are null here, so subclasses supply
 * them when needed.
 */
package com.fenravo.sanomakit.content.firstuse.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenravo.sanomakit.content.firstuse.FirstUseAnimations;
import com.fenravo.sanomakit.content.firstuse.FirstUseIdResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseLayouts;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.SKFirstUseActionListener;
import com.fenravo.sanomakit.content.firstuse.SKFirstUsePermissionProvider;
import com.fenravo.sanomakit.content.firstuse.carousel.FirstUseContentFragment;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUsePreferences;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUseViewUtils;
import com.fenravo.sanomakit.utility.logger.SKLogger;

/**
 * First User Experience activity that shows each fue screen as a fragment on the back stack.
 */
public abstract class FragmentFirstUseActivity extends AbstractFirstUseActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Tag of the last requested fragment; handleActionButton finds the current fragment by it.
     */
    public String fragmentTag;

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backgroundImage = findViewById(FirstUseIdResources.backgroundImage);

        Bundle extras = FirstUseViewUtils.getIntentExtras(getIntent());
        // Saved state takes priority over intent extras, and within the chosen bundle the saved
        // "fueActualScreenType" takes priority over the intent's "fueScreenType". With neither
        // bundle there is no screen to show, so the activity finishes.
        if (extras != null || savedInstanceState != null) {
            Bundle data = null != savedInstanceState ? savedInstanceState : extras;
            screenType = data.getString(data.containsKey("fueActualScreenType")
                ? "fueActualScreenType" : "fueScreenType");
            skipPage = data.getBoolean("fueIsSkipPage", false);
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            showFragment(screenType, skipPage);
        } else {
            finish();
        }
    }

    public final void showFragment(String screenType, boolean showSkipPage) {
        skipPage = showSkipPage;
        Bundle extras = FirstUseViewUtils.getIntentExtras(getIntent());
        if (extras != null && !TextUtils.isEmpty(screenType)) {
            extras.putString("fueScreenType", screenType);
        }
        fragmentTag = skipPage ? "skip" : screenType;

        // A fragment that already holds this tag, as after recreation or a repeated call, is left
        // as it is and no transaction is made.
        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
            return;
        }

        FirstUseContentFragment fragment = new FirstUseContentFragment();
        fragment.setArguments(extras);
        FragmentTransaction fragmentManagerTransaction = getSupportFragmentManager().beginTransaction();
        // The first two animations play when this fragment enters and the previous one leaves; the
        // last two play when the back stack is popped.
        fragmentManagerTransaction.setCustomAnimations(getEnterAnimation(screenType, skipPage), getExitAnimation(screenType, skipPage),
            getFinishEnterAnimation(screenType, skipPage), getFinishExitAnimation(screenType, skipPage));
        fragmentManagerTransaction.replace(FirstUseIdResources.fragment_container, fragment, skipPage ? "skip" : screenType);
        fragmentManagerTransaction.addToBackStack(fragmentTag);
        // commit throws IllegalStateException once state has been saved; the error is logged and
        // the screen is not shown.
        try {
            fragmentManagerTransaction.commit();
        } catch (IllegalStateException e) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Activity destroyed before fragment transaction's commit.", "First Use Experience", e);
        }
    }

    public int getEnterAnimation(String fragmentTag, boolean isSkipPage) {
        return FirstUseAnimations.fue_default_enter;
    }

    public int getExitAnimation(String fragmentTag, boolean isSkipPage) {
        return FirstUseAnimations.fue_default_exit;
    }

    public int getFinishEnterAnimation(String fragmentTag, boolean isSkipPage) {
        return FirstUseAnimations.fue_finish_enter;
    }

    public int getFinishExitAnimation(String fragmentTag, boolean isSkipPage) {
        return FirstUseAnimations.fue_finish_exit;
    }

    public abstract long getEnterDelay(String screenType, boolean skipPage);

    public abstract long getExitDelay(String screenType, boolean skipPage);

    public abstract void animateView(String screenType, View viewToAnimate, long startDelay, boolean skipPage);

    @Override
    public void showSkipScreen() {
        showFragment(screenType, true);
    }

    /**
     * A true result from the current fragment's startAutoScroll consumes the click; otherwise the
     * screen is marked visited before the base step runs.
     */
    @Override
    public void handleActionButton(Context context) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null && fragment instanceof FirstUseContentFragment && ((FirstUseContentFragment) fragment).startAutoScroll()) {
            return;
        }
        FirstUsePreferences.getInstance().addVisitedScreen(screenType);
        super.handleActionButton(context);
    }

    @Override
    public void showScreen(String screenType) {
        // The flag still holds the old state here: a skip page is popped first so that it does not
        // stay under the next screen.
        this.screenType = screenType;
        if (skipPage) {
            getSupportFragmentManager().popBackStack();
        }
        showFragment(screenType, false);
    }

    @Override
    public void onBackStackChanged() {
        // A count of zero means the last fragment was popped, so the flow ends with
        // onFueFinished(false) and the manager is released.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();

            if (getActionListener() != null) {
                getActionListener().onFueFinished(this, false);
            }
            FirstUseManager.getInstance().release();
        }
    }

    @Override
    public SKFirstUseActionListener getActionListener() {
        return null;
    }

    @Override
    public SKFirstUsePermissionProvider getPermissionProvider() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return FirstUseLayouts.activity_fue_fragmented;
    }
}
