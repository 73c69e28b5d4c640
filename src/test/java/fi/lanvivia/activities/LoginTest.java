/*
 * Logs in through LoginActivity the way its web page would. The session cookie is fetched straight
 * from ContentServerApp's server and stored in the cookie manager, then login-done is sent through
 * the JavaScript interface the activity registered. The test then checks the saved session and
 * loaded user, that repeated refreshes do not pile up threads, and that logout clears both and
 * reaches the server.
 */
package fi.lanvivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Login through the web login page of the content stand-in: on "login-done" the session cookie
 * is saved and the user loaded; logout clears both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class LoginTest {

    /**
     * Polls for up to 200 rounds of idle plus 50 ms, about ten seconds, with no final idle after
     * the loop.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What the login page does in the web view: the server answers the form with the cookie. */
    private static String signIn(String baseUrl) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "rest/auth/login?username=matti&password=salasana").openConnection();
        // Redirects are not followed, so Set-Cookie is read from the login response itself. The
        // value is the text between the first '=' and the first ';', so "a=xyz; Path=/" gives
        // "xyz".
        c.setInstanceFollowRedirects(false);
        String cookie = c.getHeaderField("Set-Cookie");
        c.disconnect();
        return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
    }

    @Test
    public void loginDoneSavesTheSessionAndLoadsTheUserAndLogoutClearsIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        String baseUrl = ContentServerApp.server.baseUrl();
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().startsWith(baseUrl + "rest/auth/login?ref_url="));

        String session = signIn(baseUrl);
        CookieManager.getInstance().setCookie(baseUrl, "is_auth_session=" + session);
        Object page = shadowOf(login.webView).getJavascriptInterface("AndroidWebInterface");
        // The interface object's class need not be public, so postMessage is found by reflection
        // and made accessible first.
        Method postMessage = page.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(page, "{\"action\":\"login-done\",\"parameters\":[]}");

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(session, login.preferenceManager.getSessionId());
        await(() -> "matti".equals(login.userManager.getUsername()));

        // Each return to the foreground replaces the periodic refresh, and the replaced one's thread ends.
        int threads = LanviViaActivityTest.threads("RxNewThreadScheduler").size();
        for (int i = 0; i < 5; i++) {
            login.userManager.refreshSession();
        }
        await(() -> LanviViaActivityTest.threads("RxNewThreadScheduler").size() <= threads + 1);

        login.userManager.logout();
        assertNull(login.preferenceManager.getSessionId());
        assertNull(login.userManager.getUsername());
        // Logout clears local state at once, but the server call is polled for in the recorded
        // requests.
        await(() -> ContentServerApp.server.requests().stream().anyMatch(r -> r.contains("rest/auth/logout")));
    }
}
