/*
 * Holds one styled text of a first use screen: a string value with its padding and font style, set
 * through setters and Serializable. Equality and hash code depend on the value alone.
 */
package com.fenravo.sanomakit.content.firstuse.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SKText implements Serializable {

    private static final long serialVersionUID = -2106908666144104487L;

    private SKPadding padding;
    private String value;
    private SKFontStyle fontStyle;

    /**
     * Two texts are equal only when both values are non-empty and the same string. Padding and
     * font style are ignored, and a null or empty value equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof SKText) {
            SKText skText = (SKText) obj;

            return !TextUtils.isEmpty(skText.getValue()) && !TextUtils.isEmpty(getValue())
                    && skText.getValue().equals(getValue());
        }
        return false;
    }

    public SKFontStyle getFontStyle() {
        return fontStyle;
    }

    public SKPadding getPadding() {
        return padding;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public void setFontStyle(SKFontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setPadding(SKPadding padding) {
        this.padding = padding;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
