// Stand-in for Google Play services Instant Apps' PackageManagerCompat: the instant-app state of the platform
// PackageManager, and the instant-app cookie kept in the app's own storage (the platform's cookie store needs the
// system's package manager service, which Robolectric does not serve).
package com.google.android.gms.instantapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

public class PackageManagerCompat {

    private final Context context;

    PackageManagerCompat(Context context) {
        this.context = context;
    }

    public boolean isInstantApp() {
        return Build.VERSION.SDK_INT >= 26 && context.getPackageManager().isInstantApp();
    }

    public byte[] getInstantAppCookie() {
        String cookie = cookies().getString("cookie", null);
        return cookie == null ? null : Base64.decode(cookie, Base64.NO_WRAP);
    }

    public boolean setInstantAppCookie(byte[] cookie) {
        SharedPreferences.Editor editor = cookies().edit();
        if (cookie == null || cookie.length == 0) {
            editor.remove("cookie");
        } else {
            editor.putString("cookie", Base64.encodeToString(cookie, Base64.NO_WRAP));
        }
        return editor.commit();
    }

    private SharedPreferences cookies() {
        return context.getSharedPreferences("instant_app_cookie", Context.MODE_PRIVATE);
    }
}
