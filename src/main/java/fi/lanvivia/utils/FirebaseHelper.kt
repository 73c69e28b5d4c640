/*
 * Configures the remote config service and copies selected values from it into the device info and
 * the preference store. readRemoteConfig sets the fetch interval, installs in-app defaults and
 * starts a fetch. Completion of the defaults task and a successful fetch each run
 * applyRemoteConfig. Nothing happens when the provider has no config.
 */
package fi.lanvivia.utils

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import fi.lanvivia.R
import fi.lanvivia.preferences.PreferenceManager

class FirebaseHelper(private val firebaseWrapper: RemoteConfigProvider,
                     private val deviceInfo: DeviceInfo,
                     private val preferenceManager: PreferenceManager) {

    companion object {
        private val tag = FirebaseHelper::class.java.simpleName
    }

    fun getRemoteConfig(): FirebaseRemoteConfig? {
        return firebaseWrapper.remoteConfig
    }

    fun readRemoteConfig() {
        val config = getRemoteConfig()
        if (config != null) {
            config.setConfigSettingsAsync(remoteConfigSettings {
                // Fetches that reach the backend are limited to one per 3600 seconds, which is one
                // hour; calls made sooner are served from cached values.
                minimumFetchIntervalInSeconds = 3600
            })

            // Applies values once the bundled defaults are stored, so the preferences get values
            // even when the fetch below fails.
            config.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener {
                applyRemoteConfig(config)
            }

            // The defaults task and this task run concurrently, so whichever completes later
            // applies last.
            config.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Log.d(tag, "Config params updated: $updated")
                    applyRemoteConfig(config)
                } else {
                    Log.d(tag, "Fetching config failed", task.exception)
                }
            }
        }
    }

    /**
     * May run twice for one readRemoteConfig call, so every write here sets an absolute value.
     */
    private fun applyRemoteConfig(config: FirebaseRemoteConfig) {
        deviceInfo.flag = config.getBoolean("restrict_webviews")

        preferenceManager.setLocationConsentRenewEnabled(
            config.getBoolean("location_consent_renew_enabled")
        )

        // The interval count and day values are narrowed from Long to Int.
        preferenceManager.setLocationConsentReask(
            config.getBoolean("location_consent_reask_enabled"),
            config.getLong("location_consent_reask_interval1_count").toInt(),
            config.getLong("location_consent_reask_interval1_days").toInt(),
            config.getLong("location_consent_reask_interval2_days").toInt()
        )
    }
}
