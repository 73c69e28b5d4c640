package com.zallavex.spns.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Provides helper methods to query and manage Android Location Permissions.
 * This class does NOT deal with Location Provider preferences or settings.
 */
@Keep
public class SPNSLocationPermissionHandler {

    /**
     * Obtains permission results from the Android onRequestPermissionsResult method, producing
     * a suitable {@link SPNSLocationPermissionState} object for other framework methods.
     *
     * @param permissions array of permissions for the request
     * @param results array of responses corresponding to the permissions (use {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}
     * @return state of permissions based on processed responses
     */
    public static SPNSLocationPermissionState getLocationPermissionResult(String[] permissions, int[] results) {
        boolean foregroundPerm = false;
        boolean backgroundPerm = false;

        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];

            if (p.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || p.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                foregroundPerm |= results[i] == PackageManager.PERMISSION_GRANTED;
                continue;
            }

            if (p.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                backgroundPerm = results[i] == PackageManager.PERMISSION_GRANTED;
            }
        }

        return SPNSLocationPermissionState.getPermissionState(foregroundPerm, backgroundPerm);
    }

    /**
     * Determines the state of location permissions.
     * This may be invoked during runtime.
     *
     * @param context Context to be used for permission checks
     * @param type permission type, either {@link Manifest.permission#ACCESS_COARSE_LOCATION} or {@link Manifest.permission#ACCESS_FINE_LOCATION}
     * @return state of location permissions
     */
    public static SPNSLocationPermissionState getLocationPermissionState(Context context, String type) {
        boolean fgranted = ContextCompat.checkSelfPermission(
                context,
                type
        ) == PackageManager.PERMISSION_GRANTED;

        boolean bgranted = hasBackgroundPermission(context);

        return SPNSLocationPermissionState.getPermissionState(fgranted, bgranted);
    }

    /**
     * Convenience method for validating background location permission.
     * This may be invoked during runtime.
     *
     * @param context Context to be used for permission checks
     * @return will return true if background location is granted
     */
    public static boolean hasBackgroundPermission(Context context) {
        // Before Android Q background location is not a separate permission, so it counts as
        // granted there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests required location permissions for the calling Activity.
     *
     * @param activity Activity instance to be used for runtime requests
     * @param type permission type, either {@link Manifest.permission#ACCESS_COARSE_LOCATION} or {@link Manifest.permission#ACCESS_FINE_LOCATION}
     * @param requestCode the code to be used for the request
     */
    public static void requestLocationPermissions(Activity activity, String type, int requestCode) {
        // Background location is only requested together with a foreground location permission.
        if (type.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return;
        }

        // A request is made only when something is still missing: foreground only, or nothing at
        // all.
        SPNSLocationPermissionState state = getLocationPermissionState(activity, type);

        if (state == SPNSLocationPermissionState.FOREGROUND_ONLY || state == SPNSLocationPermissionState.ALL_DENIED) {
            final String[] permissions;

            // On Android Q and later background location is asked for in the same request as the
            // foreground permission.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions = new String[] { type, Manifest.permission.ACCESS_BACKGROUND_LOCATION };
            } else {
                permissions = new String[] { type };
            }

            ActivityCompat.requestPermissions(
                activity,
                permissions,
                requestCode
            );
        }
    }
}
