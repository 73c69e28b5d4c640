/*
 * Opens a web page with the stored session id already set as an is_auth_session cookie on the
 * page's scheme and host. DOM storage is switched on for the page.
 */
package fi.lanvivia.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

public class FenravoWebActivity extends WebActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, FenravoWebActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void configureSettings(WebSettings settings) {
        super.configureSettings(settings);
        settings.setDomStorageEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");

        if (url != null) {
            Uri uri = Uri.parse(url);

            CookieManager manager = CookieManager.getInstance();
            String cookieValueString = preferenceManager.getSessionId();
            String cookie = "is_auth_session" + "=" + cookieValueString;
            manager.setCookie(uri.getScheme() + "://" + uri.getHost(), cookie);

            loadPage(url, true);
        }
    }
}
