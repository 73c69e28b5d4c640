/*
 * Tests the article reader under Robolectric with ContentServerApp, whose server supplies the
 * articles. Each reader is opened with an intent carrying articleId and pageId "1". open waits,
 * through LanviViaActivityTest's await, until the current WebView has received HTML by
 * loadDataWithBaseURL, and html reads that HTML back. The tests cover opening by id and by URL,
 * leaving fullscreen video, paging, the swipe list posted by a section page, closing the oldest of
 * four readers, sharing, the loading error and the gallery. Clicks are followed by idling the main
 * looper so that posted updates land before the assertions.
 */
package fi.lanvivia.activities;

import static fi.lanvivia.activities.LanviViaActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fi.lanvivia.R;
import fi.lanvivia.adapters.ArticlePagerAdapter;
import fi.lanvivia.model.Article;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The article reader, its gallery and share against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class ArticleActivityTest {
    /**
     * Id of the article headed "City council approves new tram line", which is also the first item
     * the pager shows for page "1".
     */
    private static final long TRAM = 2000000000101L;

    /**
     * Every article is opened within page "1".
     */
    private static Intent article(long id) {
        return new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("articleId", id).putExtra("pageId", "1");
    }

    /**
     * Returns only once the current WebView exists and holds loaded HTML, so html() on the result
     * never meets a null load.
     */
    private static ArticleActivity open(Intent intent) throws InterruptedException {
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        await(() -> activity.getCurrentWebView() != null
                && shadowOf((WebView) activity.getCurrentWebView()).getLastLoadDataWithBaseURL() != null);
        return activity;
    }

    /**
     * Only content loaded through loadDataWithBaseURL is visible here; a plain loadUrl would leave
     * the load null.
     */
    private static String html(BaseActivity activity) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) activity.getCurrentWebView()).getLastLoadDataWithBaseURL();
        return load.data;
    }

    @Test
    public void articleOpensByIdAndByUrl() throws Exception {
        ArticleActivity byId = open(article(TRAM));
        // getCacheable is the article the pager currently shows.
        assertEquals(TRAM, ((Article) byId.pagerAdapter.getCacheable()).getId());
        assertTrue(html(byId).contains("City council approves new tram line"));

        // This intent carries both articleUrl and an id. The test checks only that the 102
        // headline reaches the page.
        String url = ContentServerApp.server.baseUrl() + "v1/articles/2000000000102";
        ArticleActivity byUrl = open(article(2000000000102L).putExtra("articleUrl", url));
        assertTrue(html(byUrl).contains("Heatwave expected to last until the weekend"));
    }

    @Test
    public void backLeavesAFullscreenVideoAndTellsTheWebViewSo() throws Exception {
        ArticleActivity activity = open(article(TRAM));
        View video = new View(activity);
        AtomicBoolean hidden = new AtomicBoolean();
        // Acts as the page going fullscreen: the chrome client receives the video view and a
        // callback that records when it is told to hide.
        shadowOf((WebView) activity.getCurrentWebView()).getWebChromeClient().onShowCustomView(video, () -> hidden.set(true));
        assertTrue(video.isAttachedToWindow());

        // Back is dispatched to the video view itself. The view must then leave the window and the
        // callback must have run.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(video.isAttachedToWindow());
        assertTrue(hidden.get());
    }

    @Test
    public void nextAndPreviousMoveThroughThePageAndStopAtTheEnds() throws Exception {
        ArticleActivity activity = open(article(TRAM));
        ArticlePagerAdapter adapter = (ArticlePagerAdapter) activity.pagerAdapter;
        // Page "1" lists four articles, so the pager holds indexes 0 to 3.
        await(() -> adapter.getCount() == 4);
        View previous = activity.findViewById(R.id.button_previous);
        View next = activity.findViewById(R.id.button_next);
        assertFalse(previous.isEnabled());

        List<Long> seen = new ArrayList<>();
        // Five clicks over four items: the id is recorded before each click, giving items 0, 1, 2,
        // 3 and 3 again. The fourth and fifth clicks find next disabled at index 3.
        for (int i = 0; i < 5; i++) {
            seen.add(((Article) adapter.getCacheable()).getId());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TRAM, (long) seen.get(0));
        assertEquals(3, activity.pager.getCurrentItem());
        assertFalse(next.isEnabled());
        assertEquals(seen.get(3), seen.get(4));

        // One step back, to index 2, enables next again.
        previous.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.pager.getCurrentItem());
        assertTrue(next.isEnabled());
    }

    @Test
    public void anArticleOpenedFromAPageSwipesThroughTheListThePagePosted() throws Exception {
        // The section page is opened first because its HTML carries the script that posts the
        // swipe context.
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class,
                new SectionActivity.Builder("urheilu").build(RuntimeEnvironment.getApplication())).setup().get();
        await(() -> section.getCurrentWebView() != null
                && shadowOf((WebView) section.getCurrentWebView()).getLastLoadDataWithBaseURL() != null);
        // What the page's own script posts: its swipe context, the section's article ids.
        Matcher swipe = Pattern.compile("post\\((\\{\"action\":\"swipe-context\".*?)\\);").matcher(html(section));
        assertTrue(swipe.find());
        // The message is passed to the page's JavaScript interface by reflection, as the page
        // script would pass it; setAccessible also covers an interface class that is not public.
        Object page = shadowOf((WebView) section.getCurrentWebView()).getJavascriptInterface("AndroidWebInterface");
        Method postMessage = page.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(page, swipe.group(1));

        // After that message, article 201 pages through the section's three-article list instead
        // of page "1"'s four.
        ArticleActivity activity = open(article(2000000000201L));
        await(() -> activity.pagerAdapter.getCount() == 3);
        assertEquals(2000000000201L, ((Article) activity.pagerAdapter.getCacheable()).getId());
        activity.findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000000000202L, ((Article) activity.pagerAdapter.getCacheable()).getId());
    }

    @Test
    public void theFourthOpenArticleClosesTheOldest() throws Exception {
        // Four readers of the same article. Idling after each one lets the newest close the
        // oldest: only the first is finishing.
        List<ActivityController<ArticleActivity>> open = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            open.add(Robolectric.buildActivity(ArticleActivity.class, article(TRAM)).setup());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(open.get(0).get().isFinishing());
        assertFalse(open.get(1).get().isFinishing());
        assertFalse(open.get(3).get().isFinishing());
    }

    @Test
    public void shareOffersTheChooserWithTitleAndLink() throws Exception {
        ArticleActivity activity = open(article(TRAM));
        Article shown = (Article) activity.pagerAdapter.getCacheable();

        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a space and the share URL. The length check keeps an empty
        // URL from passing as a bare trailing space.
        assertEquals(shown.getTitle() + " " + shown.getShareUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shown.getShareUrl().length() > 0);
    }

    @Test
    public void facebookShareOpensFacebooksShareScreen() throws Exception {
        ArticleActivity activity = open(article(TRAM));

        activity.findViewById(R.id.button_fb_share).performClick();
        // Only the started component's class name is checked, not its extras.
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingArticleShowsTheLoadingError() throws Exception {
        // Id 42 is not on the server, so the retry layout must appear with the article loading
        // error text.
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, article(42L)).setup().get();
        View retry = activity.findViewById(R.id.retryLayout);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.article_loading_error),
                ((TextView) retry.findViewById(R.id.retry_layout_text)).getText().toString());
    }

    @Test
    public void galleryOpensAtTheTappedPictureWithItsCaption() throws Exception {
        ArticleActivity article = open(article(TRAM));
        // The article's second figure: its link and its picture.
        Matcher figure = Pattern.compile("<a href=\"([^\"]+)\"><img src=\"([^\"]+)\"").matcher(html(article));
        figure.find();
        figure.find();
        WebView articleView = (WebView) article.getCurrentWebView();
        // A down and an up at the same point, 50 ms apart, come before the link is handed to
        // shouldOverrideUrlLoading, as a real tap would.
        articleView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        articleView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(articleView).getWebViewClient().shouldOverrideUrlLoading(articleView, figure.group(1));

        Intent gallery = shadowOf(article).getNextStartedActivity();
        ImageSlideActivity activity = Robolectric.buildActivity(ImageSlideActivity.class, gallery).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null);

        // The second of two pictures is index 1.
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // The pager keeps neighbouring pages as children in no fixed order, so the page is found
        // by its "2/2" label, not by child position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView number = pager.getChildAt(i).findViewById(R.id.textViewPageNumber);
            if ("2/2".contentEquals(number.getText())) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("Council members during the vote.",
                ((TextView) page.findViewById(R.id.textViewCaption)).getText().toString());
        View picture = page.findViewById(R.id.touchImageView);
        await(() -> picture.getVisibility() == View.VISIBLE);
        // The image loads asynchronously. Its tag must be the figure's src with ".webp" added.
        assertEquals(figure.group(2) + ".webp", picture.getTag());
    }
}
