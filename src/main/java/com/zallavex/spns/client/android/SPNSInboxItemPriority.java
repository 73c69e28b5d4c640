package com.zallavex.spns.client.android;

import java.util.Locale;

/**
 * The priority the server gives an inbox item.
 */
public enum SPNSInboxItemPriority {
    LOW,
    NORMAL,
    HIGH;

    /**
     * Reads the server's priority name in any letter case; an unknown or missing name gives null.
     */
    public static SPNSInboxItemPriority parse(String value) {
        for (SPNSInboxItemPriority priority : values()) {
            if (priority.name().equals(value == null ? null : value.toUpperCase(Locale.ROOT))) {
                return priority;
            }
        }
        return null;
    }
}
