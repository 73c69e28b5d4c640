/*
 * Re-exports five of the module's layout resource ids from the generated R class as public
 * constants, so other code can inflate these layouts without importing that R class.
 */
package com.fenravo.sanomakit.content.firstuse;

/**
 * Layout resources used in the FirstUse module
 */
public final class FirstUseLayouts {
    public static final int activity_fue_fragmented = R.layout.activity_fue_fragmented;
    public static final int fragment_base_content = R.layout.fragment_base_content;
    public static final int fragment_carousel_page = R.layout.fragment_carousel_page;
    public static final int internal_webview = R.layout.internal_webview;
    public static final int view_fue_option_item = R.layout.view_fue_option_item;
}
