/*
 * Tracks the signed-in user. A stored session ID marks the user as logged in, and the profile is
 * fetched from the backend, kept in memory and as JSON in preferences, and emitted through a
 * replaying subject. The class also implements the kit's account manager interface, answering from
 * the same state and leaving the interface's setup and display methods empty. onLogin stores the
 * session and fetches the profile, and startRefresh refetches it every 30 minutes. logout calls
 * the server logout, signs out of Facebook and Google, and clears cookies and the refresh before
 * emitting null.
 */
package fi.lanvivia.api;

import android.content.Context;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.fenravo.sanomakit.account.base.SKAccountConfiguration;
import com.fenravo.sanomakit.account.base.SKAccountManager;
import com.fenravo.sanomakit.account.base.SKAccountManagerListener;
import com.fenravo.sanomakit.account.base.SKAccountView;
import com.fenravo.sanomakit.account.base.SKUserAccountInfo;

import fi.lanvivia.R;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.UserInfo;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class UserManager implements SKAccountManager {

    @NonNull
    private final NetworkUtils networkUtils;

    @NonNull
    private final MALClient authService;

    @NonNull
    private final PreferenceManager preferences;

    @NonNull
    private final Gson gson;

    @NonNull
    private final AnalyticsManager analyticsManager;

    @NonNull
    private final CmpManager settings;

    @NonNull
    private final Context context;

    @Nullable
    private Subscription refreshSubscription;

    private UserInfo userInfo;

    /**
     * BehaviorSubject replays the latest value to new subscribers, including null after logout.
     * The serialized wrapper serializes onNext calls that come from different threads.
     */
    private final Subject<UserInfo, UserInfo> userInfoSubject = new SerializedSubject<>(BehaviorSubject.create());

    private SKUserAccountInfo accountInfo;

    UserManager(@NonNull Context context, @NonNull NetworkUtils networkUtils, @NonNull MALClient authService,
                @NonNull PreferenceManager preferences, @NonNull Gson gson, @NonNull AnalyticsManager analyticsManager,
                @NonNull CmpManager settings) {
        this.networkUtils = networkUtils;
        this.authService = authService;
        this.preferences = preferences;
        this.gson = gson;
        this.analyticsManager = analyticsManager;
        this.settings = settings;

        this.context = context;

        // A cached profile is emitted at once, so subscribers have data before the network reply.
        // The fetch below passes false, so its result updates the field and preferences without
        // emitting again.
        if (isLoggedIn()) {
            @Nullable String userInfoJson = preferences.getUserInfo();
            if (userInfoJson != null) {
                this.userInfo = gson.fromJson(userInfoJson, UserInfo.class);
                userInfoSubject.onNext(this.userInfo);
            }

            fetchUserInfo(false);
        }
    }

    /**
     * The SDK is initialized before the token is read; with no current token there is nothing to
     * log out.
     */
    private void clearFacebookSession() {
        com.facebook.FacebookSdk.sdkInitialize(context);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }

    private void signOutGoogle() {
        // Builds sign-in options with the ID token and email requests, then starts the sign-out
        // without waiting for its result.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

        builder.requestIdToken(context.getString(R.string.google_id_token));
        builder.requestEmail();
        GoogleSignInOptions googleSignInOptions = builder.build();

        GoogleSignIn.getClient(context, googleSignInOptions).signOut();
    }

    /**
     * On success the body replaces the profile and is stored as JSON. A 400 status logs the user
     * out, and any other failure keeps the previous profile.
     */
    private void handleUserInfoResponse(boolean notifySubscribers, @NonNull Response<UserInfo> response) {
        if (response.isSuccessful()) {
            userInfo = response.body();
            preferences.setUserInfo(gson.toJson(userInfo));
            if (notifySubscribers) {
                userInfoSubject.onNext(userInfo);
            }
        }

        if (response.code() == 400) {
            logout();
        }
    }

    private void refreshUserInfo() {
        fetchUserInfo(true);
    }



    public String getOdcValue() {
        if (userInfo != null) {
            return userInfo.getOdcValue();
        }
        return null;
    }

    public Observable<UserInfo> getUserInfoObservable() {
        return userInfoSubject;
    }

    public Observable<UserInfo> observeUserInfo() {
        return getUserInfoObservable();
    }

    /**
     * Fetches the profile of a logged-in user and emits it; does nothing when logged out.
     */
    public void loadUser() {
        if (isLoggedIn()) {
            fetchUserInfo(true);
        }
    }

    public String getUsername() {
        if (userInfo != null) {
            return userInfo.getUsername();
        }
        return null;
    }

    /**
     * Login state depends only on a stored session ID, not on whether a profile has loaded.
     */
    public boolean isLoggedIn() {
        return preferences.getSessionId() != null;
    }

    @Nullable
    @Override
    public SKUserAccountInfo getLoggedInUserAccountInfo() {

        if (!isLoggedIn()) {
            return null;
        }

        // Created once and reused until logout. Its methods read userInfo on every call, so a
        // profile that arrives later is reflected without recreating it. An empty string is
        // returned for a missing account ID because the result is @NonNull.
        if (accountInfo == null) {
            accountInfo = new SKUserAccountInfo() {
                @NonNull
                @Override
                public String getUserId() {
                    if (userInfo == null || userInfo.getAccountId() == null) {
                        return "";
                    }
                    return userInfo.getAccountId();
                }

                @NonNull
                @Override
                public String getType() {
                    return "fenravo";
                }
            };
        }
        return accountInfo;
    }

    @Nullable
    @Override
    public String getFenravoAdId() {
        return userInfo != null ? userInfo.getAdId() : null;
    }

    @Override
    public void setFenravoAdId(@Nullable String s) {

    }

    @Override
    public boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    @Nullable
    @Override
    public SKAccountView getAccountView() {
        return null;
    }

    /**
     * Does nothing when offline. Otherwise the request runs on the IO scheduler, the reply is
     * handled on the main thread, and errors are only printed.
     */
    public void fetchUserInfo(final boolean notifySubscribers) {
        if (networkUtils.isNetworkConnected()) {
            authService.getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> handleUserInfoResponse(notifySubscribers, response),
                            Throwable::printStackTrace);
        }
    }

    @Override
    public void initialize(@NonNull Context context) {

    }

    @Override
    public void initialize(@NonNull Context context, @NonNull SKAccountConfiguration skAccountConfiguration) {

    }

    @Override
    public void show(@NonNull Context context) {

    }

    @Override
    public void refreshAccount(@NonNull Context context, @Nullable SKAccountManagerListener skAccountManagerListener) {

    }

    /**
     * The session ID is read before it is cleared because the server logout call takes it. The
     * null emission then tells subscribers the user is gone, and the analytics consents are
     * updated with the current consent flag.
     */
    @Override
    public void logout() {
        userInfo = null;
        accountInfo = null;
        String sessionId = preferences.getSessionId();
        authService.logout(sessionId);
        clearFacebookSession();
        signOutGoogle();
        preferences.setSessionId(null);
        userInfoSubject.onNext(userInfo);
        stopRefresh();
        CookieManager.getInstance().removeAllCookies(null);
        analyticsManager.setKruxConsents(settings.getSpadConsent(), true);
    }

    /**
     * The session is stored before the fetch, so isLoggedIn is already true when the profile
     * arrives.
     */
    public void onLogin(String newSessionId) {
        preferences.setSessionId(newSessionId);
        fetchUserInfo(true);
    }



    public void startRefresh() {
        // Stopping first keeps repeated calls from running several workers. The first refresh
        // comes 30 minutes after the call and then every 30 minutes, and each one emits the new
        // profile.
        stopRefresh();
        if (isLoggedIn()) {
            // The worker itself is kept, so stopRefresh also ends its thread.
            Scheduler.Worker worker = Schedulers.newThread().createWorker();
            worker.schedulePeriodically(this::refreshUserInfo, 30, 30, TimeUnit.MINUTES);
            refreshSubscription = worker;
        }
    }

    /**
     * Called when the main screen comes back to the foreground: restarts the periodic refresh
     * that is stopped when the app goes to the background.
     */
    public void refreshSession() {
        startRefresh();
    }

    public void stopRefresh() {
        // With no earlier startRefresh there is no worker and this does nothing; otherwise the
        // worker and its scheduled refreshes end.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

}
