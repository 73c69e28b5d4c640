/*
 * Supplies the FirebaseRemoteConfig instance on each read, and yields null whenever getInstance
 * throws.
 */
package fi.lanvivia.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigProvider {

    val remoteConfig: FirebaseRemoteConfig?
        get() {
            return try {
                FirebaseRemoteConfig.getInstance()
            } catch (e: Exception) {
                null
            }
        }

}
