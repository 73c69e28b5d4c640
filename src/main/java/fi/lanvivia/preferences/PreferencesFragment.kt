/*
 * Shows the app's settings screen from an XML preference resource kept in its own
 * shared-preferences store, and turns clicks and stored-value changes into calls on injected
 * managers. onCreate injects dependencies and binds the store, onActivityCreated looks up the
 * preferences and attaches click handlers, and onResume resyncs the switches from
 * preferenceManager each time the screen comes back. Writes to the store arrive in
 * onSharedPreferenceChanged, which registers the device or refreshes notification tags, updates
 * the image limit, or toggles crash collection. Turning crash reporting off ends in a dialog that
 * either restarts the process or puts the switch back on.
 */
package fi.lanvivia.preferences

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.instantapps.InstantApps
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.jakewharton.processphoenix.ProcessPhoenix

import fi.lanvivia.LanviViaApplication
import fi.lanvivia.R
import fi.lanvivia.activities.NotificationPreferencesActivity
import fi.lanvivia.activities.FenravoWebActivity
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.UserManager
import fi.lanvivia.notifications.NotificationConstants
import fi.lanvivia.notifications.NotificationTagHelper
import fi.lanvivia.notifications.NotificationsManager
import fi.lanvivia.ui.PersonalizedFrontpagePreference
import fi.lanvivia.utils.CmpManager
import fi.lanvivia.utils.CrashlyticsHelper
import fi.lanvivia.utils.DeviceInfo
import fi.lanvivia.utils.LinkHandler
import fi.lanvivia.utils.NetworkUtils
import fi.lanvivia.utils.PermissionHelper

import java.util.Collections

import javax.inject.Inject

class PreferencesFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        private val TAG: String = PreferencesFragment::class.java.simpleName
    }

    /**
     * Filled by the injection call in onCreate; none of the injected fields may be used before
     * that call.
     */
    @Inject
    lateinit var deviceInfo: DeviceInfo

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var linkHandler: LinkHandler

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var notificationsManager: NotificationsManager

    @Inject
    lateinit var networkUtils: NetworkUtils

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var userManager: UserManager

    @Inject
    lateinit var crashlyticsHelper: CrashlyticsHelper

    @Inject
    lateinit var cmpManager: CmpManager

    /**
     * Looked up in onActivityCreated; onResume and onSharedPreferenceChanged read these fields, so
     * they rely on that lookup having run.
     */
    private lateinit var notificationPreference: SwitchPreference
    private lateinit var soundPreference: SwitchPreference
    private lateinit var notificationTagsPreference: Preference
    private lateinit var crashlyticsPreference: SwitchPreference
    private lateinit var locationPreference: SwitchPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before the listener is registered, so every callback can use the injected
        // managers.
        LanviViaApplication.getComponent(activity).inject(this)
        // The store name is set before the XML is loaded so the preferences read and write this
        // named store rather than the default one.
        getPreferenceManager().sharedPreferencesName = "fi.lanvivia.preferences.v3"
        addPreferencesFromResource(R.xml.preferences)
        // Registered here and removed in onDestroy, so the listener stays active for the
        // fragment's whole lifetime, not only while it is visible.
        getPreferenceManager().sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val startView = preferenceScreen.findPreference(getString(R.string.key_start_view)) as ListPreference
        notificationPreference = preferenceScreen.findPreference(getString(R.string.key_notifications_enabled)) as SwitchPreference
        crashlyticsPreference = preferenceScreen.findPreference(getString(R.string.key_crash_reporting_status)) as SwitchPreference
        // Opens the tag picker with request code 0; the tag summary is rebuilt in onResume when
        // this screen shows again.
        notificationTagsPreference = preferenceScreen.findPreference(getString(R.string.key_notification_tags)).apply {
            setOnPreferenceClickListener {
                startActivityForResult(Intent(activity, NotificationPreferencesActivity::class.java), 0)
                true
            }
        }

        soundPreference = preferenceScreen.findPreference(getString(R.string.key_notification_sound_enabled)) as SwitchPreference

        preferenceScreen.findPreference(getString(R.string.key_font_size)).setOnPreferenceClickListener {
            // Lets the calling activity handle the font size setting
            activity.setResult(1)
            // The fragment shows no font setting itself; finishing hands result code 1 back to the
            // caller.
            activity.finish()
            true
        }

        preferenceScreen.findPreference(getString(R.string.key_privacy)).setOnPreferenceClickListener {
            showCmpConsent()
            true
        }

        locationPreference = preferenceScreen.findPreference(getString(R.string.key_location)) as SwitchPreference
        // The initial state comes from preferenceManager rather than from the switch's own stored
        // value, and onResume repeats this sync.
        locationPreference.isChecked = preferenceManager.isV1LocationEnabled()
        // The click listener runs after the switch has toggled, so isChecked already holds the new
        // state.
        locationPreference.setOnPreferenceClickListener {
            setLocationEnabled(locationPreference.isChecked)
            true
        }
        preferenceScreen.findPreference(getString(R.string.key_fenravo_account_targeting)).setOnPreferenceClickListener {
            openAccountTargetingLink()
            true
        }

        (preferenceScreen.findPreference(getString(R.string.key_personalized_frontpage)) as PersonalizedFrontpagePreference).setClickListener(object: PersonalizedFrontpagePreference.SummaryClickListener {
            override fun onSummaryClicked() {
                activity.startActivity(linkHandler.createPersonalizedFrontpageIntent())
            }
        })

        preferenceScreen.findPreference(getString(R.string.key_licenses)).setOnPreferenceClickListener {
            OssLicensesMenuActivity.setActivityTitle(getString(R.string.preferences_licenses_title))
            startActivity(Intent(activity, OssLicensesMenuActivity::class.java))
            true
        }

        // Instant apps lose the whole notifications settings section.
        if (InstantApps.getPackageManagerCompat(activity).isInstantApp) {
            preferenceScreen.removePreference(preferenceScreen.findPreference(getString(R.string.notifications_settings_key)))
        }
    }

    override fun onDestroy() {
        getPreferenceManager().sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reads the stored state back on every resume, so changes made in
        // NotificationPreferencesActivity show up when this screen returns.
        notificationPreference.isChecked = preferenceManager.areNotificationsEnabled()
        updateNotificationTagsSummary()
        setSoundAndTagsEnabled(notificationPreference.isChecked)
        locationPreference.isChecked = preferenceManager.isV1LocationEnabled()
        userManager.fetchUserInfo(true)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Callbacks can arrive while the fragment is detached, when getString and the handlers
        // below would have no activity; such changes are ignored.
        if (activity == null) return

        when (key) {
            getString(R.string.key_notifications_enabled) -> {
                // Switch on calls registerDevice(true); switch off only calls refreshTags. Either
                // way the sound and tag entries follow the switch.
                if (notificationPreference.isChecked) {
                    notificationsManager.registerDevice(true)
                } else {
                    notificationsManager.refreshTags()
                }
                setSoundAndTagsEnabled(notificationPreference.isChecked)
                updateNotificationTagsSummary()
            }

            // The debug connection setting only recalculates the image limit.
            getString(R.string.key_network_connection_debug) -> networkUtils.updateImageLimit()
            getString(R.string.key_crash_reporting_status) -> {
                // Only the off path asks for a restart; turning collection back on takes effect
                // without one.
                if (preferenceManager.isCrashReportingEnabled()) {
                    crashlyticsHelper.setCollectionEnabled(true)
                } else {
                    crashlyticsHelper.setCollectionEnabled(false)
                    showRestartDialog()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setLocationEnabled(enabled: Boolean) {
        // When enabling and requestPermission returns false, the method returns early and tracking
        // stays as it was; disabling never asks for permission. Request code 1 identifies this
        // location request.
        if (enabled && !permissionHelper.requestPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION,
                1
            )
        ) {
            return
        }

        permissionHelper.setTrackingEnabled(enabled)
    }

    /**
     * Sound and tag entries are greyed out whenever notifications are off.
     */
    private fun setSoundAndTagsEnabled(enabled: Boolean) {
        soundPreference.isEnabled = enabled
        notificationTagsPreference.isEnabled = enabled
    }

    private fun showCmpConsent() {
        // Retry calls showCmpConsent again, so the consent flow can repeat for as long as the user
        // keeps retrying; Abort only cancels the dialog.
        fun showCmpErrorDialog() {
            val alertDialog: AlertDialog = AlertDialog.Builder(activity).create()
            alertDialog.setTitle(activity.getString(R.string.error_cmp_title))
            alertDialog.setMessage(activity.getString(R.string.error_cmp_desc))
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.retry)
            ) { _, _ -> showCmpConsent() }

            alertDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_abort),
                PreferencesFragment.CancelClickListener
            )
            alertDialog.show()
        }

        // The error dialog appears only on failure and only while the fragment still has an
        // activity, because the dialog is built on that activity.
        cmpManager.inflateAndShow(activity, object : CmpManager.ConsentCallback {
            override fun onResult(success: Boolean) {
                if (!success && activity != null) {
                    showCmpErrorDialog()
                }
            }
        }, userManager, R.layout.view_cmp_background, shouldUpdate = true)
    }

    private fun openAccountTargetingLink() {
        val url = linkHandler.targetingUrl
        // Logged-in users open the targeting page in FenravoWebActivity. Everyone else gets the
        // plain URL intent from linkHandler.
        if (userManager.isLoggedIn) {
            activity.startActivity(FenravoWebActivity.createIntent(activity, url))
        } else {
            activity.startActivity(linkHandler.createUrlIntent(url))
        }
    }

    private fun updateNotificationTagsSummary() {
        try {
            // Copied into a new list so the additions and removals below do not touch the
            // manager's tags. Example: tags [A, NewFacsimile] with breaking enabled become [A,
            // Breaking] before sorting by tagOrder.
            val tags = ArrayList(notificationsManager.getSpns().tags)

            if (preferenceManager.isBreakingNotificationsEnabled()) {
                // The contains check keeps Breaking from appearing twice when it is already a
                // subscribed tag.
                if (!tags.contains(NotificationConstants.NotificationTag.Breaking.toString())) {
                    tags.add(NotificationConstants.NotificationTag.Breaking.toString())
                }
            }

            tags.remove("NewFacsimile")
            Collections.sort(tags, NotificationConstants.tagOrder)
            notificationTagsPreference.summary = formatTagLabels(tags)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update notification tags summary", e)
        }
    }

    private fun formatTagLabels(tags: List<String>): String {
        // Each tag becomes its localized title, and the titles are joined with commas, so two tags
        // give "Title1, Title2".
        val parts = ArrayList<String>(tags.size)

        for (tag in tags) {
            parts.add(NotificationTagHelper.getTagTitle(resources, tag))
        }

        return parts.joinToString(", ")
    }

    private fun showRestartDialog() {
        // The dialog cannot be cancelled, so the user must pick one. Continue clears the
        // scheduled-restart flag and restarts the process at once. Abort sets the flag and
        // switches crash reporting back on.
        val dialogBuilder = AlertDialog.Builder(activity)
            .apply {
                setTitle(R.string.restart_device)
                setPositiveButton(R.string.btn_continue, DialogInterface.OnClickListener { _, _ ->
                    preferenceManager.startRestartScheduledOnNextStart = false
                    ProcessPhoenix.triggerRebirth(activity)
                })
                setNegativeButton(R.string.btn_abort, DialogInterface.OnClickListener { _, _ ->
                    preferenceManager.startRestartScheduledOnNextStart = true
                    // When the switch's value changes it is written to the store, which reaches
                    // onSharedPreferenceChanged again, this time on the enabled path.
                    crashlyticsPreference.isChecked = true
                })
                setCancelable(false)
            }.create()

        dialogBuilder.show()
    }

    /**
     * Shared negative-button handler that only cancels the dialog it belongs to.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }
}
