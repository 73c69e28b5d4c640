/*
 * Runs the login or registration flow in a web view and turns its outcome into an activity result.
 * onCreate builds the login or create-account url from the loaded configuration, with the return
 * url and, for registration, a cancel url, then loads it with a JavaScript bridge attached.
 * Through that bridge the page can ask for native Facebook or Google sign-in. The resulting token
 * is sent back to the backend's social-login url in the same web view. When the page reports
 * login-done, the is_auth_session cookie on the return url decides RESULT_OK or RESULT_CANCELED
 * and the activity finishes. In an instant app only an install prompt is shown.
 */
package fi.lanvivia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.ConfigurationLoader;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.BackendType;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.JsInterfaceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends WebActivity {

    /**
     * Set only on the non-instant path of onCreate. The url builders and the HTTP auth check all
     * read it, so none of them may run in an instant app.
     */
    private Configuration configuration2;
    /**
     * Page the backend is sent to after login. checkSsoSession reads the session cookie from this
     * url.
     */
    private String returnUrl;
    /**
     * Stays null during login, so the equality check in LoginWebViewClient never matches then.
     * During registration, this url starting to load closes the activity as cancelled.
     */
    private String registrationCancelUrl;

    private GoogleSignInClient googleSignInClient;
    private CallbackManager callbackManager;

    ImageLoader apiService;

    /**
     * Filled by the injection in onCreate, which runs before any login event can be logged.
     */
    AnalyticsManager analyticsManager;

    ConfigurationLoader configProvider;

    /**
     * The is_registration extra picks registration over login. A missing extra means login.
     */
    public static Intent createIntent(Context context, boolean registration) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("is_registration", registration);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before configProvider is read below and before any analytics call.
        LanviViaApplication.getComponent(this).inject(this);

        // Set first so the instant-app install prompt also carries the login title. It is
        // overwritten below for registration.
        setTitleRes(R.string.login_title);

        // In an instant app none of the login set-up runs, so configuration2, googleSignInClient
        // and callbackManager stay null.
        if (InstantApps.getPackageManagerCompat(this).isInstantApp()) {
            showInstallPrompt();
        } else {
            configuration2 = configProvider.getConfiguration();
            
            // Must be set before getActivityUrl, which encodes it into the ref_url parameter.
            returnUrl = configuration2.getBaseUrl() + "v1/pages/login-done#kirjaudu";

            boolean registration = getIntent().getBooleanExtra("is_registration", false);
            Uri uri = Uri.parse(getActivityUrl(registration));

            setTitleRes(registration ? R.string.registration_title : R.string.login_title);

            String url = uri.toString();
            // Initialize Google sign-in
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_id_token))
                    .requestEmail()
                    .build();

            // Because the options request an ID token, the signed-in account later carries the
            // token that handleGoogleSignInResult forwards to the backend.
            googleSignInClient = GoogleSignIn.getClient(this, gso);

            // Init Facebook manager
            initFacebookLogin();
            String logMessage = "Loading login url: " + url;
            loadPage(url, true);
        }
    }

    /**
     * Example: for login with login url L, this gives L?ref_url=<encoded
     * returnUrl>&cancelUri=&socialAuthMode=true&allowGoogleAuth=true&allowFacebookAuth=true&includeSessionId=true.
     * The cancelUri is empty for login. For registration the create-account url is used and
     * cancelUri carries the encoded cancel url.
     */
    private String getActivityUrl(boolean registration) {
        return (registration ? configuration2.getFullCreateAccountUrl() : configuration2.getLoginUrl()) + "?ref_url="
                + Uri.encode(returnUrl)
                + "&cancelUri=" + Uri.encode(buildRegistrationCancelUrl(registration))
                + "&socialAuthMode=true"
                + "&allowGoogleAuth=true"
                + "&allowFacebookAuth=true"
                + "&includeSessionId=true";
    }

    /**
     * Also stores registrationCancelUrl as a side effect. It runs while the first url is built,
     * before any page starts, so LoginWebViewClient can match against it.
     */
    private String buildRegistrationCancelUrl(boolean registration) {
        if (registration) {
            registrationCancelUrl = configuration2.getBaseUrl() + "v1#registration-cancelled";
            return registrationCancelUrl;
        } else {
            return "";
        }
    }

    @Override
    protected void loadPage(String url, boolean addToHistory) {
        // A JavaScript interface only becomes visible to the page on its next load, so it is added
        // before every load, including the social-login reload.
        webView.addJavascriptInterface(new JsInterface(), "AndroidWebInterface");
        super.loadPage(url, addToHistory);
    }

    @Override
    protected void configureSettings(WebSettings settings) {
        super.configureSettings(settings);
        // With multiple windows on, window.open and target=_blank requests reach
        // PopupWebChromeClient.onCreateWindow.
        settings.setSupportMultipleWindows(true);
    }

    /**
     * Every event goes under the "login" category. The label names the provider, such as "FB",
     * "GOOGLE" or "SSO".
     */
    private void logLoginEvent(String actionName, String login) {
        analyticsManager.trackAction("login", actionName, login);
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new PopupWebChromeClient();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new LoginWebViewClient();
    }

    /**
     * The callback is registered on callbackManager, which onActivityResult feeds every result
     * that is not the Google request code. onSuccess checks the current token again before using
     * it.
     */
    private void initFacebookLogin() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (isFacebookLoggedIn()) {
                            loginWithFacebookToken();
                        }
                    }

                    @Override
                    public void onCancel() {
                        logLoginEvent("login cancelled", "FB");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        showErrorMessage(getString(R.string.facebook_login_error));
                        logLoginEvent("login failed", String.format("%s (error %s)", "FB", error));
                    }
                });
    }

    /**
     * An unexpired token is reused directly, without the Facebook UI. Otherwise email and
     * public_profile are requested, and the result returns through callbackManager.
     */
    private void startFacebookLogin() {
        logLoginEvent("login started", "FB");
        FacebookSdk.sdkInitialize(getApplicationContext());

        if (isFacebookLoggedIn()) {
            loginWithFacebookToken();
        } else {
            List<String> permissionNeeds = new ArrayList<>();
            permissionNeeds.add("email");
            permissionNeeds.add("public_profile");
            LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        }
    }

    /**
     * Reached only after isFacebookLoggedIn returned true, so the current token is non-null here.
     */
    private void loginWithFacebookToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        loginWithSocialToken(accessToken.getToken(), false);
        logLoginEvent("logged in", "FB");
    }

    /**
     * Example: Google with token T and base B gives B +
     * "rest/auth/social-login?allowGoogleAuth=true&socialAuthMode=true&externalSocialAccessToken=T&socialLoginProvider=google&cancelUri=&ref_url="
     * + encoded returnUrl. The token is appended as given.
     */
    private void loginWithSocialToken(String token, boolean withGoogle) {
        String provider = withGoogle ? "google" : "fb";
        String authMode = String.format("?%s=true", withGoogle ? "allowGoogleAuth" : "allowFacebookAuth");

        String newUrl = configuration2.getBaseUrl() + "rest/auth/social-login" + authMode
                + "&socialAuthMode=true"
                + "&externalSocialAccessToken=" + token
                + "&socialLoginProvider=" + provider
                + "&cancelUri="
                + "&ref_url=" + Uri.encode(returnUrl);
        // Callers include JsInterface, whose methods run off the UI thread, while the web view
        // must be driven from the UI thread.
        runOnUiThread(() -> loadLoginPage(newUrl));
    }

    /**
     * A null token means no Facebook session. An expired token counts as logged out.
     */
    private boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    private void startGoogleLogin() {
        logLoginEvent("login started", "GOOGLE");
        // Request code 1414 is what onActivityResult matches to route this result to Google
        // handling.
        startActivityForResult(googleSignInClient.getSignInIntent(), 1414);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code goes to Facebook's callbackManager, which is null in an instant
        // app, hence the check.
        if (requestCode == 1414) {
            if (resultCode == Activity.RESULT_CANCELED) {
                logLoginEvent("login cancelled", "GOOGLE");
            } else {
                // Every outcome except a cancel, failures included, goes on. getResult then raises
                // failures as ApiException.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            }
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A null account is reported as a Google failure, with "(no account)" added to the
            // label.
            if (account != null) {
                loginWithSocialToken(account.getIdToken(), true);
                logLoginEvent("logged in", "GOOGLE");
            } else {
                showErrorMessage(getString(R.string.google_login_error));
                logLoginEvent("login failed", "GOOGLE (no account)");
            }
        } catch (ApiException e) {
            showErrorMessage(getString(R.string.google_login_error));
            logLoginEvent("login failed", String.format("%s (status code %s)", "GOOGLE", e.getStatusCode()));
        }
    }

    /**
     * Splits the cookie string on "; " and each token only at its first "=". So "a=1; b=x=y" gives
     * {a=1, b=x=y}. Tokens without "=" are dropped, a repeated name keeps its last value, and a
     * null cookie string gives an empty map.
     */
    protected Map<String, String> getCookies(String url) {
        Map<String, String> cookies = new HashMap<>();
        String cookieStr = CookieManager.getInstance().getCookie(url);
        if (cookieStr != null) {
            String[] tokens = cookieStr.split("; ");
            for (String token : tokens) {
                String[] parts = token.split("=", 2);
                if (parts.length > 1) {
                    cookies.put(parts[0], parts[1]);
                }
            }

        }
        return cookies;
    }

    private void loadLoginPage(String url) {
        // The social-login url is loaded with addToHistory false, unlike the first login page.
        loadPage(url, false);
    }

    /**
     * Exposed to the page as AndroidWebInterface. Messages that merely contain a start marker
     * trigger native login without being parsed. Every other message must be JSON for
     * JsInterfaceMessage, whose action is then matched.
     */
    private class JsInterface {

        @JavascriptInterface
        public void postMessage(String message) {
            if (message.contains("startNativeFacebookTokenFetching")) {
                startFacebookLogin();
            } else if (message.contains("startNativeGoogleTokenFetching")) {
                startGoogleLogin();
            } else {
                JsInterfaceMessage msg = gson.fromJson(message, JsInterfaceMessage.class);

                if ("login-done".equals(msg.getAction())) {
                    // The cookie check and finish run on the UI thread. The pending timeoutTask is
                    // removed and the spinner stopped before the activity finishes.
                    runOnUiThread(() -> {
                    final boolean loggedIn = checkSsoSession();
                    setResult(loggedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, getIntent());
                    handler.removeCallbacks(timeoutTask);
                    swipeRefresh.setRefreshing(false);
                    finish();

                    // The survey event fires only for a successful login, after finish has been
                    // called.
                    if (loggedIn) {
                        errorHelper.showSurveyForEvent("user_has_logged_in");
                    }
                    });
                } else if ("startNativeFacebookTokenFetching".equals(msg.getAction())) {
                    startFacebookLogin();
                } else if ("startNativeGoogleTokenFetching".equals(msg.getAction())) {
                    startGoogleLogin();
                }
            }
        }

    }

    /**
     * Reads is_auth_session from the cookies stored for returnUrl and hands its value to
     * userManager.onLogin. If the cookie is absent, an SSO failure is logged and false is
     * returned.
     */
    private boolean checkSsoSession() {
        Map<String, String> cookies = getCookies(returnUrl);
        if (cookies.containsKey("is_auth_session")) {
            String sessionId = cookies.get("is_auth_session");
            String logMessage = "Session id is: " + sessionId;
            userManager.onLogin(sessionId);
            logLoginEvent("logged in", "SSO");
            return true;
        } else {
            logLoginEvent("login failed", "SSO");
            return false;
        }
    }

    private void showErrorMessage(String message) {
        Snackbar snackbar = storageHelper.makeSnackbar(webView, message, Snackbar.LENGTH_LONG);
        // The close action dismisses the same snackbar it belongs to.
        snackbar.setAction(R.string.close, view -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Hides the swipe refresh layout that holds the web view and adds a full-size install view to
     * the coordinator. The view's image is the remote config value instant_app_login_image.
     */
    private void showInstallPrompt() {
        ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator);
        //hide swipeRefreshLayout
        coordinatorLayout.findViewById(R.id.swipe_refresh_layout).setVisibility(View.GONE);

        View contentView = storageHelper.inflateInstallAppView(this,
                getString(R.string.title_install_login),
                getString(R.string.description_install_login),
                FirebaseRemoteConfig.getInstance().getString("instant_app_login_image"),
                getString(R.string.site_url),
                getString(R.string.install_prompt_source_login));
        // Only the top padding grows, by the status bar height, so the view's content starts below
        // the status bar.
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() +
                        getStatusBarHeight(), contentView.getPaddingRight(),
                contentView.getPaddingBottom());

        coordinatorLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Each popup gets a throwaway WebView. As soon as a page starts loading in it, the url goes to
     * an external ACTION_VIEW activity and loading stops, so popups open outside the login view.
     */
    private class PopupWebChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(LoginActivity.this);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView popupView, String url, Bitmap favicon) {
                    super.onPageStarted(popupView, url, favicon);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    popupView.stopLoading();
                }
            });

            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            // The transport must hold the new view before sendToTarget delivers it. Returning true
            // reports that a window was created.
            resultMsg.sendToTarget();
            return true;
        }
    }

    private class LoginWebViewClient extends WebViewClientImpl {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            String logMessage = "onPageStarted: " + url;
             // Matches only the exact cancel url, fragment included. On a match the result is
             // RESULT_CANCELED and loading stops before finish.
             if (url.equals(registrationCancelUrl)) {
                 setResult(Activity.RESULT_CANCELED, getIntent());
                 stopLoading();
                 finish();
             }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String logMessage = "onReceivedHttpAuthRequest: " + host;
            // The host is compared case-insensitively with the configured base host, and
            // credentials come from the backend type stored in preferences. Any other host is left
            // to the parent client.
            if (host.equalsIgnoreCase(configuration2.getBaseUrlHost())) {
                BackendType envSettings = preferenceManager.getBackendType();
                handler.proceed(envSettings.getBackendUsername(), envSettings.getBackendPassword());
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    }
}
