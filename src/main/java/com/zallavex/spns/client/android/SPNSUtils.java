package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class SPNSUtils {
    /**
     * @param context context used to query Google Play Services
     * @return Google Play Services Advertising ID, or an empty string if the context is null
     *         or the ID can't be retrieved
     */
    static String getAdvertisingId(Context context) {
        if(context == null) {
            return "";
        }
        // Try Google Play Services advertising id
        try {
            // A blocking Play Services call that must not be made on the main thread. Only the
            // three checked exceptions below become an empty string; runtime exceptions propagate.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo.getId();
        } catch (GooglePlayServicesNotAvailableException e) {
            return "";
        } catch (GooglePlayServicesRepairableException e) {
            return "";
        } catch (IOException e) {
            return "";
        }

    }

    /**
     * Checks whether encryption can be used. Returns {@code false} when the classes needed by
     * {@link SPNSEncryptionHelper} are missing at runtime.
     *
     * @param context the context
     * @return {@code true} if the app is able to use encryption
     */
    static boolean isEncryptionSupported(Context context) {
        try {
            // Only NoClassDefFoundError is mapped to false; other errors propagate.
            return SPNSEncryptionHelper.isEncryptionEnabled(context);
        } catch (NoClassDefFoundError e) {
            // the optional dependency is missing
            return false;
        }
    }
}
