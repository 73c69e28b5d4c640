package fi.lanvivia.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import fi.lanvivia.ads.AdManager
import fi.lanvivia.ads.GarlerenManager
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.UserManager
import fi.lanvivia.preferences.PreferenceManager

/**
 * Consent management: the consent categories the user accepted (stored in PreferenceManager), the
 * consent flags derived from them, and the consent dialog. A category is accepted when its id
 * (spad, sppd, spam, spcx, spma) is in the stored list.
 */
class CmpManager(
    private val context: Context,
    private val preferenceManager: PreferenceManager,
    private val firebaseHelper: FirebaseHelper,
    private val analyticsManager: AnalyticsManager
) {

    interface ConsentCallback {
        /** success is false only when the dialog could not be loaded; Cancel is an answer. */
        fun onResult(success: Boolean)
    }

    private var adManager: AdManager? = null
    private var garlerenManager: GarlerenManager? = null
    private var acceptedCategories: List<String> = emptyList()
    private var shown = false

    /** Ads and personalised advertising. */
    val spadConsent: Boolean get() = acceptedCategories.contains(SPAD)
    /** Processing of personal data. */
    val sppdConsent: Boolean get() = acceptedCategories.contains(SPPD)
    /** Audience measurement. */
    val spamConsent: Boolean get() = acceptedCategories.contains(SPAM)
    /** Customer experience. */
    val spcxConsent: Boolean get() = acceptedCategories.contains(SPCX)
    /** Marketing. */
    val spmaConsent: Boolean get() = acceptedCategories.contains(SPMA)

    /** The consent status that analytics reports: given once the user has answered. */
    val consentStatus: Boolean get() = preferenceManager.hasCmpAcceptedCategories()

    fun setAdComponents(adManager: AdManager, garlerenManager: GarlerenManager) {
        this.adManager = adManager
        this.garlerenManager = garlerenManager
        adManager.setGarlerenManager(garlerenManager)
    }

    /**
     * Takes the accepted categories into use: stores them, starts or refreshes the ad tags when
     * ads are allowed, and updates the consent-dependent analytics.
     */
    fun applyAcceptedCategories(categories: List<String>) {
        acceptedCategories = categories.toList()
        if (preferenceManager.getCmpAcceptedCategories() != acceptedCategories) {
            preferenceManager.setCmpAcceptedCategories(acceptedCategories)
        }
        garlerenManager?.let { garleren ->
            if (spadConsent) {
                garleren.initialize()
            }
            garleren.setLocationEnabled(preferenceManager.isV1LocationEnabled())
        }
        adManager?.refreshAdConfig()
    }

    /** Lets showIfNeeded show the dialog again in this process. */
    fun reset() {
        shown = false
    }

    /** Shows the consent dialog once, when the user has not answered yet. */
    fun showIfNeeded(activity: Activity, rootView: View?, callback: ConsentCallback?, userManager: UserManager?, shouldUpdate: Boolean) {
        if (shown || preferenceManager.hasCmpAcceptedCategories()) {
            return
        }
        shown = true
        showDialog(activity, callback, shouldUpdate)
    }

    /**
     * Shows the consent dialog over the given background layout (the settings screen asks for it
     * to change an earlier answer).
     */
    fun inflateAndShow(activity: Activity, callback: ConsentCallback?, userManager: UserManager?, layoutRes: Int, shouldUpdate: Boolean) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val background = activity.layoutInflater.inflate(layoutRes, root, false)
        root?.addView(background)
        showDialog(activity, object : ConsentCallback {
            override fun onResult(success: Boolean) {
                root?.removeView(background)
                callback?.onResult(success)
            }
        }, shouldUpdate)
    }

    private fun showDialog(activity: Activity, callback: ConsentCallback?, shouldUpdate: Boolean) {
        val all = listOf(SPAD, SPPD, SPAM, SPCX, SPMA)
        val checked = all.map { acceptedCategories.contains(it) || !preferenceManager.hasCmpAcceptedCategories() }.toBooleanArray()
        AlertDialog.Builder(activity)
            .setTitle(CONSENT_TITLE)
            .setMultiChoiceItems(all.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val accepted = all.filterIndexed { index, _ -> checked[index] }
                onAnswer(accepted, shouldUpdate)
                callback?.onResult(true)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.onResult(true) }
            .setCancelable(false)
            .show()
    }

    private fun onAnswer(accepted: List<String>, shouldUpdate: Boolean) {
        applyAcceptedCategories(accepted)
        analyticsManager.updateKruxConsent(spadConsent, 0L)
        analyticsManager.sendFirebaseUserProperties()
        analyticsManager.trackAction("cmp", "consent", accepted.joinToString(","))
        if (shouldUpdate) {
            analyticsManager.updateAudienceAnonymousTracking()
        }
    }

    companion object {
        const val SPAD = "spad"
        const val SPPD = "sppd"
        const val SPAM = "spam"
        const val SPCX = "spcx"
        const val SPMA = "spma"
        private const val CONSENT_TITLE = "Privacy"
    }
}
