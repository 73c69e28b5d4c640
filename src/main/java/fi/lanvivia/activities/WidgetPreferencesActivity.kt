/*
 * Lets the user pick a page from the section menu for one of two requests: configuring a home
 * screen widget, or the create-shortcut action. Dependencies are injected in onCreate before the
 * widget id and manualUpdate extras are read and the menu is loaded. Menu clicks come back through
 * the MenuClickListener methods, of which only openPage acts. For a widget the chosen page id is
 * stored under the widget id and a redraw broadcast is sent; for a shortcut a result intent that
 * opens SectionActivity by page key is returned. Either way the activity finishes after one
 * choice.
 */
package fi.lanvivia.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View

import fi.lanvivia.LanviViaApplication
import fi.lanvivia.R
import fi.lanvivia.adapters.NavigationMenuAdapter2
import fi.lanvivia.adapters.SubsectionMenuAdapter
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.ImageLoader
import fi.lanvivia.api.MenuLoader
import fi.lanvivia.model.MenuItem
import fi.lanvivia.model.apiresponses.MenuResponse
import fi.lanvivia.preferences.PreferenceManager
import fi.lanvivia.shortcuts.PinnedShortcutCreator
import fi.lanvivia.ui.AnimatedExpandableListView
import fi.lanvivia.utils.CrashlyticsHelper
import fi.lanvivia.utils.FontManager
import fi.lanvivia.utils.UiUtils

import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class WidgetPreferencesActivity : Activity(), NavigationMenuAdapter2.MenuClickListener {

    /**
     * These are set by the injection call in onCreate; reading any of them before that throws.
     */
    lateinit var uiUtils: UiUtils
    lateinit var preferenceManager: PreferenceManager
    lateinit var menuManager: MenuLoader
    lateinit var imageManager: ImageLoader
    lateinit var fontUtils: FontManager
    lateinit var crashlyticsHelper: CrashlyticsHelper
    lateinit var analyticsManager: AnalyticsManager
    /**
     * Stays 0 when the intent has no extras, and becomes AppWidgetManager.INVALID_APPWIDGET_ID
     * when the extras lack a widget id.
     */
    private var appWidgetId: Int = 0
    private var manualUpdate = false
    /**
     * Unsubscribed in onDestroy, so a late menu result is not delivered to a destroyed activity.
     */
    private var subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanviViaApplication.getComponent(this).inject(this)
        setContentView(R.layout.activity_widget_preferences)

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            manualUpdate = extras.getBoolean("manualUpdate", false)
        }

        loadMenu()
    }

    override fun onDestroy() {
        super.onDestroy()

        subscriptions.unsubscribe()
    }

    private fun showMenu(menu: MenuResponse) {
        val expandableListView = findViewById<View>(R.id.pagesExpandableList) as AnimatedExpandableListView
        // The last argument tells the adapter whether this run serves the create-shortcut action.
        expandableListView.setAdapter(SubsectionMenuAdapter(
                this,
                menu.menuItems,
                this,
                expandableListView,
                uiUtils,
                imageManager,
                fontUtils,
                crashlyticsHelper,
                Intent.ACTION_CREATE_SHORTCUT == intent.action
        ))
    }

    private fun loadMenu() {
        val menuSubscription = menuManager.getMenuObservable()
                .subscribe({ this.showMenu(it) }, StackTraceErrorHandler)
        subscriptions.add(menuSubscription)
    }

    /**
     * Only page choices lead anywhere on this screen; the other menu callbacks are ignored.
     */
    override fun openWebItem(item: MenuItem) {}

    override fun openSection(title: String, id: Long, childPage: Int, isGrandChildPage: Boolean, color: Int) {}

    override fun openPage(title: String, pageKey: String, id: Long, childPage: Int, isGrandChildPage: Boolean, color: Int) {
        val intent = intent
        if (Intent.ACTION_CREATE_SHORTCUT == intent.action) {
            createShortcut(title, pageKey)

            analyticsManager.trackAction("PinnedWidget",
                    "SavePikakuvakkeetWidget",
                    title)
        } else {
            // The front page is always stored with the id 1
            preferenceManager.setWidgetSectionTimestamp(appWidgetId, if (pageKey == "etusivu") 1L else id)
            sendWidgetRedraw()
            // With manualUpdate no result is set; otherwise RESULT_OK carries the widget id back
            // to the caller.
            if (!manualUpdate) {
                val result = Intent()
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                setResult(RESULT_OK, result)
            }
        }
        // Both branches close the screen after the first choice.
        finish()
    }

    private fun sendWidgetRedraw() {
        val intent = Intent("fi.lanvivia.widgets.ISWidgetProvider.WIDGET_REDRAW")
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The package restriction keeps the redraw broadcast inside this app.
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    override fun openRateApp() {}

    override fun openSettings() {}

    override fun openFeedback() {}

    override fun openFacsimile() {}

    private fun createShortcut(title: String, pageKey: String) {
        val builder = SectionActivity.Builder(pageKey).setRef("pinned-widget")
        val targetIntent = builder.build(this)
        targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // The current time gives each shortcut's target intent a different action value.
        targetIntent.action = System.currentTimeMillis().toString()
        val shortcutIntent = Intent()
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent)
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, buildShortcutTitle(title))
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, getShortcutIcon(pageKey))

        // The shortcut is only handed back as this activity's result; openPage then finishes.
        setResult(Activity.RESULT_OK, shortcutIntent)
    }

    private fun getShortcutIcon(pageKey: String): Intent.ShortcutIconResource {
        return Intent.ShortcutIconResource.fromContext(this, PinnedShortcutCreator.iconForPage(pageKey))
    }

    private fun buildShortcutTitle(title: String): String {
        // Example: a title not in EXCLUDED_TITLES, such as "Sport", becomes "Sport – IS", while
        // "ISTV" stays as it is.
        return title + if (needsIsSuffix(title)) " – IS" else ""
    }

    private fun needsIsSuffix(title: String): Boolean {
        return !EXCLUDED_TITLES.contains(title)
    }

    private object StackTraceErrorHandler : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    companion object {
        private val EXCLUDED_TITLES = listOf("Taloussanomat", "Me Naiset", "ISTV", "Digitoday", "MyStyle", "Ruokala")
    }
}
