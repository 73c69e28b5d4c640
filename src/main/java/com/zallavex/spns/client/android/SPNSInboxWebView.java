/*
 * Shows the content of an inbox item, preferring a local copy in the app's files directory over
 * loading from the network.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;

public class SPNSInboxWebView extends WebView {

    public SPNSInboxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isCached(SPNSInboxItem item) {
        // An item counts as cached when the files directory has an entry named after its request
        // id, for example "42" for request id 42.
        return Arrays.asList(getContext().fileList()).contains(String.valueOf(item.getRequestId()));
    }

    public void loadItem(SPNSInboxItem item) {
        if (isCached(item)) {
            String path = getContext().getFilesDir() +
                    File.separator +
                    item.getRequestId() +
                    File.separator +
                    "index.html";

            // Cached content opens from <filesDir>/<requestId>/index.html through a file URL. With
            // no cache and no extracted URL, nothing is loaded.
            loadUrl("file://" + path);
        } else {
            if (item.getExtractedUrl() != null) {
                loadUrl(item.getExtractedUrl().toString());
            }
        }
    }

    // The listener is not used.
    public void setSpnsInboxWebViewActionListener(ActionListener listener) {

    }

    public interface ActionListener { }
}
