/*
 * Starts other installed apps by package name, switches this app's own components on or off, and
 * reports which web view package is in use and whether its version is blocked by remote config.
 * launchApp and getSupersaaIntent both go through getLaunchIntent, which only returns an intent
 * when the package manager knows a launcher activity for the package. The companion checks all
 * depend on the SDK range N to P: on those versions Chrome's version is read, otherwise Android
 * System WebView's. isBlockedWebView compares that version string with a comma-separated list read
 * from remote config.
 */
package fi.lanvivia.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.lanvivia.activities.SupersaaActivity

class AppLauncher(private val context: Context) {

    /**
     * Returns null when the package has no launch activity. Otherwise it replaces any existing
     * flags with NEW_TASK, which lets the intent be started from a non-activity context.
     */
    private fun getLaunchIntent(packageName: String): Intent? {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        return launchIntent
    }

    /**
     * Falls back to the in-app SupersaaActivity when the package has no launch intent, so the
     * result is never null.
     */
    fun getSupersaaIntent(): Intent = getLaunchIntent("fi.supersaa") ?: Intent(context, SupersaaActivity::class.java)

    /**
     * Returns true only if startActivity did not throw. A package with no launch intent and a
     * start that throws both give false.
     */
    fun launchApp(packageName: String): Boolean {
        val launchIntent = getLaunchIntent(packageName)
        return if (launchIntent != null) {
            return try {
                context.startActivity(launchIntent)
                true
            } catch (e: Exception) {
                "Error while opening app $packageName: ${e.message}".log()
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    }

    /**
     * The package is fixed to "fi.lanvivia", so componentClass must name a component of that
     * package. DONT_KILL_APP keeps the process running after the change, and any failure is
     * printed and swallowed.
     */
    fun setComponentEnabled(componentClass: String, newState: Int) {
        try {
            val componentName = ComponentName("fi.lanvivia", componentClass)
            context.packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        private fun getWebViewPackage(): String {
            return if (isWebViewSupported()) {
                "com.android.chrome"
            } else {
                "com.google.android.webview"
            }
        }

        /**
         * Any lookup failure, such as a package that is not installed, gives the literal text
         * "null" rather than a Kotlin null.
         */
        fun getAppVersionName(context: Context, packageName: String): String =
                try {
                    context.packageManager.getPackageInfo(packageName, 0).versionName.toString()
                } catch (e: Exception) {
                    "null"
                }


        /**
         * True for API 24 through 28 inclusive.
         */
        @JvmStatic
        fun isWebViewSupported(): Boolean = (Build.VERSION.SDK_INT in (Build.VERSION_CODES.N).. (Build.VERSION_CODES.P))

        @JvmStatic
        fun getWebViewName(): String = if (isWebViewSupported()) "Chrome" else "Android System WebView"

        @JvmStatic
        fun getWebViewVersion(context: Context)
                = getAppVersionName(context, getWebViewPackage())

        @JvmStatic
        fun isBlockedWebView(context:Context, config: FirebaseRemoteConfig?, configKey: String): Boolean {
            if (config == null){
                return false
            }
            val blockedVersions = config.getString(configKey)
            if (blockedVersions.isEmpty()){
                return false
            }
            // Each entry must match exactly and is not trimmed. With "95.0.1,96.0.2", version
            // "96.0.2" is blocked, but the entry after ", 96.0.2" (with a space) would not match.
            return blockedVersions.split(",").contains(getWebViewVersion(context))
        }

    }
}
