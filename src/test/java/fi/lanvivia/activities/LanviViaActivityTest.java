/*
 * Drives LanviViaActivity and its helpers under Robolectric against ContentServerApp's local
 * server, checking page keys, the shown page, web view loads, drawer rows, started intents and
 * snackbars. Results arrive off the main thread, so the tests idle the main looper and poll
 * through await. open builds the activity and waits for its pager adapter before keys or
 * currentKey index the PagePagerAdapter's pages by pager position. Shared preferences and the
 * static first-use flag are edited between steps to set up each start.
 */
package fi.lanvivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenravo.sanomakit.content.firstuse.FirstUseIdResources;
import com.google.android.material.snackbar.Snackbar;

import fi.lanvivia.R;
import fi.lanvivia.adapters.MenuViewFactory;
import fi.lanvivia.adapters.PagePagerAdapter;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.model.MenuItem;
import fi.lanvivia.model.Page;
import fi.lanvivia.ui.ISWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import rx.subjects.Subject;

/** The front page against the content stand-in: sections, bottom bar, drawer, start tab, first-use location screen, the phone's own apps, retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class LanviViaActivityTest {

    /**
     * Polls for up to 600 rounds, each draining the main looper and sleeping 50 ms, about 30
     * seconds in all. The last idle runs work posted during the final poll before the condition is
     * asserted, and a condition still false fails with "timed out".
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), LanviViaActivity.class);
    }

    private static LanviViaActivity open(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start and resume, but the page list comes
        // later. Both the adapter field and the pager's adapter must be set before the helpers
        // cast and index them.
        LanviViaActivity activity = Robolectric.buildActivity(LanviViaActivity.class, intent).setup().get();
        await(() -> activity.pagerAdapter != null && activity.pager.getAdapter() != null);
        return activity;
    }

    private static List<String> keys(LanviViaActivity activity) {
        PagePagerAdapter adapter = (PagePagerAdapter) activity.pagerAdapter;
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add(adapter.getPage(i).getKey());
        }
        return keys;
    }

    private static String currentKey(LanviViaActivity activity) {
        return ((PagePagerAdapter) activity.pagerAdapter).getPage(activity.pager.getCurrentItem()).getKey();
    }

    private static ShadowWebView.LoadDataWithBaseURL lastLoad(ISWebView webView) {
        // Returns null while no web view is current, so await can poll on it before the first page
        // is attached.
        return webView == null ? null : shadowOf((WebView) webView).getLastLoadDataWithBaseURL();
    }

    /** The live threads of an RxJava scheduler. */
    static Set<Thread> threads(String scheduler) {
        // Matches by name prefix over every live thread in the JVM, so any thread with that prefix
        // is counted, whoever started it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(scheduler)).collect(Collectors.toSet());
    }

    @Test
    public void frontPageShowsTheMenuSectionsAndTheFrontPageHtml() throws Exception {
        // The snapshot is taken before the activity starts. The final await holds only once every
        // live thread with this prefix is in the snapshot, that is once none started by this test
        // is left.
        Set<Thread> threads = threads("RxNewThreadScheduler");
        LanviViaActivity activity = open(intent());

        assertEquals(Arrays.asList("etusivu", "urheilu", "viihde", "tuoreimmat", "luetuimmat"), keys(activity));
        assertEquals("etusivu", currentKey(activity));
        await(() -> lastLoad(activity.getCurrentWebView()) != null);
        ShadowWebView.LoadDataWithBaseURL load = lastLoad(activity.getCurrentWebView());
        // The page HTML is loaded with the page's API URL as its base, so relative links in it
        // resolve against that URL. The assertion message shows the actual URL.
        assertTrue(load.baseUrl, load.baseUrl.endsWith("v1/pages/1"));
        assertTrue(load.data.contains("<html"));
        assertFalse(activity.getCurrentWebView().findViewById(R.id.retry_layout_text).isShown());
        // The start work and the article loads end with their threads.
        await(() -> threads.containsAll(threads("RxNewThreadScheduler")));
    }

    @Test
    public void anEmptyPageListLeavesThePagerUnsetWithoutAnError() throws Exception {
        PageRepository repository = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "pageRepository");
        List<List<Page>> emitted = new ArrayList<>();
        repository.getPages().subscribe(emitted::add);
        await(() -> !emitted.isEmpty());
        // Waits for the repository's first emitted list, then pushes an empty list into its
        // subject, so the empty list is the latest one before the activity is built.
        ReflectionHelpers.<Subject<List<Page>, List<Page>>>getField(repository, "pages").onNext(new ArrayList<>());

        LanviViaActivity activity = Robolectric.buildActivity(LanviViaActivity.class, intent()).setup().get();
        // A single idle replaces await here, because the expected outcome is that nothing happens.
        // The pager stays null and no snackbar reports an error.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.pager);
        assertFalse(activity.isSnackbarShown());
    }

    @Test
    public void bottomBarSelectsTheTabAndOpensTheNotifications() throws Exception {
        LanviViaActivity activity = open(intent());
        ViewPager contentPager = activity.findViewById(R.id.contentPager);

        activity.findViewById(R.id.bottombar_recent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recent button selects "tuoreimmat", position 3 in the front-page list, and the
        // current web view then loads that page's URL.
        assertEquals("tuoreimmat", currentKey(activity));
        await(() -> lastLoad(activity.getCurrentWebView()) != null);
        assertTrue(lastLoad(activity.getCurrentWebView()).baseUrl.endsWith("v1/pages/34"));

        activity.findViewById(R.id.bottombar_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications moves the outer content pager, not the page pager, to item 1. Home moves
        // it back to 0 with the front page selected.
        assertEquals(1, contentPager.getCurrentItem());

        activity.findViewById(R.id.bottombar_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, contentPager.getCurrentItem());
        assertEquals("etusivu", currentKey(activity));
    }

    @Test
    public void drawerListsTheMenuAndOpensASection() throws Exception {
        LanviViaActivity activity = open(intent());
        ExpandableListView drawer = activity.findViewById(R.id.navigation_menu);
        // The drawer's adapter can still be empty right after open, so its group count is polled.
        await(() -> drawer.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();

        List<String> titles = new ArrayList<>();
        int sports = -1;
        for (int i = 0; i < menu.getGroupCount(); i++) {
            MenuItem item = (MenuItem) menu.getGroup(i);
            titles.add(item.getTitle());
            // Rows without a page are skipped by the null check before their key is read.
            if (item.getPage() != null && "urheilu".equals(item.getPage().getKey())) {
                sports = i;
            }
        }
        assertEquals(Arrays.asList("Etusivu", "Urheilu", "Viihde", null, "Sää", "Asetukset", "Palaute"), titles);

        // Clicking the group view built for the sports row starts SectionActivity with the section
        // key and selectedPage 0.
        menu.getGroupView(sports, false, null, drawer).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("urheilu", started.getStringExtra("key"));
        assertEquals(0, started.getIntExtra("selectedPage", -1));
    }

    /** Two news-tip rows of one kind are separate views, each passing on its own title. */
    @Test
    public void newsTipRowsOfOneKindAreSeparate() {
        List<String> dialled = new ArrayList<>();
        Activity drawerHost = Robolectric.setupActivity(Activity.class);
        MenuViewFactory rows = new MenuViewFactory(drawerHost, new MenuViewFactory.MenuActionListener() {
            public void openMail(String email) {}
            public void openPhone(String number) { dialled.add(number); }
            public void openText(String number) {}
            public void openWhatsApp(String number) {}
        });
        LinearLayout drawer = new LinearLayout(drawerHost);
        // Both rows come from one factory with a null convertView, and only the second is clicked.
        // A dialled list holding just the second title shows the rows keep separate views and
        // titles.
        drawer.addView(rows.getView(newsTipPhone("Soita toimitukseen"), null, null));
        View second = rows.getView(newsTipPhone("Soita urheilutoimitukseen"), null, null);
        drawer.addView(second);
        second.performClick();
        assertEquals(Arrays.asList("Soita urheilutoimitukseen"), dialled);
    }

    private static MenuItem newsTipPhone(String title) {
        // A news-tip phone row. The test expects its title to be what openPhone receives, and the
        // other arguments are empty, null or false.
        return new MenuItem("NEWSTIPPHONE", null, null, null, title, null, new ArrayList<>(), 0, null, false, false);
    }

    @Test
    public void startTabComesFromThePreferenceOrTheShortcut() throws Exception {
        // The value "4" picks index 4 of etusivu, urheilu, viihde, tuoreimmat, luetuimmat, which
        // is "luetuimmat".
        RuntimeEnvironment.getApplication().getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE)
                .edit().putString("start_view", "4").commit();
        assertEquals("luetuimmat", currentKey(open(intent())));

        // The preference still holds "4" here, so getting "tuoreimmat" shows the shortcut's extras
        // win over the stored start tab.
        assertEquals("tuoreimmat", currentKey(open(staticShortcut("recent"))));
    }

    /** The intent of a static shortcut that the launcher activity publishes, read as a launcher reads it. */
    private static Intent staticShortcut(String id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo launcher = app.getPackageManager().getActivityInfo(
                new ComponentName(app, LanviViaActivity.class), PackageManager.GET_META_DATA);
        // The shortcuts XML is found through the launcher activity's "android.app.shortcuts"
        // meta-data, the same place a launcher looks.
        XmlResourceParser xml = app.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        String shortcutId = null;
        Intent intent = null;
        // Walks start tags only. A shortcut tag sets the current id, an intent tag inside the
        // wanted shortcut builds the intent, and extra tags add string extras once it exists. If
        // no shortcut has the id, the method returns null.
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG) {
                continue;
            }
            if (xml.getName().equals("shortcut")) {
                shortcutId = xml.getAttributeValue(ns, "shortcutId");
            } else if (xml.getName().equals("intent") && id.equals(shortcutId)) {
                intent = new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            } else if (xml.getName().equals("extra") && intent != null && id.equals(shortcutId)) {
                intent.putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeValue(ns, "value"));
            }
        }
        return intent;
    }

    @Test
    public void theLocationScreenAnsweredOnceIsNotShownOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE);
        // The re-ask preference is absent at first, so the test waits for it before overriding it
        // below.
        await(() -> preferences.contains("location_consent_reask_enabled"));
        // Remote config turns re-asking a refused location on; the location screen was never shown.
        preferences.edit().remove("location_permission_reason_shown").putBoolean("location_consent_reask_enabled", true).commit();
        // fueShown is static and so survives between opens in one process. Resetting it lets the
        // first-use check run again as in a new process.
        ReflectionHelpers.setStaticField(BaseActivity.class, "fueShown", false);
        open(intent());
        Intent fue = shadowOf(app).getNextStartedActivity();
        assertEquals("location", fue.getStringExtra("fueScreenType"));
        FueActivity location = Robolectric.buildActivity(FueActivity.class, fue).setup().get();
        location.findViewById(FirstUseIdResources.rightButton).performClick();

        // The next start is a new process, which has no first-use state in memory.
        ReflectionHelpers.setStaticField(BaseActivity.class, "fueShown", false);
        open(intent());
        // No started activity means no first-use screen opened over the front page this time.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theLocationRequestAndTheCallTipOpenThePhonesOwnApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LocationPermissionActivity.class).setup();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());

        LanviViaActivity activity = open(intent());
        // The call-tip number comes with the configuration, so the test waits for it. It then
        // clears the started queue so the next intent read is the dial one.
        await(() -> activity.configuration.getNewsTipCall() != null);
        shadowOf(app).clearNextStartedActivities();
        activity.openPhone("Soita vinkki");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:+358400000002", dial.getDataString());
        // The dial intent must resolve to the dialer package, which shows it is an implicit intent
        // handled by the phone's own app.
        assertEquals("com.android.dialer", app.getPackageManager().resolveActivity(dial, 0).activityInfo.packageName);
    }

    @Test
    public void failedReloadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        LanviViaActivity activity = open(intent());
        ISWebView webView = activity.getCurrentWebView();
        await(() -> lastLoad(webView) != null);
        // Stopping the server makes the reload fail. Clearing the field makes the next
        // ContentServerApp.onCreate start a new server instead of reusing the stopped one's URL.
        ContentServerApp.server.stop();
        ContentServerApp.server = null;

        webView.reload();
        await(activity::isSnackbarShown);
        Snackbar failed = activity.currentSnackbar;

        failed.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The server stays stopped, so the retry fails again. A different snackbar instance being
        // shown proves that a second load was attempted.
        await(() -> activity.currentSnackbar != failed && activity.isSnackbarShown());
    }
}
