/*
 * Drives in-app updates through the Play update service, based on version thresholds held in
 * remote config. checkForUpdate compares those thresholds with this build and picks an immediate
 * or flexible scenario. startUpdate registers an install-state listener, then queries update info
 * and launches the update flow. resumeImmediateUpdate relies on promptShown and on the stored
 * update type to either complete a flexible update or relaunch an immediate one already under way.
 */
package fi.lanvivia.utils

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.preferences.PreferenceManager

class UpdateManager @JvmOverloads constructor(context: Context, private val preferenceManager: PreferenceManager,
                    private val analyticsManager: AnalyticsManager,
                    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)) {

    private val tag = UpdateManager::class.java.simpleName
    /**
     * Holds the listener from the latest startUpdate call; each call overwrites it.
     */
    private var installStateListener: InstallStateUpdatedListener? = null
    /**
     * Set once a flow launches in this instance, and makes resumeImmediateUpdate do nothing
     * afterwards.
     */
    private var promptShown = false

    /**
     * Maps each scenario to its Play update type; the two flexible scenarios differ only in their
     * analytics label.
     */
    private enum class UpdateScenario(private val type: Int) {
        IMMEDIATE(AppUpdateType.IMMEDIATE),
        FLEXIBLE_BELOW_RECOMMENDED(AppUpdateType.FLEXIBLE),
        FLEXIBLE_BELOW_LATEST(AppUpdateType.FLEXIBLE);

        fun getType(): Int = type
    }

    /**
     * Receives flexible update progress; immediate updates invoke neither callback.
     */
    interface UpdateListener {

        fun onUpdatePending()
        fun onUpdateDownloaded(updateManager: UpdateManager)
    }

    private fun sendAnalyticsEvent(action: String, label: String) {
        analyticsManager.trackAction("application", action, label)
    }

    private fun startUpdate(scenario: UpdateScenario, updateListener: UpdateListener,
                            activity: Activity, requestCode: Int, minimumUpdateVersion: Int? = null) {

        val updateType = scenario.getType()

        // These flags keep each callback to at most one call per startUpdate, even if the same
        // state is reported again.
        var updatePendingReported = false
        var updateDownloadedReported = false

        // This replaces any earlier listener reference. Each listener unregisters itself
        // on FAILED or INSTALLED.
        lateinit var listener: InstallStateUpdatedListener
        // lateinit lets the lambda refer to itself, so it can unregister itself on FAILED or
        // INSTALLED.
        listener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.FAILED) {
                sendAnalyticsEvent("app update failed", "${scenario.name}")
                appUpdateManager.unregisterListener(listener)

            } else if (state.installStatus() == InstallStatus.PENDING) {
                if (!updatePendingReported) {
                    updatePendingReported = true

                    sendAnalyticsEvent("app update started", "${scenario.name}")
                    if (updateType == AppUpdateType.FLEXIBLE) {
                        updateListener.onUpdatePending()
                    }
                }
            } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                if (updateType == AppUpdateType.FLEXIBLE && !updateDownloadedReported) {
                    updateListener.onUpdateDownloaded(this)
                    updateDownloadedReported = true
                }
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                appUpdateManager.unregisterListener(listener)
            }
        }
        installStateListener = listener

        appUpdateManager.registerListener(listener)

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // The listener is registered before this query, so it is already in place when the flow
        // starts.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(updateType)) {

                try {
                    // Recorded before the launch, so a later resume in this instance is skipped
                    // and the stored type tells a later session whether to complete a flexible
                    // update.
                    promptShown = true
                    preferenceManager.setLastUpdateType(updateType)

                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, updateType, activity, requestCode)

                    sendAnalyticsEvent("app update prompt shown", "${scenario.name}")

                    if (minimumUpdateVersion != null) {
                        // Stops FLEXIBLE_BELOW_LATEST from prompting again for this version. For
                        // example, once 10900 is stored, checkForUpdate prompts again only when
                        // the latest version exceeds 10900.
                        preferenceManager.setLastDismissedUpdate(minimumUpdateVersion)
                    }

                    if (updateType == AppUpdateType.IMMEDIATE) {
                        activity.finish()
                    }
                } catch (ex: IntentSender.SendIntentException) {
                    // continuing without system update dialog
                    Log.e(tag, Log.getStackTraceString(ex))
                    sendAnalyticsEvent("app update failed", "starting update (${scenario.name}) failed: $ex")
                    // No flow started, so the listener is removed here.
                    appUpdateManager.unregisterListener(listener)
                }
            } else if (appUpdateInfo.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // The listener stays registered only while a developer-triggered update is in
                // progress; an unavailable update or a disallowed type removes it.
                appUpdateManager.unregisterListener(listener)
            }
        }
    }

    fun resumeImmediateUpdate(activity: Activity, requestCode: Int) {
        if (promptShown) {
            // update prompt already shown
            return
        }

        // A stored FLEXIBLE type calls completeUpdate to install what was downloaded. Otherwise
        // only an immediate update already in progress is relaunched.
        if (preferenceManager.getLastUpdateType() == AppUpdateType.FLEXIBLE) {
            appUpdateManager.completeUpdate()
        } else {
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo, AppUpdateType.IMMEDIATE, activity,
                            requestCode)
                    } catch (ex: IntentSender.SendIntentException) {
                        // continuing without system update dialog
                        Log.e(tag, Log.getStackTraceString(ex))
                        sendAnalyticsEvent("app update failed", "resuming immediate update failed: $ex")
                    }
                }
            }
        }
    }

    fun checkForUpdate(listener: UpdateListener, activity: Activity, requestCode: Int) {
        try {
            // Reads only the activated values; a missing key reads as 0, which never exceeds the
            // build code, so no update starts.
            val config = FirebaseRemoteConfig.getInstance()

            val androidVersionMinimum = config.getLong("android_version_minimum")
            val androidVersionRecommended = config.getLong("android_version_recommended")
            val androidVersionLatest = config.getLong("android_version_latest")
            // version code of this build
            val buildVersionCode = 10848

            // Tiers are checked from strictest down. For example, with minimum 10800, recommended
            // 10900 and latest 11000, build 10848 gets FLEXIBLE_BELOW_RECOMMENDED. Only the latest
            // tier honours a dismissed version.
            if (androidVersionMinimum > buildVersionCode) {
                startUpdate(UpdateScenario.IMMEDIATE, listener, activity, requestCode)

            }  else if (androidVersionRecommended > buildVersionCode) {
                startUpdate(UpdateScenario.FLEXIBLE_BELOW_RECOMMENDED, listener, activity, requestCode)

            } else if (androidVersionLatest > buildVersionCode &&
                preferenceManager.getLastDismissedUpdate() < androidVersionLatest) {
                startUpdate(UpdateScenario.FLEXIBLE_BELOW_LATEST, listener, activity, requestCode,
                    androidVersionLatest.toInt())
            }

        } catch (ex: Exception) {
            // Any failure, including the config read, is logged and reported to analytics instead
            // of thrown.
            Log.e(tag, Log.getStackTraceString(ex))
            sendAnalyticsEvent("app update failed", "version check / update failed: $ex")
        }
    }

    fun release() {
        // Asks the service to install a flexible update that has finished downloading.
        appUpdateManager.completeUpdate()
    }
}
