// Stand-in for Google Play services Instant Apps' PackageManagerCompat: the instant-app state comes from the platform PackageManager; the cookie, which Play services keeps for the app, is kept in a private preference file of the app.
package com.google.android.gms.instantapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

public class PackageManagerCompat {

    private static final String COOKIE_FILE = "instantapps.cookie";
    private static final String COOKIE_KEY = "cookie";

    private final Context context;

    PackageManagerCompat(Context context) {
        this.context = context;
    }

    public boolean isInstantApp() {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }

    public byte[] getInstantAppCookie() {
        String stored = cookies().getString(COOKIE_KEY, null);
        return stored == null ? null : Base64.decode(stored, Base64.NO_WRAP);
    }

    public boolean setInstantAppCookie(byte[] cookie) {
        SharedPreferences.Editor editor = cookies().edit();
        if (cookie == null) {
            editor.remove(COOKIE_KEY);
        } else {
            editor.putString(COOKIE_KEY, Base64.encodeToString(cookie, Base64.NO_WRAP));
        }
        return editor.commit();
    }

    private SharedPreferences cookies() {
        return context.getSharedPreferences(COOKIE_FILE, Context.MODE_PRIVATE);
    }
}
