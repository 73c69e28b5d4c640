package common.helper.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App facts for analytics parameters: label, version name and a user agent.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * The application label from the manifest.
     */
    public static String getDefaultAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The versionName from the manifest, or null when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * "appName/version (Linux; Android release; model)".
     */
    public static String constructUserAgent(Context context, String appName) {
        return appName + "/" + getAppVersion(context)
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
