package fi.lanvivia.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The custom tab's "copy link" menu item (issue 13). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTabsBroadcastReceiverTest {

    @Test
    public void copyLinkPutsThePageAddressOnTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        new CustomTabsBroadcastReceiver().onReceive(context,
                new Intent().setData(Uri.parse("https://www.newspaper.example/a/2000000000101")));

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.newspaper.example/a/2000000000101",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }
}
