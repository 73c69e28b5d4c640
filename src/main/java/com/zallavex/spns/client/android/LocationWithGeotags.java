/*
 * Carries a location and its resolved geotags together and has no setters. LocationChangedTask
 * accepts either being null and builds a shorter URL.
 */
package com.zallavex.spns.client.android;

import android.location.Location;

class LocationWithGeotags {

    private Location location;
    private SPNSGeotags geotags;

    LocationWithGeotags(Location location, SPNSGeotags geotags) {
        super();
        this.location = location;
        this.geotags = geotags;
    }

    SPNSGeotags getGeotags() {
        return geotags;
    }

    Location getLocation() {
        return location;
    }
}
