/*
 * Checks the "copy link" menu item of a custom tab. It builds a tab intent through the injected
 * link handler, takes its first menu item, fires that item's pending intent with a page address as
 * the browser would, and expects that address on the clipboard and a confirming toast.
 */
package fi.lanvivia.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.preferences.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The custom tab's "copy link" menu item. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabsBroadcastReceiverTest {

    @Test
    public void copyLinkPutsThePageAddressOnTheClipboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fragment only serves as an injection target so that the application component
        // supplies its linkHandler.
        PreferencesFragment holder = new PreferencesFragment();
        LanviViaApplication.getComponent(context).inject(holder);
        // An address outside the app's own site is resolved into a custom tab intent whose menu
        // items are read below.
        Intent tab = holder.linkHandler.resolveLink(context, "https://elsewhere.example/page", null, false);
        // The copy-link entry is expected first in the menu item list.
        Bundle copyLink = tab.<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);

        // The browser fills in the address of the page it shows, here one the reader went on to.
        ((PendingIntent) copyLink.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT)).send(context, 0,
                new Intent().setData(Uri.parse("https://elsewhere.example/page/next")));
        // Idling the main looper lets the broadcast from the pending intent be delivered and the
        // toast be shown before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the address carried in the fired intent's data, not the one resolved
        // when the tab was built.
        assertEquals("https://elsewhere.example/page/next",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }
}
