/*
 * Turns articles and social share URLs into Android intents. createShareChooser starts from a
 * plain text ACTION_SEND. Below Android Q it resolves every matching activity, sorts them by label
 * and builds one explicit intent per app with app-specific text; on Q and later it hands the plain
 * intent to the system chooser. createUrlIntent, getSocialEventNetwork, getNetworkName and
 * isSocialUrl classify URLs by their scheme prefix.
 */
package fi.lanvivia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.facebook.share.model.ShareLinkContent;

import fi.lanvivia.R;
import fi.lanvivia.activities.FacebookShareActivity;
import fi.lanvivia.model.Article;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * Helper for creating share intents and share content.
 */
public class ShareUtils {

    private final Context context;

    public ShareUtils(Context context) {
        this.context = context;
    }

    private void applyShareExtras(Intent intent, String packageName, Article article) {
        // Package names are matched with contains, so any package containing a listed name counts.
        // A match overwrites the default EXTRA_TEXT from createShareIntent, and unmatched apps
        // keep the default "title url".
        if (packageName.contains("com.facebook.orca")) {
            intent.putExtra(Intent.EXTRA_TEXT, article.getFacebookMessengerUrl());
        } else if (packageName.contains("com.facebook.katana")) {
            intent.putExtra(Intent.EXTRA_TEXT, article.getFacebookUrl());
        } else if (packageName.contains("com.twitter.android")) {
            intent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " " + article.getTwitterUrl());
        } else if (packageName.contains("com.whatsapp")) {
            intent.putExtra(Intent.EXTRA_TEXT, article.getWhatsAppUrl());
        } else if (packageName.contains("com.google.android.gm") ||
                packageName.contains("com.microsoft.office.outlook")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            // Mail apps get the title as the subject and a body of the sharing headline, the
            // title, a newline and the share URL with the cs=email parameter appended.
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sharing_headline) + article.getTitle() + "\n"
                    + article.getShareUrl() + "?cs=email");
        }
    }

    private Intent createShareIntent(Article article) {
        Intent intent = new Intent();
        // The default text is the title, a space and the share URL; applyShareExtras may replace
        // it for each app.
        intent.putExtra(Intent.EXTRA_TEXT, article.getTitle() + " " + article.getShareUrl());
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return intent;
    }

    private Intent createFacebookIntent(String url) {
        Uri uri = Uri.parse(url);
        // The link to share is the url query parameter of the fb: URL; it goes both into
        // EXTRA_TEXT and into a "url" extra for FacebookShareActivity.
        String shareUrl = uri.getQueryParameter("url");
        Intent intent = new Intent(context, FacebookShareActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.putExtra("url", shareUrl);
        return intent;
    }

    private Intent createDecodedViewIntent(String url) {
        try {
            // Decoding turns percent-encoded mailto parts into plain text before viewing; if
            // decoding fails with an unsupported encoding, the raw URL is used.
            String decodedURL = URLDecoder.decode(url, "UTF-8");
            return new Intent(Intent.ACTION_VIEW, Uri.parse(decodedURL));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    private Intent createMessengerIntent(String url) {
        Uri uri = Uri.parse(url);
        String shareUrl = uri.getQueryParameter("url");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        intent.setType("text/plain");
        // Restricting the intent to the Messenger package limits which app can receive the send.
        intent.setPackage("com.facebook.orca");
        return intent;
    }

    public ShareLinkContent buildShareLinkContent(String title, String url) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setQuote(title);
        builder.setContentUrl(Uri.parse(url));

        // Build share link
        return builder.build();
    }

    public Intent createUrlIntent(String url) {
        // Non-social URLs and any unmatched prefix give null, so callers must handle a null
        // intent.
        if (!isSocialUrl(url)) {
            // Only social links are allowed
            return null;
        }
        // twitter: and whatsapp: URLs are opened unchanged with ACTION_VIEW.
        if (url.startsWith("twitter:") || url.startsWith("whatsapp:")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.startsWith("mailto:")) {
            return createDecodedViewIntent(url);
        } else if (url.startsWith("fb-messenger:")) {
            return createMessengerIntent(url);
        } else if (url.startsWith("fb:")) {
            return createFacebookIntent(url);
        }
        return null;
    }

    public Intent createShareChooser(Article article, PackageManager packageManager, String shareTitle) {
        // Create intent that contains the actual share link
        Intent shareIntent = createShareIntent(article);

        Intent chooserIntent;
        // From Android Q the plain intent goes to the system chooser, and the per-app
        // customisation below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chooserIntent = Intent.createChooser(shareIntent, shareTitle);
        } else {
            List<ResolveInfo> allIntents = packageManager.queryIntentActivities(shareIntent, 0);
            List<Map<String, String>> labeledIntents = new ArrayList<>();

            for (ResolveInfo ri : allIntents) {
                // Entries without activity info can't be targeted by class name, so they are
                // skipped.
                if (ri.activityInfo == null) {
                    continue;
                }
                Map<String, String> info = new HashMap<String, String>();
                info.put("packageName", ri.activityInfo.packageName);
                info.put("className", ri.activityInfo.name);
                info.put("simpleName", String.valueOf(ri.activityInfo.loadLabel(packageManager)));
                labeledIntents.add(info);
            }
            // Sort all intents using text label / simple name
            Collections.sort(labeledIntents, (info1, info2) -> {
                String name1 = info1.get("simpleName");
                String name2 = info2.get("simpleName");
                return name1.compareTo(name2);
            });

            List<Intent> targetShareIntents = new ArrayList<>();
            for (Map<String, String> item : labeledIntents) {
                // Create intent copy
                Intent intent = (Intent) shareIntent.clone();
                // Get package name for intent
                String packageName = item.get("packageName");
                // Apply extra content to share intent for some apps
                applyShareExtras(intent, packageName, article);
                // Each target is a clone of shareIntent, so per-app extras don't leak into other
                // targets; setting the package and class makes the target explicit.
                intent.setPackage(packageName);
                intent.setClassName(packageName, item.get("className"));
                targetShareIntents.add(intent);
            }

            // The first sorted target becomes the chooser's main intent and the rest become
            // initial intents; for example, targets A, B and C give A as main and B, C as extras.
            // With no targets, the plain intent is wrapped and the extras array is empty.
            chooserIntent = targetShareIntents.isEmpty() ? shareIntent : targetShareIntents.get(0);
            // Remove first item as it's already set as main intent
            if (!targetShareIntents.isEmpty()) {
                targetShareIntents.remove(0);
            }
            chooserIntent = Intent.createChooser(chooserIntent, shareTitle);
            Parcelable[] extraIntents = targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }
        return chooserIntent;
    }

    /**
     * The prefix checks don't overlap, since "fb-messenger:" does not start with "fb:"; Messenger
     * and WhatsApp both count as Other, and null gives Unknown.
     */
    public SocialEventNetwork getSocialEventNetwork(String url) {
        if (url == null) {
            return SocialEventNetwork.Unknown;
        } else if (url.startsWith("twitter:")) {
            return SocialEventNetwork.Twitter;
        } else if (url.startsWith("fb:")) {
            return SocialEventNetwork.Facebook;
        } else if (url.startsWith("fb-messenger:")) {
            return SocialEventNetwork.Other;
        } else if (url.startsWith("whatsapp:")) {
            return SocialEventNetwork.Other;
        } else if (url.startsWith("mailto:")) {
            return SocialEventNetwork.Mail;
        }
        return SocialEventNetwork.Unknown;
    }

    public String getNetworkName(String url) {
        // url must be non-null here, unlike in getSocialEventNetwork. Other prefixes use the enum
        // name: a twitter: URL gives "Twitter" and an unknown one gives "Unknown".
        if (url.startsWith("fb-messenger:")) {
            return "FB-Messenger";
        } else if (url.startsWith("whatsapp:")) {
            return "WhatsApp";
        } else {
            return getSocialEventNetwork(url).name();
        }
    }

    public boolean isSocialUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("fb:") || url.startsWith("twitter:") ||
                url.startsWith("whatsapp:") || url.startsWith("mailto:") ||
                url.startsWith("fb-messenger:");
    }

    /**
     * getSocialEventNetwork returns only Unknown, Facebook, Twitter, Mail and Other.
     */
    public enum SocialEventNetwork {
        Unknown,
        Facebook,
        Twitter,
        GooglePlus,
        LinkedIn,
        Mail,
        Sms,
        Other
    }
}
