/*
 * A first-use screen host for tests that acts as its own action listener and permission provider.
 * Option changes and button clicks are copied into static fields that a test reads after acting.
 * Zero delays and an empty animateView let screens show at once. The static fields outlive each
 * instance, so they keep the last values from any earlier test until a callback overwrites them.
 */
package com.fenravo.sanomakit.content.firstuse;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem;
import com.fenravo.sanomakit.content.firstuse.model.SKPermissionResult;
import com.fenravo.sanomakit.content.firstuse.model.SKScreenOrientation;
import com.fenravo.sanomakit.content.firstuse.screen.FragmentFirstUseActivity;

import java.util.List;

/** A first use host as an app writes one: listener and permission provider, no animations. */
public class TestFueActivity extends FragmentFirstUseActivity
        implements SKFirstUseActionListener, SKFirstUsePermissionProvider {

    /**
     * Static so a test can read them without a handle on the activity; each keeps its last value
     * until the next matching callback.
     */
    static SKOptionItem lastChangedItem;
    static List<SKOptionItem> lastAllItems;
    static SKPermissionResult lastPermissionResult;

    @Override public SKFirstUseActionListener getActionListener() { return this; }
    @Override public SKFirstUsePermissionProvider getPermissionProvider() { return this; }
    @Override public SKScreenOrientation getScreenOrientation() { return SKScreenOrientation.BOTH; }
    @Override public long getEnterDelay(String screenType, boolean skipPage) { return 0; }
    @Override public long getExitDelay(String screenType, boolean skipPage) { return 0; }
    @Override public void animateView(String screenType, View view, long startDelay, boolean skipPage) { }

    @Override
    public String[] getPermissionForScreen(String screenId) {
        // Only the screen with id location asks for fine location; every other id, null included,
        // gets null, and calling equals on the literal keeps a null id from throwing.
        return "location".equals(screenId) ? new String[] {Manifest.permission.ACCESS_FINE_LOCATION} : null;
    }

    @Override
    public boolean onActionButtonClicked(Activity context, SKPermissionResult permissionResult) {
        // Keeps the result handed over with the click for a test to assert on.
        lastPermissionResult = permissionResult;
        return false;
    }

    @Override
    public void onOptionItemCheckedChanged(View dialog, SKOptionItem selectedItem, List<SKOptionItem> liveItems) {
        // Stores the changed item and the live list as given, not a copy of either.
        lastChangedItem = selectedItem;
        lastAllItems = liveItems;
    }

    @Override public void onFueFinished(Activity context, boolean isCanceled) { }
    @Override public boolean onLeftButtonClicked(Activity context, String nextScreenId) { return false; }
    @Override public boolean onRightButtonClicked(Activity context, String nextScreenId) { return false; }
    @Override public void onMiddleButtonClicked(Activity context, String type) { }
    @Override public void onExtraButtonClicked(Activity context, String type) { }
}
