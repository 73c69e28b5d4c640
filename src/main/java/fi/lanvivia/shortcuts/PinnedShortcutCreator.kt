/*
 * Builds a launcher shortcut that opens a section page and asks the system to pin it.
 * requestPinnedShortcut does nothing below API 26 or when the launcher cannot pin. Otherwise it
 * combines a unique id, the section title, an activity intent from createSectionIntent and an icon
 * chosen from the section hierarchy. The companion's icon lookup is also exposed for a single key,
 * and createPinnedIntent supplies the broadcast the system sends once pinning succeeds.
 */
package fi.lanvivia.shortcuts

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import fi.lanvivia.R
import fi.lanvivia.activities.SectionActivity
import fi.lanvivia.model.Page
import fi.lanvivia.receivers.PinnedShortcutBroadcastReceiver

/**
 * Generates a pinnable shortcut (app launcher icon pointing to a section page).
 */
class PinnedShortcutCreator(private val context: Context) {
    /** Generates and pins a shortcut for the given [section]. */
    @TargetApi(Build.VERSION_CODES.O)
    fun requestPinnedShortcut(
        section: Page
    ) {
        // API 26+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Pinning through ShortcutManager is unavailable below API 26, so the request is
            // dropped without feedback.
            return
        }

        // getSystemService may return null, hence the nullable type and the check below.
        val shortcutManager: ShortcutManager? = context.getSystemService(ShortcutManager::class.java)
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported) {
            // The timestamp makes each id unique. Pinning a section twice gives two shortcuts,
            // e.g. section 12 at time 1000 gives "fi.lanvivia:12.1000".
            val shortcutInfo = ShortcutInfo.Builder(context, buildShortcutId(section.id, System.currentTimeMillis()))
                    .setShortLabel(section.title as CharSequence)
                    .setLongLabel("IS app pinned shortcut")
                    .setIntent(createSectionIntent(section.key))
                    .setIcon(createIcon(section))
                    .build()

            shortcutManager.requestPinShortcut(shortcutInfo, createPinnedIntent(section.key).intentSender)
        }
    }

    private fun createIcon(section: Page): Icon {
        return Icon.createWithResource(
                context,
                iconForSections(
                        section.sectionHierarchy.toSet()
                )
        )
    }

    /** Builds the shortcut ID from the section ID and a timestamp. */
    private fun buildShortcutId(siteId: Long, randomComponent: Long) =
        "fi.lanvivia:$siteId.$randomComponent"

    /**
     * Resolves the backing resource of an icon depending on the
     * section keys of a section page.
     */
    companion object {
        /**
         * Lets callers outside this class pick the icon for one page key, using the same priority
         * order as shortcuts.
         */
        fun iconForPage(pageKey: String): Int {
            return iconForSections(setOf(pageKey))
        }

        private fun iconForSections(sectionKeys: Set<String>): Int {
            // The first matching key in this order wins, so a hierarchy holding both "urheilu" and
            // "istv" gets the urheilu icon; keys not listed fall back to the default icon.
            return when {
                sectionKeys.contains("mystyle") -> R.drawable.ic_shortcut_mystyle
                sectionKeys.contains("urheilu") -> R.drawable.ic_shortcut_urheilu
                sectionKeys.contains("digitoday") -> R.drawable.ic_shortcut_digitoday
                sectionKeys.contains("ruokala") -> R.drawable.ic_shortcut_ruokala
                sectionKeys.contains("istv") -> R.drawable.ic_shortcut_istv
                sectionKeys.contains("taloussanomat") -> R.drawable.ic_shortcut_taloussanomat
                sectionKeys.contains("menaiset") -> R.drawable.ic_shortcut_menaiset
                sectionKeys.contains("tuoreimmat") -> R.drawable.ic_shortcut_recent
                sectionKeys.contains("luetuimmat") -> R.drawable.ic_shortcut_popular
                else -> R.drawable.ic_shortcut_default
            }
        }
    }

    private fun createSectionIntent(sectionKey: String) =
            SectionActivity.Builder(sectionKey)
                .apply { setRef("pinned-shortcut") }
                .build(context)
                .apply {
                    action = Intent.ACTION_VIEW
                    // Assigning flags replaces any flags the builder set, and CLEAR_TASK with
                    // NEW_TASK starts the section in a fresh task.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    // This overwrites ACTION_VIEW with a timestamp, so each shortcut intent
                    // carries a different action.
                    action = System.currentTimeMillis().toString()
                }


    private fun createPinnedIntent(sectionKey: String): PendingIntent {
        val intent = Intent(context, PinnedShortcutBroadcastReceiver::class.java).apply {
            putExtra("extra_section_key", sectionKey)
        }
        // Request code 14 with FLAG_UPDATE_CURRENT gives every section the same PendingIntent, and
        // each call replaces its extras with the latest section key.
        return PendingIntent.getBroadcast(context,14,intent,PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
