/*
 * Shows a single inbox item in either a banner-sized or a full-screen dialog layout. onCreate
 * reads the item from the launching Intent's extras and finishes at once when the key is absent.
 * It then sizes the root layout by the item's format, fills either the web view (zip URL present)
 * or the title and message views, and passes the item to DefaultInboxManager.updateItemState.
 * onDestroy tears down the web view.
 */
package com.zallavex.spns.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

public class SPNSInboxMessageActivity extends AppCompatActivity {

    private SPNSInboxItem inboxItem;

    private void populateViews() {
        if (inboxItem.hasZipUrl()) {
            SPNSInboxWebView webView = findViewById(R.id.message_view);

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.loadItem(inboxItem);
            }
        } else {
            final AppCompatTextView titleT = findViewById(R.id.title);

            if (titleT != null) {
                // Title and text are rendered as HTML; an empty or null string becomes empty text
                // instead of being passed to Html.fromHtml.
                titleT.setText(
                    !TextUtils.isEmpty(inboxItem.getTitle())
                    ? Html.fromHtml(inboxItem.getTitle())
                    : ""
                );

                titleT.setVisibility(View.VISIBLE);
            }

            final AppCompatTextView messageT = findViewById(R.id.message);

            if (messageT != null) {
                messageT.setText(
                    !TextUtils.isEmpty(inboxItem.getText())
                    ? Html.fromHtml(inboxItem.getText())
                    : ""
                );

                // This lets long message text scroll inside the fixed-height view.
                messageT.setMovementMethod(new ScrollingMovementMethod());
                messageT.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        final Intent launchIntent = getIntent();

        // A missing Intent, missing extras or missing item key ends the activity before any layout
        // is set.
        if(launchIntent == null ||
           launchIntent.getExtras() == null ||
           !launchIntent.getExtras().containsKey("com.zallavex.spns.client.android.spnsInboxItem")) {
            // super.onCreate must still be called before finish, because every onCreate override
            // has to call through to the framework.
            super.onCreate(savedInstanceState);
            finish();

            return;

        }

        inboxItem = (SPNSInboxItem) launchIntent.getExtras().getSerializable("com.zallavex.spns.client.android.spnsInboxItem");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.spns_inbox_popup_dialog);

        final LinearLayout dialog = findViewById(R.id.root);

        // Only FULLSCREEN gets the full-screen window; a null format falls into the banner branch.
        boolean isFullScreenFormat = inboxItem.getFormat() != null && inboxItem.getFormat() == SPNSInboxItemFormat.FULLSCREEN;

        if(isFullScreenFormat) {
            // Full-screen mode hides the status bar, stretches the root view to the parent height
            // and removes its margins.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (dialog.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) dialog.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
        } else {
            // Every other format uses a fixed banner height from resources and keeps the layout's
            // margins.
            int height = getResources().getDimensionPixelSize(R.dimen.spns_inbox_message_banner_popup_height);

            dialog.getLayoutParams().height = height;
        }

        final SPNSInboxMessageActivity activity = this;

        populateViews();

        DefaultInboxManager.getInstance(getApplicationContext()).updateItemState(inboxItem, true);

        findViewById(R.id.close).setOnClickListener(view -> activity.onCloseClicked(view));
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed explicitly so it releases its resources. findViewById returns
        // null here when setContentView never ran, as after the early finish.
        SPNSInboxWebView webView = findViewById(R.id.message_view);

        if(webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }
}
