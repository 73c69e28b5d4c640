/*
 * Checks where links end up by the intents they produce. Links tapped in pages go through
 * LinkHandler.resolveLink, and site links opened from outside go through AppLinkActivity, read
 * back as the next started activity. No application is configured, so the manifest's application
 * and its injected configuration supply the base URL for API links. A null component marks an
 * implicit intent left to the system.
 */
package fi.lanvivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.preferences.PreferencesFragment;
import fi.lanvivia.utils.LinkHandler;

/**
 * Links tapped in pages (LinkHandler.resolveLink) and site links opened from outside
 * (AppLinkActivity through DeepLinkRouter) reach the screen that shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LinkHandler links;
    private String base;

    @Before
    public void setUp() {
        // A fresh PreferencesFragment is injected only to take its LinkHandler from the
        // application's component, and it is never attached.
        PreferencesFragment holder = new PreferencesFragment();
        LanviViaApplication.getComponent(app).inject(holder);
        links = holder.linkHandler;
        base = links.configuration.getBaseUrl();
    }

    private Intent resolve(String url) {
        return links.resolveLink(app, url, null, false);
    }

    private static String target(Intent intent) {
        // Returns null for implicit intents such as the browser fallback, so they can be compared
        // without dereferencing a null component.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void inPageLinksOpenTheirScreens() {
        Intent article = resolve(base + "v1/articles/2000000000101");
        assertEquals(ArticleActivity.class.getName(), target(article));
        assertEquals(2000000000101L, article.getLongExtra("articleId", 0));
        // An article opened from an API link carries pageId as the string "-1".
        assertEquals("-1", article.getStringExtra("pageId"));

        Intent siteArticle = resolve("https://www.newspaper.example/urheilu/art-2000000000102.html");
        // The site form carries the id after "art-" in the file name, so art-2000000000102.html
        // gives 2000000000102.
        assertEquals(2000000000102L, siteArticle.getLongExtra("articleId", 0));

        Intent page = resolve(base + "v1/pages/5");
        assertEquals(SectionActivity.class.getName(), target(page));
        assertEquals(5L, page.getLongExtra("id", 0));

        Intent tag = resolve(base + "v1/tags/7");
        // Tag links pass the whole URL on as the url extra.
        assertEquals(base + "v1/tags/7", tag.getStringExtra("url"));

        Intent search = resolve(base + "v1/search?query=kissa");
        assertEquals(SearchActivity.class.getName(), target(search));
        assertEquals(base + "v1/search?query=kissa", search.getStringExtra("queryUrl"));

        // The login URL and the registration path differ only in is_registration. Each getter's
        // default is the opposite value, so a missing extra fails.
        assertEquals(false, resolve(links.configuration.getLoginUrl()).getBooleanExtra("is_registration", true));
        assertEquals(true, resolve(base + "rest/auth/registration/").getBooleanExtra("is_registration", false));
        assertEquals(SupersaaActivity.class.getName(), target(resolve("https://www.weather.example/helsinki")));
        assertEquals(StocksContentActivity.class.getName(), target(resolve(base + "taloussanomat/talous/porssi/nokia")));
        // The bare base URL yields an intent marked by its action alone.
        assertEquals("finish.activities.msg", resolve(base).getAction());
    }

    @Test
    public void anUnknownLinkGoesToTheBrowserAndAnUnknownSchemeNowhere() {
        Intent browser = resolve("https://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNull(browser.getComponent());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
        // A mailto link has no route and no browser fallback, so resolveLink returns null.
        assertNull(resolve("mailto:someone@elsewhere.example"));
    }

    private Intent openAppLink(String url) {
        // setup runs the lifecycle during which AppLinkActivity starts the routed screen.
        Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void siteLinksOpenTheAppScreens() {
        Intent article = openAppLink("https://www.newspaper.example/uutiset/art-2000000000102.html");
        assertEquals(ArticleActivity.class.getName(), target(article));
        assertEquals(2000000000102L, article.getLongExtra("articleId", 0));
        assertEquals("applink", article.getStringExtra("ref"));

        assertEquals(LanviViaActivity.class.getName(), target(openAppLink("https://www.newspaper.example/")));

        Intent stocks = openAppLink("https://www.newspaper.example/taloussanomat/talous/porssi/nokia");
        // The stocks screen gets the link with its scheme removed.
        assertEquals("www.newspaper.example/taloussanomat/talous/porssi/nokia", stocks.getStringExtra("contentUrl"));

        assertEquals(FacsimilesModuleLoadingActivity.class.getName(), target(openAppLink("https://www.newspaper.example/lehti")));

        Intent section = openAppLink("https://www.newspaper.example/urheilu/");
        assertEquals(SectionActivity.class.getName(), target(section));
        assertEquals("urheilu", section.getStringExtra("key"));
        // The section keeps the original site URL as fallback_url beside its key.
        assertEquals("https://www.newspaper.example/urheilu/", section.getStringExtra("fallback_url"));
        assertEquals("applink", section.getStringExtra("ref"));

        // Links the router leaves alone open in the browser.
        Intent ignored = openAppLink("https://www.newspaper.example/art-2000000000013.html");
        assertEquals(Intent.ACTION_VIEW, ignored.getAction());
        assertTrue(ignored.getComponent() == null);
    }
}
