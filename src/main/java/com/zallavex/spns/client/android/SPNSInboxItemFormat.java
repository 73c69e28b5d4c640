package com.zallavex.spns.client.android;

import java.util.Locale;

/**
 * How an inbox item is shown: over the whole screen, or as a banner of fixed height.
 */
public enum SPNSInboxItemFormat {
    FULLSCREEN,
    BANNER;

    /**
     * Reads the server's format name in any letter case; an unknown or missing name gives null,
     * which is shown as a banner.
     */
    public static SPNSInboxItemFormat parse(String value) {
        for (SPNSInboxItemFormat format : values()) {
            if (format.name().equals(value == null ? null : value.toUpperCase(Locale.ROOT))) {
                return format;
            }
        }
        return null;
    }
}
