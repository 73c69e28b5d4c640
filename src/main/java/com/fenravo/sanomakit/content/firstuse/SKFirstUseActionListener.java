package com.fenravo.sanomakit.content.firstuse;

import android.app.Activity;
import android.view.View;

import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem;
import com.fenravo.sanomakit.content.firstuse.model.SKPermissionResult;

import java.util.List;

/**
 * Listener interface for FirstUse actions (finish, permission, buttons...)
 */
public interface SKFirstUseActionListener {

    /**
     * Called when the FirstUse process is finished.
     *
     * @param context     Context of the activity
     * @param isCanceled  TRUE if the process was canceled
     */
    void onFueFinished(Activity context, boolean isCanceled);

    /**
     * Called when the action button is clicked.
     *
     * @param context         Context of the activity
     * @param permissionResult  Permission result to be handled
     * @return    TRUE if event is handled, otherwise FALSE
     */
    boolean onActionButtonClicked(Activity context, SKPermissionResult permissionResult);

    /**
     * Called when the left button is clicked.
     *
     * @param context         Context of the activity
     * @param nextScreenId    Id of the next screen
     * @return    TRUE if event is handled, otherwise FALSE
     */
    boolean onLeftButtonClicked(Activity context, String nextScreenId);

    /**
     * Called when the right button is clicked.
     *
     * @param context         Context of the activity
     * @param nextScreenId    Id of the next screen
     * @return    TRUE if event is handled, otherwise FALSE
     */
    boolean onRightButtonClicked(Activity context, String nextScreenId);

    /**
     * Called when the middle button is clicked.
     *
     * @param context         Context of the activity
     * @param type            Type passed with the click
     */
    void onMiddleButtonClicked(Activity context, String type);

    /**
     * Called when the extra button is clicked.
     *
     * @param context         Context of the activity
     * @param type            Type passed with the click
     */
    void onExtraButtonClicked(Activity context, String type);

    /**
     * Called when an option item is checked or unchecked.
     *
     * @param dialog         View holding the option items
     * @param selectedItem   Changed option item object
     * @param liveItems      All option items object
     */
    void onOptionItemCheckedChanged(View dialog, SKOptionItem selectedItem, List<SKOptionItem> liveItems);
}
