package com.fenravo.sanomakit.content.firstuse;

/**
 * Attribute resources used in the FirstUse module
 */
public final class FirstUseAttrs {
    /** The theme's button style, the default style of SKFirstUseButton. */
    public static final int buttonStyle = R.attr.buttonStyle;
}
