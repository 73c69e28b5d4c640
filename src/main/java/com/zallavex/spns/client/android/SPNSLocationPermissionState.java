/*
 * Summarises the foreground and background location grants into one of three states.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.Keep;

@Keep
public enum SPNSLocationPermissionState {
    FOREGROUND_ONLY,
    ALL_GRANTED,
    ALL_DENIED;

    /**
     * A background grant without a foreground grant still yields ALL_DENIED: (false, true) gives
     * ALL_DENIED, while (true, false) gives FOREGROUND_ONLY.
     */
    static SPNSLocationPermissionState getPermissionState(boolean fgra, boolean bgra) {
        if (fgra && bgra) {
            return SPNSLocationPermissionState.ALL_GRANTED;
        } else if (fgra) {
            return SPNSLocationPermissionState.FOREGROUND_ONLY;
        } else {
            return SPNSLocationPermissionState.ALL_DENIED;
        }
    }
}
