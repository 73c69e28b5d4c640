/*
 * A text view styled from the same models as the first-use button: background, border, font with
 * link color, padding and margin. Unlike the button, its applyAllStyles and applyButton both apply
 * the margin. applyButton copies all five models from an SKButton and applies them in a fixed
 * order. Background comes before border because an asset replaces the drawable the border strokes,
 * and the border's corner radius overrides the background's. Each setter replaces one model and
 * re-applies only that part. The constructor call changes nothing, because every model field is
 * still null there.
 */
package com.fenravo.sanomakit.content.firstuse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.fenravo.sanomakit.content.firstuse.FirstUseDimenResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.model.SKBorderStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKButton;
import com.fenravo.sanomakit.content.firstuse.model.SKButtonStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKColorCode;
import com.fenravo.sanomakit.content.firstuse.model.SKFontStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKPadding;

import common.utils.resources.assets.AssetResolver;
import ui.style.drawable.util.GarlerenHelper;

public class SKFirstUseTextView extends AppCompatTextView {

    public SKFontStyle fontStyle;
    public SKButtonStyle buttonStyle;
    public SKBorderStyle borderStyle;
    public SKPadding padding;
    public SKPadding margin;

    public SKFirstUseTextView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no theme attribute supplies a default style.
        this(context, attrs, 0);
    }

    public SKFirstUseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAllStyles();
    }

    /**
     * dp are scaled by density and, when margin is true, the padding_modifier resource is added
     * first. For example, padding 8 at density 2 gives 16 px, and margin 8 gives (8 + modifier) ×
     * 2.
     */
    public final int toPixels(int padding, boolean margin) {
        int padMod = getResources().getInteger(FirstUseDimenResources.padding_modifier);
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding + ((margin) ? padMod : 0), getResources().getDisplayMetrics());
        return value;
    }

    public final void applyAllStyles() {
        applyButtonStyle();
        applyBorderStyle();
        applyFontStyle();
        applyPadding();
        applyMargin();
    }

    public final void applyBorderStyle() {
        if (borderStyle == null) {
            return;
        }

        // The border is drawn only on a GradientDrawable background and defaults to white. Stroke
        // width is raw pixels, and the corner radius is converted from dp.
        if (getBackground() instanceof GradientDrawable) {
            int color = Color.WHITE;
            if (borderStyle.getColor() != null) {
                color = borderStyle.getColor().toInt();
            }

            GradientDrawable background = (GradientDrawable) getBackground().mutate();
            background.setStroke(borderStyle.getSize(), color);
            background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderStyle.getCornerRadius(), getResources().getDisplayMetrics()));
        }
    }

    public final void applyButtonStyle() {
        if(buttonStyle == null) {
            return;
        }

        // A non-empty asset name replaces the background, so colors and corner radius are skipped.
        // Elevation is still set.
        if(!TextUtils.isEmpty(buttonStyle.getBackgroundAsset())){
            setBackgroundResource(AssetResolver.getAssetResourceId(getContext(), buttonStyle.getBackgroundAsset()));
        } else if(getBackground() instanceof GradientDrawable) {
            GradientDrawable backgroundDrawable = (GradientDrawable) getBackground().mutate();

            if(buttonStyle.getBackgroundColors() != null && !buttonStyle.getBackgroundColors().isEmpty()) {
                // From Jelly Bean on, all colors go to GarlerenHelper. Older releases tint with
                // the first color only, and a null entry tints white.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    GarlerenHelper.setColors(backgroundDrawable, buttonStyle.getBackgroundColorsArray());
                } else {
                    //try to color it
                    SKColorCode c = buttonStyle.getBackgroundColors().get(0);
                    int color = Color.WHITE;
                    if(c != null) {
                        color = c.toInt();
                    }
                    backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // Unlike the button, a style with no colors makes the gradient fill transparent.
                backgroundDrawable.setColor(Color.TRANSPARENT);
            }

            backgroundDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonStyle.getCornerRadius(), getResources().getDisplayMetrics()));
        }

        // Elevation is set whenever a button style exists; ViewCompat handles API levels without
        // elevation support.
        ViewCompat.setElevation(this, buttonStyle.getElevation());
    }

    public final void applyFontStyle() {
        if(fontStyle == null) {
            return;
        }

        if (fontStyle.getColor() != null) {
            setTextColor(fontStyle.getColor().toInt());
        }

        // The link color is what URLSpan subclasses, such as SKFirstUseUrlSpan, draw their text
        // with.
        if(fontStyle.getLinkColor() != null) {
            setLinkTextColor(fontStyle.getLinkColor().toInt());
        }

        if (fontStyle.getSize() != 0) {
            setTextSize(fontStyle.getSize());
        }

        if(!TextUtils.isEmpty(fontStyle.getName())) {
            Typeface typeface = FirstUseManager.getInstance().getTypeface(fontStyle.getName());
            if(typeface == null) {
                //Try tp create new
                typeface = Typeface.create(fontStyle.getName(), Typeface.NORMAL);
            }
            setTypeface(typeface);
        }

        // Without an alignment, the current gravity is set again unchanged.
        int gravity = getGravity();
        gravity = fontStyle.getAlignment() != null ? fontStyle.getAlignment().getGravity() : gravity;
        setGravity(gravity);
    }

    public final void applyMargin() {
        if(margin == null) {
            return;
        }
        int left = toPixels(margin.getLeft(), true);
        int top = toPixels(margin.getTop(), true);
        int right = toPixels(margin.getRight(), true);
        int bottom = toPixels(margin.getBottom(), true);

        // Margins change only when the current layout params are MarginLayoutParams. The params
        // are then set back so the change is laid out.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if(params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
        }
        setLayoutParams(params);
    }

    public final void applyPadding() {
        if(padding == null) {
            return;
        }
        int left     = toPixels(padding.getLeft(), false);
        int top      = toPixels(padding.getTop(), false);
        int right    = toPixels(padding.getRight(), false);
        int bottom   = toPixels(padding.getBottom(), false);
        setPadding(left, top, right, bottom);
    }

    public void applyButton(SKButton button) {
        // A null button leaves every current style in place.
        if(button == null ) {
            return;
        }
        // All five fields are overwritten, including with nulls. A null model skips its apply step
        // and leaves the view's previous look for that part.
        fontStyle = button.getFontStyle();
        buttonStyle = button.getButtonStyle();
        borderStyle = button.getBorderStyle();
        padding = button.getPadding();
        margin = button.getMargin();
        applyButtonStyle();
        applyBorderStyle();
        applyFontStyle();
        applyPadding();
        applyMargin();
    }

    public void setBorderStyle(SKBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
        applyBorderStyle();
    }

    public void setButtonStyle(SKButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
        applyButtonStyle();
    }

    public void setFontStyle(SKFontStyle fontStyle) {
        this.fontStyle = fontStyle;
        applyFontStyle();
    }

    public void setMargin(SKPadding margin) {
        this.margin = margin;
        applyMargin();
    }

    /**
     * This overload takes the dp model; applyPadding still calls the platform's pixel setPadding.
     */
    public void setPadding(SKPadding padding) {
        this.padding = padding;
        applyPadding();
    }
}
