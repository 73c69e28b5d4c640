/*
 * Holds the package-wide switch checked before building log messages.
 */
package com.zallavex.spns.client.android;

final class LogSettings {
    static boolean LOG_ENABLED = true;
    
    static void setLogEnabled(boolean logEnabled) {
        LOG_ENABLED = logEnabled;
    }
}
