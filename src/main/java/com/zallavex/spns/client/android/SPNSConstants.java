package com.zallavex.spns.client.android;

import java.util.concurrent.TimeUnit;

/**
 * Values shared by the scheduled work of the SDK.
 */
final class SPNSConstants {

    /**
     * The unit of the periodic inbox work interval.
     */
    static final TimeUnit WORK_INTERVAL_TIME_UNIT = TimeConstants.DEFAULT_TIME_UNIT;

    private SPNSConstants() {
    }
}
