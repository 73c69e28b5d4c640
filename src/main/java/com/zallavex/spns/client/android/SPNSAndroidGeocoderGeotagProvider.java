/*
 * Reverse-geocodes a device location into geotags using the framework Geocoder, asking for at most
 * five addresses. The returned addresses are merged in order, and each geotag field takes the
 * first non-empty value found, so later addresses only fill gaps left by earlier ones. The result
 * is null when the lookup throws an I/O error or returns no addresses.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of {@link SPNSGeotagProvider} that uses the built-in Geocoder class in the framework.
 */
public class SPNSAndroidGeocoderGeotagProvider implements SPNSGeotagProvider  {

    @Override
    public SPNSGeotags getGeotags(Context context, Location location) {
        // Requests results for the root locale instead of the device's default locale.
        Geocoder geocoder = new Geocoder(context, Locale.ROOT);

        try {
            // Asking for up to five addresses means a field missing from the first address can
            // still be filled from the others.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);

            if (addresses != null && !addresses.isEmpty()) {
                return createGeotagInformation(addresses);
            }
        }
        catch (IOException ex) {
            return null;
        }

        return null;
    }

    private SPNSGeotags createGeotagInformation(List<Address> addresses) {
        SPNSGeotags geotags = new SPNSGeotags();

        for (Address address : addresses) {
            updateInformation(geotags, address);
        }

        return geotags;
    }

    /**
     * Sets only fields that are still empty, so a value taken from an earlier address is never
     * overwritten, and null or empty address values are skipped. For example, if the first address
     * has a country code but no postal code, the postal code comes from the second address.
     */
    private void updateInformation(SPNSGeotags geotags, Address address) {
        if (TextUtils.isEmpty(geotags.getCountryCode()) && !TextUtils.isEmpty(address.getCountryCode())) {
            geotags.setCountryCode(address.getCountryCode());
        }

        if (TextUtils.isEmpty(geotags.getPostalCode()) && !TextUtils.isEmpty(address.getPostalCode())) {
            geotags.setPostalCode(address.getPostalCode());
        }

        if (TextUtils.isEmpty(geotags.getAdministrativeArea()) && !TextUtils.isEmpty(address.getAdminArea())) {
            geotags.setAdministrativeArea(address.getAdminArea());
        }

        if (TextUtils.isEmpty(geotags.getSubAdministrativeArea()) && !TextUtils.isEmpty(address.getSubAdminArea())) {
            geotags.setSubAdministrativeArea(address.getSubAdminArea());
        }

        if (TextUtils.isEmpty(geotags.getLocality()) && !TextUtils.isEmpty(address.getLocality())) {
            geotags.setLocality(address.getLocality());
        }

        if (TextUtils.isEmpty(geotags.getSubLocality()) && !TextUtils.isEmpty(address.getSubLocality())) {
            geotags.setSubLocality(address.getSubLocality());
        }

    }
}
