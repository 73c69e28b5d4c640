package com.zallavex.spns.client.android;

/**
 * How detailed the geotags sent with a location may be. The constants run from the least to the
 * most detailed: a level keeps the fields up to its own and clears the more detailed ones. The
 * country code is always kept. Stored by ordinal, so the order must not change.
 */
public enum SPNSGeotagPrivacy {
    POSTAL_CODE,
    ADMINISTRATIVE_AREA,
    SUB_ADMINISTRATIVE_AREA,
    LOCALITY,
    SUB_LOCALITY
}
