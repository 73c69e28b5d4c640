/*
 * Keeps process-wide device facts for the ad SDK in static fields: the advertising id, the ad
 * tracking flag, location availability and an IP-only switch. initAdvertisingId sets a
 * caller-supplied id at once. A new thread then loads values cached by AdPreferences, checks
 * location settings and permission, asks Google Play services for the advertising id, and writes
 * any result back to AdPreferences. Other helpers read network type, device name and permission
 * state directly from the system.
 */
package sdk.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceInfo2{

    /**
     * When true, hasLocationPermission reports false whatever permissions are granted.
     */
    private static boolean ipOnly = false;

    public static boolean locationAvailable = false;
    public static boolean adTrackingEnabled = false;

    /**
     * Returns 500 once any advertising id is known and 1000 otherwise, so the result depends on
     * initAdvertisingId having run.
     */
    public static int getRequestLimit(){
        if (DeviceInfo2.advertisingId != null){
            return 500;
        } else
            return 1000;

    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, 0 for neither, and -1 when ACCESS_NETWORK_STATE
     * is not granted, since the ConnectivityManager queries need that permission.
     */
    public static int getNetworkType(Context context){
        ConnectivityManager conMan = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (context.getPackageManager().checkPermission( Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName() ) ==
                PackageManager.PERMISSION_GRANTED) {

            // Wi-Fi is checked before mobile, so with both connected the result is 1.
            NetworkInfo onlineNetwork = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mob = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // getNetworkInfo returns null for network types the device does not support
            if (onlineNetwork != null && onlineNetwork.isConnectedOrConnecting()){
                return 1;
            } else if (mob != null && mob.isConnectedOrConnecting()){
                return 2;
            }

            return 0;

        } else
            return -1;
    }

    /**
     * Example: manufacturer acme with model acme X1 gives Acme X1, and model X1 also gives Acme
     * X1, built from the capitalized manufacturer plus the model. startsWith is case-sensitive, so
     * model Acme X1 with manufacturer acme gives Acme Acme X1.
     */
    public static String getDeviceName(){
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;

        if (model.startsWith(manufacturer))
            return capitalize(model);
        else
            return capitalize(manufacturer) + " " + model;
    }

    /**
     * Only the first character changes; null or empty input yields an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;

        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    public static String getVersion(){
        return "3.2.4";
    }

    public static String advertisingId;

    public static boolean isIpOnly()
    {
        return DeviceInfo2.ipOnly;
    }

    public static boolean hasLocationPermission(Context context)
    {
        if (DeviceInfo2.ipOnly)
            return false;

        // Fine location is checked first; coarse location alone is enough to return true.
        int isLocationOk = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (isLocationOk != PackageManager.PERMISSION_GRANTED)
            isLocationOk = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        return (isLocationOk == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Setting trackId here, before the thread starts, makes it visible to getRequestLimit
     * immediately. A null trackId leaves advertisingId unchanged until the thread reads the cached
     * value.
     */
    public static void initAdvertisingId(final Context context, final String trackId){

        if (trackId != null){
            DeviceInfo2.advertisingId = trackId;
        }

        Thread thread = new Thread( new Runnable() {
            public void run() {

                if (trackId != null){
                    DeviceInfo2.advertisingId = trackId;
                } else {
                    DeviceInfo2.advertisingId = AdPreferences.getAdvertisingId(context);
                }

                DeviceInfo2.adTrackingEnabled = AdPreferences.getAdvertisingIdEnabled(context);
                DeviceInfo2.locationAvailable =  isLocationEnabled(context) && hasLocationPermission(context);

                // getAdvertisingIdInfo blocks, which is why it runs on this thread; any failure
                // leaves adInfo null, and the values already loaded stay in place.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(context.getApplicationContext());
                } catch (Exception e) { }

                updateAdvertisingInfo(adInfo, context, trackId);

            }
        });

        thread.start();
    }


    /**
     * A caller-supplied trackId always wins over the Play services id. Tracking counts as enabled
     * unless the user limited ad tracking, and both values are persisted only when Play services
     * answered.
     */
    private static void updateAdvertisingInfo( AdvertisingIdClient.Info adInfo, Context context, final String trackId) {

        if (adInfo != null){
            if (trackId != null){
                DeviceInfo2.advertisingId = trackId;
            } else
                DeviceInfo2.advertisingId = adInfo.getId();

            DeviceInfo2.adTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();

            AdPreferences.setAdvertisingId(context, DeviceInfo2.advertisingId);
            AdPreferences.setAdvertisingIdEnabled(context, DeviceInfo2.adTrackingEnabled);

        } else if (trackId != null) {
            DeviceInfo2.advertisingId = trackId;
        }
    }


    public static String getAndroidIdKey(){ return Settings.Secure.ANDROID_ID;}

    public static boolean isJellyBeanMr1OrLater(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * From API 19 this reads LOCATION_MODE; if the setting is missing, the mode stays off and the
     * result is false. Older versions treat any non-empty allowed-providers list as enabled. In
     * both cases it writes locationAvailable, which initAdvertisingId then overwrites with the
     * result combined with the permission check.
     */
    private static boolean isLocationEnabled(Context context) {
        boolean enabled = true;

        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            DeviceInfo2.locationAvailable = enabled;

            return enabled;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled =  (!TextUtils.isEmpty(locationProviders) );
            DeviceInfo2.locationAvailable = enabled;

            return enabled;
        }
    }

    /**
     * Besides isIpOnly, only hasLocationPermission reads this, so the change takes effect on its
     * next call.
     */
    public static void setIpOnly(boolean ipOnly)
    {
        DeviceInfo2.ipOnly = ipOnly;
    }
}
