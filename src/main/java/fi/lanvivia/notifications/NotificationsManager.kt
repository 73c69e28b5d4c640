/*
 * Wraps the SPNS push client: it builds the client configuration, registers the device and keeps
 * the registration tags in step with the user preferences, and it reports subscriptions through
 * PeNotificationsHelper. spns is lateinit, so initialize must run before the other members use it;
 * getInitializedSpns runs initialize lazily. The NewFacsimile tag follows the automatic facsimile
 * download preference alongside the topic tags. Constructing an instance records it as the object
 * that getInstance returns. Most methods catch and print any exception rather than propagate it.
 */
package fi.lanvivia.notifications

import android.content.Context
import com.zallavex.spns.client.android.PushSettingsEditor
import com.zallavex.spns.client.android.SPNS
import com.zallavex.spns.client.android.SPNSConfiguration
import fi.lanvivia.preferences.PreferenceManager

class NotificationsManager(
    private val preferenceManager: PreferenceManager,
    private val peHelper: PeNotificationsHelper
) {
    private lateinit var spns: SPNS
    /**
     * Set only when initialize finishes without an exception, so a failed initialize is tried
     * again on the next getInitializedSpns call.
     */
    private var isInitialized: Boolean = false

    private fun createConfiguration(): SPNSConfiguration {
        val configuration = SPNSConfiguration()
        configuration.isDebug = false
        configuration.gcmSender = "YOUR_GCM_SENDER_ID"
        configuration.spnsSecret = getApiKey()
        return configuration
    }

    private fun getApiKey(): String {
        return "YOUR_SPNS_SECRET"
    }

    private fun updateTags(editor: PushSettingsEditor) {
        try {
            var tags: MutableSet<String> = spns.tags
            // Subscribe to breaking news by default when no topics are chosen
            if (tags.isEmpty()) {
                tags = HashSet()
                tags.add(NotificationConstants.NotificationTag.SuperBreaking.toString())
                tags.add(NotificationConstants.NotificationTag.Breaking.toString())
            } else if (tags.size == 1 && tags.contains("NewFacsimile")) {
                tags.add(NotificationConstants.NotificationTag.SuperBreaking.toString())
                tags.add(NotificationConstants.NotificationTag.Breaking.toString())
            }
            // The editor receives the set as transformed by the helper, while sendSubscriptions is
            // given the set before that transformation.
            editor.setTags(peHelper.updateTags(tags))
            val subscribed = this.preferenceManager.areNotificationsEnabled()
            this.peHelper.sendSubscriptions(subscribed, tags, spns.registrationId)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With automatic download on, the registration tags are replaced by NewFacsimile alone;
     * otherwise push is disabled. Either way, the resulting tags are reported as not subscribed.
     */
    fun refreshTags() {
        try {
            if (this.preferenceManager.isFacsimileAutomaticDownload()) {
                val editor = spns.editRegistration()
                val tags: MutableSet<String> = HashSet<String>()
                tags.add("NewFacsimile")
                editor.setTags(tags)
                editor.apply()
            } else {
                val editor = spns.editRegistration()
                editor.disablePush()
                editor.apply()
            }
            val tags: Set<String> = spns.tags
            this.peHelper.sendSubscriptions(false, tags, spns.registrationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Enables push and, when asked, recomputes the topic tags on the same editor, then applies
     * once before pinging.
     */
    fun registerDevice(includeTags: Boolean) {
        try {
            spns.disableQuietTime()
            val editor = spns.editRegistration()
            editor.enablePush()
            if (includeTags) {
                updateTags(editor)
            }
            editor.apply()
            spns.ping()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Throws UninitializedPropertyAccessException if initialize has not yet assigned spns.
     */
    fun getSpns(): SPNS {
        return spns
    }


    fun getInitializedSpns(context: Context): SPNS {
        if (!isInitialized) {
            initialize(context)
        }
        return spns
    }

    fun initialize(context: Context) {
        try {
            this.spns = SPNS.getInstance(context, createConfiguration())
            this.spns.setNotificationBuilder(NotificationBuilderSelector::class.java)
            val subscribed = this.preferenceManager.areNotificationsEnabled()
            // Registers when either topic notifications or facsimile download is on, but includes
            // topic tags only for the former.
            if (subscribed || this.preferenceManager.isFacsimileAutomaticDownload()) {
                registerDevice(subscribed)
            }
            this.isInitialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Enabling adds NewFacsimile to the current tags when push is already on; otherwise it
     * replaces the tag set with NewFacsimile alone and registers without topic tags. Disabling
     * removes the tag, and if none remain, falls back to refreshTags.
     */
    fun setPushEnabled(enabled: Boolean) {
        try {
            if (enabled) {
                if (spns.isPushEnabled) {
                    val editor = spns.editRegistration()
                    editor.addTag("NewFacsimile")
                    editor.apply()
                } else {
                    val editor = spns.editRegistration()
                    val tags: MutableSet<String> = HashSet()
                    tags.add("NewFacsimile")
                    editor.setTags(tags)
                    editor.apply()
                    registerDevice(false)
                }
            } else {
                val editor = spns.editRegistration()
                editor.removeTag("NewFacsimile")
                editor.apply()
                val tags = this.spns.tags
                if (tags.isEmpty()) {
                    refreshTags()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setTags(tags: MutableSet<String>) {
        try {
            val editor = spns.editRegistration()
            if (this.preferenceManager.isFacsimileAutomaticDownload()) {
                // This mutates the caller's set, so the reported subscriptions also include
                // NewFacsimile.
                tags.add("NewFacsimile")
            }
            editor.setTags(peHelper.updateTags(tags))
            val subscribed = this.preferenceManager.areNotificationsEnabled()
            this.peHelper.sendSubscriptions(subscribed, tags, spns.registrationId)
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        private val TAG = NotificationsManager::class.java.simpleName

        /**
         * Holds the most recently constructed instance; getInstance throws IllegalStateException
         * through checkNotNull until one exists.
         */
        private var instance: NotificationsManager? = null

        @JvmStatic
        fun getInstance(): NotificationsManager {
            return checkNotNull(instance)
        }
    }

    init {
        instance = this
    }
}
