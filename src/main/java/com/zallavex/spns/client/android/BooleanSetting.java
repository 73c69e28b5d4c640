/*
 * Holds one mutable enabled flag for a configuration section; the no-argument constructor leaves
 * it false.
 */
package com.zallavex.spns.client.android;

class BooleanSetting {

    private boolean enabled;

    BooleanSetting() {
        super();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    BooleanSetting(boolean enabled) {
        super();
        this.enabled = enabled;
    }
}
