package garleren.sdk.audience.client;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import io.garleren.sdk.audience.AudienceTagRequester;
import sdk.device.DeviceInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of the audience client and its start: configure once, then each startCollectData asks
 * for the tags (from the cache while it is fresh) and hands them to the result listener.
 */
public class AudienceSettings {

    /**
     * When set, requests skip the cached audience response.
     */
    public static boolean forceRefresh = false;

    private static AudienceSettings instance;

    private Context context;
    private String apiToken;
    private int tagCacheExpireSeconds;
    private int maxGeoFixDecimals = 3;
    private AudienceResultListener resultListener;

    public static AudienceSettings getInstance() {
        if (instance == null) {
            instance = new AudienceSettings();
        }
        return instance;
    }

    public void setResultListener(AudienceResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * deviceId is sent as the device's advertising id in the payload.
     */
    public void configure(Context context, String apiToken, boolean forceIpOnly, int tagCacheExpireSeconds,
                          String deviceId) {
        this.context = context;
        this.apiToken = apiToken;
        this.tagCacheExpireSeconds = tagCacheExpireSeconds;
        DeviceInfo2.setIpOnly(forceIpOnly);
        DeviceInfo2.initAdvertisingId(context, deviceId);
    }

    public void setForceIpOnly(boolean forceIpOnly) {
        DeviceInfo2.setIpOnly(forceIpOnly);
    }

    public void setMaxGeoFixDecimals(int maxGeoFixDecimals) {
        this.maxGeoFixDecimals = maxGeoFixDecimals;
    }

    /**
     * Requests the tags; the location goes along only when it may be used (not IP-only and
     * permitted).
     */
    public void startCollectData() {
        if (context == null) {
            return;
        }
        Location location = DeviceInfo2.hasLocationPermission(context) ? lastKnownLocation() : null;
        new AudienceTagRequester(apiToken, tagCacheExpireSeconds)
                .requestTags(context, location, resultListener, maxGeoFixDecimals);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        return latest;
    }

    /**
     * All tag values of the mapping in one list.
     */
    public static ArrayList<String> extractTags(HashMap<String, ArrayList<String>> mapping) {
        ArrayList<String> tags = new ArrayList<>();
        if (mapping != null) {
            for (List<String> values : mapping.values()) {
                if (values != null) {
                    tags.addAll(values);
                }
            }
        }
        return tags;
    }
}
