/*
 * Reads the installed app's version code and returns 0 when package information is unavailable.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

class AppVersionUtils {

    static long getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return getVersionCode(packageInfo);
    }

    /**
     * On API 28 and later the long code also carries the major version in its upper 32 bits; older
     * releases only have the int field.
     */
    static long getVersionCode(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode();
        } else {
            return packageInfo.versionCode;
        }
    }


    /**
     * Flags 0 asks for basic info only. An unknown package name leaves the result null, which
     * getAppVersionCode turns into 0.
     */
    static PackageInfo getPackageInfo(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

}
