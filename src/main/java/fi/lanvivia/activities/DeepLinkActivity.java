/*
 * Routes a custom-scheme link to a screen, using the URI host plus path as a string to match
 * against. Article links load the article in the background first, so category and breaking-news
 * extras can go with the article intent. Section, video, facsimile and unknown links are opened at
 * once with task-clearing flags and ref "deeplink". The activity finishes itself after launching
 * and whenever it pauses.
 */
package fi.lanvivia.activities;

import android.content.Intent;
import android.os.Bundle;

import fi.lanvivia.model.Article;

import rx.schedulers.Schedulers;

public class DeepLinkActivity extends BaseActivity {
    private Intent buildArticleIntent(long articleId) {
        // Phones get ArticleActivity and other devices get ArticleTabletActivity.
        Intent intent = new Intent(getApplicationContext(), deviceInfo.isPhone() ? ArticleActivity.class : ArticleTabletActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("pageId", -1L);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ref", "deeplink");

        return intent;
    }

    private Intent buildHomeIntent() {
        return new Intent(getApplicationContext(), LanviViaActivity.class);
    }

    private Intent buildSectionIntent(String sectionName) {
        return new SectionActivity.Builder(sectionName).build(getApplicationContext());
    }

    private void openArticle(Intent intent, Article article) {
        intent.putExtra("isBreakingNews", article.isBreakingNews());
        intent.putExtra("fullCategory", article.getFullCategory());

        startActivity(intent);

        finish();
    }

    /**
     * On failure the article screen still opens, just without the category and breaking-news
     * extras.
     */
    private void onArticleLoadFailed(long articleId, Intent intent, Throwable e) {
        startActivity(intent);
        finish();
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none. For example,
     * "article/123" gives "123".
     */
    private String lastPathSegment(String path) throws Exception {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private void openArticleById(long id) {
        Intent intentToOpen = buildArticleIntent(id);
        sectionRepository.getArticle2(id, true)
                .subscribeOn(Schedulers.io())
                .subscribe(article -> openArticle(intentToOpen, article),
                        e -> onArticleLoadFailed(id, intentToOpen, e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without a URI goes straight to the home screen.
        if (getIntent().getData() == null) {
            startActivity(buildHomeIntent());
            finish();
            return;
        }

        // Host and path are joined, so a link whose host is "article" and path is "/123" becomes
        // "article/123".
        String path = getIntent().getData().getHost() + getIntent().getData().getPath();

        Intent intent = null;
        try {
            if (path.contains("article")) {
                String articleId = lastPathSegment(path);
                // A non-numeric id throws here and is reported by the catch below.
                long id = Long.parseLong(articleId);
                openArticleById(id);
                // Returns early because openArticleById starts and finishes asynchronously.
                return;
            } else if (path.contains("section")) {
                String section = lastPathSegment(path);
                if (section.equals("etusivu")) {
                    intent = buildHomeIntent();
                } else {
                    intent = buildSectionIntent(section);
                }
            } else if (path.contains("video")) {
                intent = buildHomeIntent();
            } else if (path.contains("facsimile")) {
                String facsimileId = null;
                // The facsimile id is taken only when the path has a slash; otherwise null is
                // passed.
                if (path.contains("/")) {
                    facsimileId = lastPathSegment(path);
                }

                intent = FacsimilesModuleLoadingActivity.createIntent(getApplicationContext(), facsimileId);
            } else if (!isTaskRoot()) {
                finish();
                return;
            } else {
                intent = buildHomeIntent();
            }

        } catch (Exception e) {
            analytics.sendErrorAnalytics("DeepLink error " + path, e.getMessage());
            e.printStackTrace();
            finish();
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("ref", "deeplink");
            startActivity(intent);

            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        finish();
    }
}
