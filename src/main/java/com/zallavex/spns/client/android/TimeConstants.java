/*
 * Holds shared durations in milliseconds used by the sync checks and location monitoring; for
 * example, PING_INTERVAL_MILLIS is 12 hours, or 43,200,000 ms.
 */
package com.zallavex.spns.client.android;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class TimeConstants {

    static final long PING_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(12);

    static final long FULL_SYNC_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(7);
    static final long RECENT_RECEIVE_WINDOW_MILLIS = TimeUnit.MINUTES.toMillis(3);
    static final long LOCATION_MONITORING_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);
    static final long LOCATION_FASTEST_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);
    static final long RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(15);
    static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MINUTES;

    /**
     * Arrays.asList returns a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    static final List<String> EXCLUDED_SOURCES = Arrays.asList("MESSENGER", "AP");
}
