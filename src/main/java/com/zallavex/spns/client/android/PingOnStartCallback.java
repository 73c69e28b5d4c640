package com.zallavex.spns.client.android;

import android.app.Activity;

/**
 * Pings each time an activity starts. Configuration errors are swallowed so starting the activity
 * is never affected.
 */
public class PingOnStartCallback extends BaseActivityCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
        try {
            SPNS spns = SPNS.getInstance(activity);
            spns.ping();
        } catch (SPNSConfigurationException e) {
            // without a valid configuration no ping is sent
        }
    }
}
