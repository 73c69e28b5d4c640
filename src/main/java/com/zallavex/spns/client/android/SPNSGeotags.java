/*
 * Holds the geotag strings of one location as plain mutable fields, each with a getter and a
 * setter; nothing is checked, so any value, including an empty string or null, is stored and
 * returned as given.
 */
package com.zallavex.spns.client.android;

/**
 * The geotags of a location; a null field is not sent.
 */
public class SPNSGeotags {
    /**
     * Kept at every privacy level of SPNSGeotagPrivacy; the fields below are cleared by level.
     */
    private String countryCode;
    /**
     * From postalCode down to subLocality the fields follow the order of SPNSGeotagPrivacy, least
     * to most detailed; a level keeps the fields up to its own.
     */
    private String postalCode;
    private String administrativeArea;
    private String subAdministrativeArea;
    private String locality;
    private String subLocality;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public String getSubAdministrativeArea() {
        return subAdministrativeArea;
    }

    public void setSubAdministrativeArea(String subAdministrativeArea) {
        this.subAdministrativeArea = subAdministrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }
}
