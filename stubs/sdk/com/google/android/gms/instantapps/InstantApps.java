// Stand-in for Google Play services Instant Apps (play-services-instantapps is not served): answers from the platform's own PackageManager.
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class InstantApps {

    private InstantApps() {
    }

    public static PackageManagerCompat getPackageManagerCompat(Context context) {
        return new PackageManagerCompat(context.getApplicationContext());
    }

    /** Shows the install prompt; outside an instant app there is nothing to install, so it only reports that. */
    public static boolean showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
        return getPackageManagerCompat(activity).isInstantApp();
    }
}
