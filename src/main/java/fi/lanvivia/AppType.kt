/*
 * Reports whether the app runs as an instant app or as a normal install, using the instant-apps
 * package manager from Play Services, and gives each kind a lowercase name for analytics.
 */
package fi.lanvivia

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.instantapps.InstantApps
import java.util.Locale

@SuppressLint("DefaultLocale")
enum class AppType {

    INSTALLED, INSTANT;

    /**
     * Lowercased enum name, e.g. INSTANT gives "instant"; it does not depend on the device locale.
     */
    val analyticsName: String
        get() = name.lowercase(Locale.ROOT)

    companion object {

        @JvmStatic
        fun get(context: Context): AppType {
            // Delegates to isInstant, so both methods give the same answer for the same context.
            return if (isInstant(context)) {
                INSTANT
            } else {
                INSTALLED
            }
        }

        @JvmStatic
        fun isInstant(context: Context): Boolean {
            val packageManagerCompat = InstantApps.getPackageManagerCompat(context)
            return packageManagerCompat.isInstantApp
        }
    }
}
