/*
 * Plain concrete fue screen with transitions, delays and view animation all switched off. With no
 * listener or provider, every button takes its default step and no permissions are requested.
 */
package com.fenravo.sanomakit.content.firstuse.screen;

import android.view.View;

import com.fenravo.sanomakit.content.firstuse.SKFirstUseActionListener;
import com.fenravo.sanomakit.content.firstuse.SKFirstUsePermissionProvider;
import com.fenravo.sanomakit.content.firstuse.model.SKScreenOrientation;

/**
 * Fue activity without screen animations, action listener or permission provider. Supports both screen orientations.
 */
public class SKFirstUseBasicScreen extends FragmentFirstUseActivity {

    /**
     * A resource id of 0 tells the fragment transaction to play no animation; all four animation
     * overrides rely on this.
     */
    @Override
    public int getEnterAnimation(String screenType, boolean isSkipPage) {
        return 0;
    }

    @Override
    public int getExitAnimation(String screenType, boolean isSkipPage) {
        return 0;
    }

    @Override
    public int getFinishEnterAnimation(String screenType, boolean isSkipPage) {
        return 0;
    }

    @Override
    public int getFinishExitAnimation(String screenType, boolean isSkipPage) {
        return 0;
    }

    @Override
    public long getEnterDelay(String screenType, boolean isSkipPage) {
        return 0;
    }

    @Override
    public long getExitDelay(String screenType, boolean isSkipPage) {
        return 0;
    }

    @Override
    public void animateView(String screenType, View viewToAnimate, long startDelay, boolean isSkipPage) {
    }

    @Override
    public SKFirstUseActionListener getActionListener() {
        return null;
    }

    @Override
    public SKFirstUsePermissionProvider getPermissionProvider() {
        return null;
    }

    /**
     * BOTH makes applyOrientation return early, so the screen rotation is not locked.
     */
    @Override
    public SKScreenOrientation getScreenOrientation() {
        return SKScreenOrientation.BOTH;
    }
}
