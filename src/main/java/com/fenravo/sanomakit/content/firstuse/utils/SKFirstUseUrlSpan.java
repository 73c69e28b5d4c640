/*
 * A link span for first-use text that routes each tap by URL scheme instead of always using
 * URLSpan's default. A URL with the app's configured settings scheme becomes a settings intent
 * whose action is the URL host. http-style links open in the internal web view through a minimal
 * SKButton, and any other scheme falls back to URLSpan handling. Two flags let callers turn taps
 * off and hide the underline.
 */
package com.fenravo.sanomakit.content.firstuse.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenravo.sanomakit.content.firstuse.FirstUseStringResources;
import com.fenravo.sanomakit.content.firstuse.model.SKButton;
import com.fenravo.sanomakit.content.firstuse.screen.SKFirstUseInternalWebView;

public class SKFirstUseUrlSpan extends URLSpan {
    /**
     * mEnabled starts true, and taps are ignored when it is false; mNoUnderline starts false, so
     * links are underlined by default.
     */
    public boolean mEnabled = true, mNoUnderline;
    /**
     * Used to start the activity; the widget's own context is used to read resources and the
     * package name.
     */
    public Context mContext;
    public SKFirstUseUrlSpan(Context context, String url) {
        super(url);
        mContext = context;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
    public void setNoUnderline(boolean noLine) {
        mNoUnderline = noLine;
    }
    @Override
    public void onClick(View widget) {
        if(!TextUtils.isEmpty(getURL()) && mEnabled) {
            Intent intent = null;
            Uri uri = Uri.parse(getURL());
            // The scheme comes from a string resource and is compared exactly, so a URI whose
            // scheme differs in letter case takes the other branches.
            String scheme = widget.getContext().getString(FirstUseStringResources.settings_scheme);
            if(scheme.equals(uri.getScheme())) {
                String action = uri.getHost();
                // The ads privacy action is sent explicitly to the com.google.android.gms package
                // with the default category. Every other action gets package:<this app> data, so
                // the target screen is scoped to this application.
                if("com.google.android.gms.settings.ADS_PRIVACY".equals(action)) {
                    intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                    intent.setPackage("com.google.android.gms");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                } else {
                    intent = new Intent(action);
                    Uri packageUri = Uri.fromParts("package", widget.getContext().getPackageName(), null);
                    intent.setData(packageUri);
                }
            } else if(uri.getScheme() != null && uri.getScheme().startsWith("http")) {
                SKButton button = new SKButton();
                button.setUrl(uri.toString());
                // Only the URL is set on the new SKButton, and that button is passed to the web
                // view screen's intent factory.
                intent = SKFirstUseInternalWebView.createIntent(widget.getContext(), button);
            } else {
                // Returns here so the startActivity below is never reached with a null intent.
                super.onClick(widget);
                return;
            }

            // When no activity handles the intent, ActivityNotFoundException is caught and the tap
            // has no visible effect.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // URLSpan already applies the link color and underline; this line then sets the underline
        // from the flag.
        ds.setUnderlineText(!mNoUnderline);
    }
}
