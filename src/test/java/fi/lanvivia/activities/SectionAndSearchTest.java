/*
 * Opens SectionActivity from its Builder by key and by numeric id, and SearchActivity from its
 * IntentBuilder, against ContentServerApp's server. Section checks read the page the pager adapter
 * caches once openSection sees the adapter. The search check reads the URL last loaded in the web
 * view.
 */
package fi.lanvivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fi.lanvivia.model.Page;

/** A section opens by key or by id; a search query reaches the search page URL encoded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class SectionAndSearchTest {

    /**
     * Polls for up to 200 rounds of idle plus 50 ms, about ten seconds, with no final idle.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static SectionActivity openSection(SectionActivity.Builder builder) throws InterruptedException {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class,
                builder.build(RuntimeEnvironment.getApplication())).setup().get();
        await(() -> activity.pagerAdapter != null);
        return activity;
    }

    private static String shownKey(SectionActivity activity) {
        // Casts the adapter's cached object to Page, which is valid only after openSection has
        // waited for the adapter.
        return ((Page) activity.pagerAdapter.getCacheable()).getKey();
    }

    @Test
    public void aSectionOpensByKeyAndById() throws Exception {
        assertEquals("urheilu", shownKey(openSection(new SectionActivity.Builder("urheilu"))));

        // Opening by key first learns the id of "jaakiekko" from the server, so the id-based open
        // needs no fixed number.
        SectionActivity byId = openSection(new SectionActivity.Builder("jaakiekko"));
        long id = ((Page) byId.pagerAdapter.getCacheable()).getId();
        assertEquals("jaakiekko", shownKey(openSection(new SectionActivity.Builder(id))));
    }

    @Test
    public void aSearchQueryReachesTheSearchUrlEncoded() throws Exception {
        String base = ContentServerApp.server.baseUrl();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new SearchActivity.IntentBuilder().withQueryUrl(base + "v1/search?query=kissa%20%26%20koira")
                        .build(RuntimeEnvironment.getApplication())).setup().get();
        WebView webView = search.findViewById(fi.lanvivia.R.id.webview);
        // The encoded %20 and %26 must reach the web view unchanged. Decoding %26 to '&' would
        // split the query into two parameters.
        assertEquals(base + "v1/search?query=kissa%20%26%20koira", shadowOf(webView).getLastLoadedUrl());
    }
}
