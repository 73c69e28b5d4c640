/*
 * Static helpers that turn first-use style models into Android view settings. They convert dp
 * values to pixels and apply a font style or dp padding to an AppCompatTextView. applyPadding
 * converts each side through dpToPx. applyFontStyle looks named fonts up in FirstUseManager. Both
 * apply methods do nothing when the view or the model is null.
 */
package com.fenravo.sanomakit.content.firstuse.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.model.SKFontStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKPadding;

public class FirstUseViewUtils {

    /**
     * Scales by display density and truncates to int: 10 dp at density 1.5 gives 15 px, and 3 dp
     * gives 4 px (4.5 truncated). Zero returns early without reading resources.
     */
    public static int dpToPx(Context context, int dp) {
        if(dp == 0) {
            return 0;
        }
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static Bundle getIntentExtras(Intent intent) {
        // A null intent gives null extras instead of throwing.
        return intent != null ? intent.getExtras() : null;
    }

    public static void applyFontStyle(AppCompatTextView view, SKFontStyle fontStyle) {
        if(view == null || fontStyle == null) {
            return;
        }
        // Each property is applied only when the model sets it. A null color, a null link color, a
        // zero size or an empty name leaves the view's current value.
        if(fontStyle.getColor() != null) {
            view.setTextColor(fontStyle.getColor().toInt());
        }

        if(fontStyle.getLinkColor() != null) {
            view.setLinkTextColor(fontStyle.getLinkColor().toInt());
        }

        if(fontStyle.getSize() != 0) {
            // setTextSize(float) takes the value in scaled pixels (sp).
            view.setTextSize(fontStyle.getSize());
        }

        if(!TextUtils.isEmpty(fontStyle.getName())) {
            // A typeface registered under this name is preferred; otherwise Typeface.create builds
            // a bold face from the family name.
            Typeface typeface = FirstUseManager.getInstance().getTypeface(fontStyle.getName());
            if(typeface == null) {
                //Try tp create new
                typeface = Typeface.create(fontStyle.getName(), Typeface.BOLD);
            }
            view.setTypeface(typeface);
        }
        // Without an alignment, the view's existing gravity is set again unchanged.
        int gravity = view.getGravity();
        gravity = fontStyle.getAlignment() != null ? fontStyle.getAlignment().getGravity() : gravity;
        view.setGravity(gravity);
    }

    public static void applyPadding(AppCompatTextView view, SKPadding padding) {
        if(view == null || padding == null) {
            return;
        }
        // Each side is converted separately, so sides given as 0 stay at 0 px.
        view.setPadding(
                FirstUseViewUtils.dpToPx(view.getContext(), padding.getLeft()),
                FirstUseViewUtils.dpToPx(view.getContext(), padding.getTop()),
                FirstUseViewUtils.dpToPx(view.getContext(), padding.getRight()),
                FirstUseViewUtils.dpToPx(view.getContext(), padding.getBottom()));
    }
}
