/*
 * Holds a profile's notification subscription details; platform and appVersion have fixed string
 * defaults.
 */
package fi.lanvivia.notifications.subscription

data class PENotificationsSubscriptionData(
    val profileId: String,
    val spnsToken: String?,
    val subscriptions: Set<String>,
    val group: String,
    val platform: String = "android",
    val appVersion: String = 10848.toString()
)
