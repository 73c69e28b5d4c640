/*
 * Answers whether the app already holds fine or coarse location permission, through ContextCompat,
 * without requesting either.
 */
package common.utility.location.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Location permission checks.
 */
public final class LocationPermissionManager {

    /**
     * Private, so the class is never instantiated and offers only its static check.
     */
    private LocationPermissionManager() {
    }

    /**
     * True when fine or coarse location access is granted.
     */
    public static boolean isAnyPermissionsGranted(Context context) {
        // The fine check runs first and the || skips the coarse check once it passes, so either
        // permission alone gives true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
