/*
 * Decides whether this device should receive breaking news through the PE service, and reports its
 * subscriptions to that service. Remote config supplies the on/off switch, the group and the
 * endpoint URL, and local preferences supply the notification and breaking flags. updateTags
 * rewrites the caller's tag set to match that decision. sendSubscriptions posts the profile,
 * token, tags and group as JSON on a new background thread.
 */
package fi.lanvivia.notifications

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.notifications.NotificationConstants.NotificationTag
import fi.lanvivia.notifications.subscription.PENotificationsSubscriptionData
import fi.lanvivia.preferences.PreferenceManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class PeNotificationsHelper(
    private val preferenceManager: PreferenceManager,
    private val okHttpClient: OkHttpClient,
    private val analyticsManager: AnalyticsManager,
    private val gson: Gson
) {

    // True when breaking news is in use and none of the section tags is subscribed
    private fun hasSubscriptionTag(tags: Set<String>): Boolean {
        val useBreaking = preferenceManager.isBreakingNotificationsEnabled() ||
                tags.contains(NotificationTag.Breaking.toString())

        // For example, {Breaking} gives true and {Breaking, Sports} gives false. With the breaking
        // preference on, an empty set also gives true.
        return useBreaking && SUBSCRIPTION_TAGS.none { tags.contains(it) }
    }

    private fun peGroup(remoteConfig: FirebaseRemoteConfig): PeNotificationsGroup {
        val remoteGroup = remoteConfig.getString("android_pe_notifications_group")
        return PeNotificationsGroup.parse(remoteGroup)
    }

    private fun isTestGroup(remoteConfig: FirebaseRemoteConfig): Boolean {
        return peGroup(remoteConfig) == PeNotificationsGroup.TEST
    }

    private fun withBreaking(tags: Set<String>): Set<String> {
        // Copies the set so the caller's set is left unchanged, then adds Breaking when the
        // preference is on. The posted payload therefore lists Breaking even when updateTags has
        // removed it.
        val breakingTags = HashSet(tags)
        if (preferenceManager.isBreakingNotificationsEnabled()) {
            breakingTags.add(NotificationTag.Breaking.toString())
        }
        return breakingTags
    }

    private fun isPeEnabled(remoteConfig: FirebaseRemoteConfig): Boolean {
        return remoteConfig.getBoolean("android_pe_notifications_enabled")
    }

    private fun shouldUsePe(tags: Set<String>): Boolean {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The checks short-circuit, so the remote config lookups are skipped when notifications
        // are off.
        return preferenceManager.areNotificationsEnabled()
                && isPeEnabled(remoteConfig)
                && isTestGroup(remoteConfig)
                && hasSubscriptionTag(tags)
    }

    fun updateTags(tags: Set<String>): Set<String> {
        val newTags = HashSet(tags)
        // With PE in use, Breaking leaves the returned tags and is kept as a preference instead.
        // For example, {Breaking} becomes an empty set with the preference set to true. Otherwise
        // Breaking is put back whenever the preference is on.
        if (shouldUsePe(tags)) {
            newTags.remove(NotificationTag.Breaking.toString())
            preferenceManager.setBreakingNotificationsEnabled(true)
        } else if (preferenceManager.isBreakingNotificationsEnabled()) {
            newTags.add(NotificationTag.Breaking.toString())
        }
        return newTags
    }

    fun sendSubscriptions(enablePe: Boolean,
                          tags: Set<String>,
                          spnsToken: String?) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val group = peGroup(remoteConfig)

        val peEnabled = isPeEnabled(remoteConfig)
        Log.v(TAG, "PE enabled: " + peEnabled + "; Group: " + group)
        // Nothing is sent when PE is switched off remotely or the group is OFF.
        if (peEnabled && group != PeNotificationsGroup.OFF) {
            val groupName = group.nameForJson()
            // Use disabled group name if PE is disabled
            val groupNameAllowed = if (enablePe && hasSubscriptionTag(tags)) groupName else "$groupName-disabled"

            // The network call runs on its own thread, so the caller returns at once and gets no
            // result.
            val thread = Thread(Runnable {
                val data = PENotificationsSubscriptionData(
                        preferenceManager.getPeProfileId(),
                        spnsToken,
                        withBreaking(tags),
                        groupNameAllowed
                )

                val json = gson.toJson(data)
                val body = json.toRequestBody("application/json".toMediaType())

                // Falls back to a built-in default endpoint when the remote URL is empty.
                val request = Request.Builder()
                        .url(remoteConfig.getString("android_pe_notifications_url")
                                .ifEmpty { "https://subscriptions.example/prod/subscriptions" })
                        .post(body)
                        .build()

                Log.v(TAG, "Sending PE data: group=" + data.group + "; subscriptions=" + data.subscriptions)
                try {
                    // The call is wrapped for Firebase performance tracing, and use closes the
                    // response.
                    FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request)).use { response ->
                        Log.v(TAG, "PE API response: $response")
                    }
                } catch (e: IOException) {
                    // A failed request is reported to analytics and logged, with no retry.
                    analyticsManager.trackAction("application", "warn",
                            "PE subscriptions request failed: $e")
                    Log.e(TAG, Log.getStackTraceString(e))
                }
            })
            thread.start()
        }
    }

    companion object {
        private val TAG = PeNotificationsHelper::class.java.simpleName
        /**
         * These are the section tags whose presence makes hasSubscriptionTag false.
         */
        private val SUBSCRIPTION_TAGS = listOf(
            NotificationTag.Entertainment.toString(),
            NotificationTag.Sports.toString(),
            NotificationTag.Business.toString())
    }
}
