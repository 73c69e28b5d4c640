package com.fenravo.sanomakit.content.firstuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenravo.sanomakit.content.firstuse.model.SKScreenOrientation;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUsePreferences;

import java.util.List;

/** Class that navigates throughout the First Use Experience. */
public class ScreenNavigator {

    public String screenType;
    public List<String> includedScreens;
    /**
     * saveState() stores this value's ordinal, so it must never be null.
     */
    public SKScreenOrientation orientation = SKScreenOrientation.BOTH;

    public Context context;

    public ScreenNavigator(Context context) {
        this.context = context;
    }

    // <editor-fold desc="Screen navigation">

    public void startScreen(String screenType) {
        // An empty type is ignored, and the current screenType stays unchanged.
        if (TextUtils.isEmpty(screenType)) {
            return;
        }

        Context context = this.context;
        if (!TextUtils.isEmpty(screenType)) {
            // The type is recorded before launching, so saveState() captures the screen being
            // shown.
            this.screenType = screenType;

            // start First Use Experience activity with explicit intent and attach required screen type as extra data
            Intent intent = new Intent(context, FirstUsePreferences.getInstance().getActivityClass());
            // This extra uses the same key as the saved bundle state.
            intent.putExtra("fueScreenType", screenType);
            context.startActivity(intent);

            // A pending transition can only be overridden from an Activity context.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.fue_activity_finish_enter, R.anim.fue_activity_finish_exit);
            }
        }
    }

    // </editor-fold desc="Screen navigation">


    // <editor-fold desc="Getters and setters">

    public void setIncludedScreens(List<String> includedScreens) {
        // The list is stored as given, without a copy.
        this.includedScreens = includedScreens;
    }
    // </editor-fold desc="Getters and setters">

}
