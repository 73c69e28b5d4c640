/*
 * Shows the user's unread notifications in a list, with a count line above it, and opens the
 * matching article when a row is tapped. An activity hands itself in through attach; the view
 * lookups and list setup then run once per binding, and the adapter is rebuilt from the preference
 * store on every attach. Instant apps get an install prompt instead of the list. isViewBound
 * guards refresh, updateData and onConfigurationChanged, and detach clears it so the next attach
 * binds views again.
 */
package fi.lanvivia.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.instantapps.InstantApps
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import fi.lanvivia.LanviViaApplication
import fi.lanvivia.R
import fi.lanvivia.activities.ArticleActivity
import fi.lanvivia.activities.ArticleTabletActivity
import fi.lanvivia.activities.BaseActivity
import fi.lanvivia.api.ImageLoader
import fi.lanvivia.model.NotificationItem
import fi.lanvivia.preferences.PreferenceManager
import fi.lanvivia.utils.DeviceInfo
import fi.lanvivia.utils.FontManager
import fi.lanvivia.utils.HtmlUtils
import fi.lanvivia.utils.ScreenshotCapture
import fi.lanvivia.utils.UiUtils

class NotificationsScreen(
    private val preferenceManager: PreferenceManager,
    private val uiUtils: UiUtils,
    private val fontUtils: FontManager,
    private val imageManager: ImageLoader,
    private val deviceInfo: DeviceInfo,
    private val screenshotHelper: ScreenshotCapture
) {
    private var activity: BaseActivity? = null
    private lateinit var listViewNotifications: ListView
    private lateinit var textViewNotifications: TextView
    private var adapter: NotificationsAdapter? = null
    /**
     * Set only by setupViews and cleared by detach, so the lateinit views are only touched while
     * this is true.
     */
    private var isViewBound = false


    private fun setupViews(activity: Activity) {
        textViewNotifications = activity.findViewById<TextView>(R.id.text_view_notifications_amount)!!
        listViewNotifications = activity.findViewById<ListView>(R.id.list_view_notifications)!!

        // Reads the theme's action bar height. getDimensionPixelSize(0, 0) yields 0 when the theme
        // defines none, and the typed array must be recycled after use.
        val styledAttributes = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val height = styledAttributes.getDimensionPixelSize(0, 0)
        styledAttributes.recycle()

        // Bottom padding is the bottom navigation height plus the action bar height, so the last
        // rows can scroll clear of both bars.
        listViewNotifications.setPadding(
            listViewNotifications.paddingLeft,
            listViewNotifications.paddingTop,
            listViewNotifications.paddingRight,
            activity.resources.getDimensionPixelSize(R.dimen.bbn_bottom_navigation_height) + height
        )

        // The tapped item is marked read only in memory. The clicked row's title is grayed
        // directly, without asking the adapter to redraw.
        listViewNotifications.setOnItemClickListener { _, itemView, position, _ ->
            val notification = listViewNotifications.adapter.getItem(position) as NotificationItem
            notification.isRead = true
            startArticleActivity(activity, notification)
            val title = itemView.findViewById<View>(R.id.text_view_title) as TextView
            title.setTextColor(ContextCompat.getColor(activity, R.color.gray))
        }

        isViewBound = true
    }

    private fun setupAdapter(context: Context) {
        // The unread list is read before everything is marked seen, so the screen still shows the
        // items that were new on arrival.
        val notifications = preferenceManager.getUnreadNotificationList().toMutableList()
        preferenceManager.markAllNotificationsSeen()

        // The count comes from the unsorted copy; sorting changes only the order, not the size.
        updateIndicator(notifications.size)
        // Newest first: the stored items come in no order.
        notifications.sort()
        adapter = NotificationsAdapter(context, notifications, uiUtils, imageManager, fontUtils)
        listViewNotifications.adapter = adapter
    }

    private fun updateIndicator(notificationCount: Int) {
        // Does nothing after detach, because activity is null then.
        activity?.also {
            // Any count below 1 uses the zero text. Exactly 1 uses the singular HTML string. For
            // example, 3 is formatted into the plural HTML string.
            val indicatorText = when {
                notificationCount < 1 -> it.getString(R.string.notifications_indicator_zero)
                notificationCount == 1 -> HtmlUtils.fromHtml(it.getString(R.string.notifications_indicator_singular))
                else -> HtmlUtils.fromHtml(String.format(it.getString(R.string.notifications_indicator_plural), notificationCount))
            }
            textViewNotifications.text = indicatorText
        }
    }

    private fun showInstallPrompt(activity: BaseActivity) {
        // Hides the normal content and adds the prompt as a full-size child of the same root.
        val rootView = activity.findViewById<LinearLayout>(R.id.notifications_view_root)!!
        rootView.findViewById<View>(R.id.content)!!.visibility = View.GONE
        val title = activity.getString(R.string.title_install_notifications)
        val description = activity.getString(R.string.description_install_notifications)
        val imageUrl = FirebaseRemoteConfig.getInstance().getString("instant_app_notifications_image")
        val siteUrl = activity.getString(R.string.site_url)
        val source = activity.getString(R.string.install_prompt_source_notifications)

        val promptView = uiUtils.inflateInstallAppView(activity, title, description, imageUrl, siteUrl, source)
        // Adds twice the bottom navigation height to the prompt's own bottom padding.
        promptView.setPadding(
            promptView.paddingLeft, promptView.paddingTop, promptView.paddingRight,
            promptView.paddingBottom + activity.resources.getDimensionPixelSize(R.dimen.bbn_bottom_navigation_height) * 2
        )
        rootView.addView(promptView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    private fun startArticleActivity(context: Context?, notification: NotificationItem?) {
        val activity = activity
        // Returns silently when the screen has been detached, because the stored activity is
        // needed for the screenshot step.
        if (context == null || notification == null || activity == null) return

        // Phones get ArticleActivity; every other device gets the tablet variant.
        val cls = if (deviceInfo.isPhone) ArticleActivity::class.java else ArticleTabletActivity::class.java
        val intent = Intent(context, cls)
        intent.putExtra("articleId", notification.articleId)
        intent.putExtra("notificationId", notification.notificationId)
        intent.putExtra("ref", "notif")
        // Every launch from this screen carries the same fixed ref and pageId extras.
        intent.putExtra("pageId", "-1")
        // The equality check means the screen is captured only on API level 26 itself, not on
        // later releases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenshotHelper.captureScreen(activity, activity.currentWebView)
        }
        // Starts from the passed context, while the screenshot uses the stored activity.
        context.startActivity(intent)
    }


    /**
     * After this, updateIndicator and startArticleActivity do nothing, and the next attach runs
     * setupViews again.
     */
    fun detach() {
        activity = null
        isViewBound = false
    }

    fun refresh() {
        if (!isViewBound) return

        // Adds every currently unread item to the existing adapter without rebuilding it; the
        // indicator shows the fresh count.
        val unreadNotifications = preferenceManager.getUnreadNotificationList()
        updateIndicator(unreadNotifications.size)
        if (unreadNotifications.isNotEmpty()) {
            unreadNotifications.forEach { adapter?.addNotification(it) }
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        if (!isViewBound) return
        // Setting the same adapter again makes the ListView recreate its rows for the new
        // configuration.
        listViewNotifications.adapter = adapter
    }

    /**
     * Refreshes only the indicator. Items are marked seen only when the caller asks for it.
     */
    fun updateData(markAllRead: Boolean) {
        if (!isViewBound) return

        updateIndicator(preferenceManager.getUnreadNotificationList().size)
        if (markAllRead) {
            preferenceManager.markAllNotificationsSeen()
        }
    }

    /**
     * Attach the view to a new activity.
     */
    fun attach(activity: BaseActivity) {
        this.activity = activity
        LanviViaApplication.getComponent(activity).inject(this)
        // Instant apps never bind the list views, so isViewBound stays false and the guarded
        // methods do nothing.
        if (InstantApps.getPackageManagerCompat(activity).isInstantApp()) {
            showInstallPrompt(activity)
        } else {
            if (!isViewBound) {
                setupViews(activity)
            }
            setupAdapter(activity)
        }
    }
}
