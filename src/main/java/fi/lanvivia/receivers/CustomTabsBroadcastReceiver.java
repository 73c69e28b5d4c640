/*
 * Copies the data URI string of the received intent to the clipboard as a plain-text clip labelled
 * "URL", showing a short toast before the clipboard is set.
 */
package fi.lanvivia.receivers;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import fi.lanvivia.R;

public class CustomTabsBroadcastReceiver extends BroadcastReceiver {

    private void copyUrlToClipboard(String urlString, Context context) {
        Toast.makeText(context, context.getString(R.string.url_copied), Toast.LENGTH_SHORT).show();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("URL", urlString);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getDataString returns null when the intent carries no data URI, and that null is passed
        // on as the clip text.
        copyUrlToClipboard(intent.getDataString(), context);
    }
}
