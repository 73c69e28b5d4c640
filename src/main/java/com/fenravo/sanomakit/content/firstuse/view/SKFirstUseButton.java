/*
 * A button whose look comes from first-use style models: background (asset, gradient colors or
 * tint, corner radius, elevation), border stroke, font, padding and margin. Each setter stores one
 * model and re-applies only that part. applyAllStyles runs button, border, font and padding in
 * that order. The border must follow the background, because an asset replaces the drawable the
 * border then strokes, and the border's corner radius overrides the background's. In the
 * constructor every model field is still null, so applyAllStyles does nothing there, and styling
 * takes effect through the setters. Margin is applied only by setMargin.
 */
package com.fenravo.sanomakit.content.firstuse.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.fenravo.sanomakit.content.firstuse.FirstUseAttrs;
import com.fenravo.sanomakit.content.firstuse.FirstUseDimenResources;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.model.SKBorderStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKButtonStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKColorCode;
import com.fenravo.sanomakit.content.firstuse.model.SKFontStyle;
import com.fenravo.sanomakit.content.firstuse.model.SKPadding;

import common.utils.resources.assets.AssetResolver;
import ui.style.drawable.util.GarlerenHelper;

public class SKFirstUseButton extends AppCompatButton {

    public SKFontStyle fontStyle;
    public SKButtonStyle buttonStyle;
    public SKBorderStyle borderStyle;
    public SKPadding padding;
    public SKPadding margin;

    public SKFirstUseButton(Context context, AttributeSet attrs) {
        // Passes FirstUseAttrs.buttonStyle as the default style attribute, so the theme's value
        // for it supplies default styling.
        this(context, attrs, FirstUseAttrs.buttonStyle);
    }

    public SKFirstUseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAllStyles();
    }

    /**
     * Converts dp to pixels. When margin is true, the integer resource padding_modifier is added
     * in dp before conversion. For example, padding 8 at density 2 gives 16 px, and margin 8 gives
     * (8 + modifier) × 2. Unlike the option item's helper, zero is still converted, and a zero
     * margin becomes the modifier alone.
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
    }

    public final void applyBorderStyle() {
        if (borderStyle == null) {
            return;
        }

        // The border is drawn only on a GradientDrawable background, and other drawable types are
        // left alone. The color defaults to white. mutate keeps the change from reaching other
        // views that share the same drawable state. Stroke width is used as raw pixels, while the
        // corner radius is converted from dp.
        if (getBackground() instanceof GradientDrawable) {
            int color = Color.WHITE;
            if (borderStyle.getColor() != null) {
                color = borderStyle.getColor().toInt();
            }
            GradientDrawable drawable = ((GradientDrawable) getBackground().mutate());
            drawable.setStroke(borderStyle.getSize(), color);
            drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderStyle.getCornerRadius(), getResources().getDisplayMetrics()));
        }
    }

    public final void applyButtonStyle() {

        if(buttonStyle == null) {
            return;
        }

        // A non-empty asset name replaces the background with the resolved resource, and colors
        // and corner radius are skipped. Elevation is still applied below.
        if(!TextUtils.isEmpty(buttonStyle.getBackgroundAsset())){
            setBackgroundResource(AssetResolver.getAssetResourceId(getContext(), buttonStyle.getBackgroundAsset()));
        } else {
            if (getBackground() instanceof GradientDrawable) {
                GradientDrawable backgroundDrawable = (GradientDrawable) getBackground().mutate();

                if(buttonStyle.getBackgroundColors() != null && !buttonStyle.getBackgroundColors().isEmpty()) {
                    // From Jelly Bean on, all colors go to GarlerenHelper.setColors. Older
                    // releases can only tint with the first color using SRC_ATOP, and a null first
                    // entry tints white.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        GarlerenHelper.setColors(backgroundDrawable, buttonStyle.getBackgroundColorsArray());
                    } else {
                        //try to color it
                        SKColorCode c = buttonStyle.getBackgroundColors().get(0);
                        int color = Color.WHITE;
                        if (c != null) {
                            color = c.toInt();
                        }
                        backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // The corner radius is set even when the style lists no colors.
                backgroundDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonStyle.getCornerRadius(), getResources().getDisplayMetrics()));
            } else if (getBackground() instanceof NinePatchDrawable) {
                NinePatchDrawable backgroundDrawable = (NinePatchDrawable) getBackground();
                if(buttonStyle.getBackgroundColors() != null && !buttonStyle.getBackgroundColors().isEmpty()) {
                    SKColorCode c = buttonStyle.getBackgroundColors().get(0);
                    int color = Color.WHITE;
                    if (c != null) {
                        color = c.toInt();
                    }
                    backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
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

        if (fontStyle.getSize() != 0) {
            setTextSize(fontStyle.getSize());
        }

        // A typeface registered under this name is preferred; otherwise a normal-weight face is
        // created from the family name.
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

    public final void applyPadding() {
        if(padding == null) {
            return;
        }
        // Padding uses no modifier: 4 dp at density 2 gives 8 px.
        int left     = toPixels(padding.getLeft(), false);
        int top      = toPixels(padding.getTop(), false);
        int right    = toPixels(padding.getRight(), false);
        int bottom   = toPixels(padding.getBottom(), false);
        setPadding(left, top, right, bottom);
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

    public void setPadding(SKPadding padding) {
        this.padding = padding;
        applyPadding();
    }

    /**
     * A null margin clears the field but leaves the current margins in place. Otherwise the
     * margins, including the modifier, are applied only when the current layout params are
     * MarginLayoutParams. The params are then set back on the view so the change is laid out.
     */
    public void setMargin(SKPadding margin) {
        this.margin = margin;
        if (this.margin != null) {
            int left = toPixels(this.margin.getLeft(), true);
            int top = toPixels(this.margin.getTop(), true);
            int right = toPixels(this.margin.getRight(), true);
            int bottom = toPixels(this.margin.getBottom(), true);

            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            }
            setLayoutParams(params);
        }
    }
}
