/*
 * Opens DeepLinkActivity with a VIEW intent for each custom-scheme link form and checks the intent
 * it starts, both the target screen and its extras. Each link goes through open, which builds the
 * activity only up to create and then reads the next activity started on the application. Only
 * numeric article links are polled for. Tests run under ContentServerApp, so any content the
 * routing loads comes from its local server.
 */
package fi.lanvivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Custom-scheme links (lanvivia://...) open the article, section, front page or e-paper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class DeepLinkActivityTest {
    /**
     * The shadow of this application queues started activities, and each getNextStartedActivity
     * call removes the oldest one. That is why successive opens in one test each read their own
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String link) throws InterruptedException {
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Only links ending in article/ and digits are polled, for up to 200 rounds of idle plus
        // 50 ms, about ten seconds. Any other form returns at once, so article/not-a-number yields
        // null unless something started during create.
        for (int i = 0; i < 200 && started == null && link.matches(".*article/\\d+"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachSchemeFormOpensItsScreen() throws Exception {
        Intent article = open("lanvivia://article/2000000000101");
        assertEquals(ArticleActivity.class.getName(), target(article));
        assertEquals(2000000000101L, article.getLongExtra("articleId", 0));
        assertTrue(article.hasExtra("isBreakingNews"));
        assertEquals("deeplink", article.getStringExtra("ref"));

        Intent section = open("lanvivia://section/urheilu");
        assertEquals(SectionActivity.class.getName(), target(section));
        assertEquals("urheilu", section.getStringExtra("key"));
        assertEquals("deeplink", section.getStringExtra("ref"));

        assertEquals(LanviViaActivity.class.getName(), target(open("lanvivia://section/etusivu")));
        assertEquals(LanviViaActivity.class.getName(), target(open("lanvivia://video")));

        Intent facsimile = open("lanvivia://facsimile/6f1c2a9e-0001");
        assertEquals(FacsimilesModuleLoadingActivity.class.getName(), target(facsimile));
        assertEquals("6f1c2a9e-0001", facsimile.getStringExtra("uuid"));
    }

    @Test
    public void aMalformedArticleLinkOpensNothing() throws Exception {
        assertNull(open("lanvivia://article/not-a-number"));
    }
}
