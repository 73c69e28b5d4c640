/*
 * Shares a title and URL through the Facebook share dialog, then finishes at once. When offline
 * and the native app cannot show the content, the result is set to -1345624. When no dialog can
 * show link content, the result is -6542321. In every case the activity finishes before returning
 * to its caller.
 */
package fi.lanvivia.activities;

import android.os.Bundle;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.utils.ShareUtils;

import javax.inject.Inject;

public class FacebookShareActivity extends BaseActivity {
    @Inject
    ShareUtils shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareDialog shareDialog = new ShareDialog(this);

        LanviViaApplication.getComponent(this).inject(this);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = shareUtils.buildShareLinkContent(title, url);
            if (!networkUtils.isNetworkConnected()
                    && !shareDialog.canShow(shareLinkContent, ShareDialog.Mode.NATIVE)) {
                setResult(-1345624);
                finish();
                return;
            }
            shareDialog.show(shareLinkContent);
        } else {
            setResult(-6542321);
        }

        finish();
    }
}
