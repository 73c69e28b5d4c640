package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;

/**
 * Looks up the geotags of a location. Implementations are created by reflection, so they need a
 * public no-argument constructor.
 */
public interface SPNSGeotagProvider {

    /**
     * @return the geotags of the location, or null when none are known.
     */
    SPNSGeotags getGeotags(Context context, Location location);
}
