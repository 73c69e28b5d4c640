// Stand-in for Google Play services Instant Apps' PackageManagerCompat: the instant-app state and cookie of the platform PackageManager.
package com.google.android.gms.instantapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PackageManagerCompat {

    private final Context context;

    PackageManagerCompat(Context context) {
        this.context = context;
    }

    public boolean isInstantApp() {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }

    public byte[] getInstantAppCookie() {
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        byte[] cookie = context.getPackageManager().getInstantAppCookie();
        return cookie == null || cookie.length == 0 ? null : cookie;
    }

    public boolean setInstantAppCookie(byte[] cookie) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (cookie == null) {
            pm.clearInstantAppCookie();
        } else {
            pm.updateInstantAppCookie(cookie);
        }
        return true;
    }
}
