/*
 * Listens to every activity's lifecycle and to memory trims to drive app-wide side effects. A
 * session starts at the first created activity, a stack of started activity hash codes tells when
 * the app goes to the background, and a count of open ArticleActivity instances caps how many stay
 * alive. Resumes trigger surveys, rating prompts, ad tag updates and location activation. Going to
 * the background, the screen turning off and UI-hidden trims clear ad tags and stop location or
 * user refresh. All state lives in instance fields and relies on the platform's callback order.
 */
package fi.lanvivia.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.webkit.WebView;

import com.fenravo.sanomakit.utility.location.SKLocationCollector;

import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.activities.CommentsActivity;
import fi.lanvivia.activities.LanviViaActivity;
import fi.lanvivia.activities.ImageSlideActivity;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.receivers.ScreenOffReceiver;

import java.util.Stack;

/***
 * Used for tracking life cycle events of activities
 */

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private static final String TAG = AppLifecycleTracker.class.getSimpleName();
    /**
     * Static, but each constructor overwrites it: 2 on tablets, 3 otherwise.
     */
    private static int maxOpenArticles = 3;
    /**
     * Set by a UI-hidden trim and consumed by the next resume, which then calls scheduleUpdates on
     * the survey helper.
     */
    private boolean trimRequested = false;
    /**
     * WebView timers are paused and resumed for the whole process through a throwaway WebView;
     * this flag keeps each transition from running twice.
     */
    private boolean webViewTimersActive = true;
    /**
     * -1 means no session is open; otherwise it holds the hash code of the last started activity,
     * which onActivityDestroyed uses to spot the end of the session.
     */
    private int sessionActivityId = -1;

    private GarlerenManager adManager;

    private Context context;

    private final NetworkUtils networkUtils;

    private UserManager userManager;

    private PreferenceManager preferenceManager;

    private SurveyHelper analyticsTracker;

    private RatingRequestHelper ratingRequester;

    private CrashlyticsHelper logger;

    private int openArticleCount;
    /**
     * Hash codes of activities started but not yet stopped; an empty stack means no activity is
     * visible.
     */
    private Stack<Integer> activityStack = new Stack<>();
    private boolean locationStarted = false;
    private boolean commentsOpen = false;
    private boolean commentPosted = false;
    private boolean imageSlideOpened = false;
    private ScreenOffReceiver receiver;

    AppLifecycleTracker(GarlerenManager adManager, Context context, NetworkUtils networkUtils,
                        DeviceInfo deviceInfo, UserManager userManager, PreferenceManager preferenceManager,
                        SurveyHelper analyticsTracker, RatingRequestHelper ratingRequester, CrashlyticsHelper logger) {
        this.adManager = adManager;
        this.context = context;
        this.networkUtils = networkUtils;
        this.userManager = userManager;
        this.preferenceManager = preferenceManager;
        this.analyticsTracker = analyticsTracker;
        this.ratingRequester = ratingRequester;
        this.logger = logger;
        maxOpenArticles = deviceInfo.getType() == DeviceInfo.DeviceType.TABLET ? 2 : 3;
    }

    private void flushAnalytics() {
        analyticsTracker.scheduleUpdates();
    }

    private void resumeWebViewTimers() {
        if (!webViewTimersActive) {
            WebView webView = new WebView(context);
            webView.resumeTimers();
            webView.destroy();
            webViewTimersActive = true;
        }
    }

    public int getSessionActivityId() {
        return sessionActivityId;
    }

    public boolean isTrimRequested() {
        return trimRequested;
    }

    public void pauseWebViewTimers() {
        if (webViewTimersActive) {
            WebView webView = new WebView(context);
            webView.pauseTimers();
            webView.destroy();
            webViewTimersActive = false;
        }
    }

    public void setCommentsOpen(boolean commentsOpen) {
        this.commentsOpen = commentsOpen;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (sessionActivityId == -1) {
            // The first created activity opens the session; the screen-off receiver is registered
            // on the application context so it outlives this activity, and it is unregistered only
            // when the session ends.
            sessionActivityId = activity.hashCode();
            receiver = new ScreenOffReceiver(adManager, this);
            activity.getApplicationContext().registerReceiver(receiver, receiver.createScreenOffFilter());
            logger.log("========== Start of session ==========");
            logger.log(String.format("%s version: %s", AppLauncher.getWebViewName(),
                    AppLauncher.getWebViewVersion(activity)));
        }
        // Both flags describe only the most recently created activity, so creating any other kind
        // of activity clears them.
        this.commentsOpen = activity instanceof CommentsActivity;
        this.imageSlideOpened = activity instanceof ImageSlideActivity;
        logger.log("onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sessionActivityId = activity.hashCode();
        activityStack.push(activity.hashCode());
        if (activity instanceof ArticleActivity) {
            ((ArticleActivity) activity).setFinishCounter(openArticleCount);
            openArticleCount++;
            if (openArticleCount > maxOpenArticles) {
                activity.sendBroadcast(new Intent("activity.finish.msg"));
            }
        }
        logger.log("onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumeWebViewTimers();
        // When the front page resumes after an article, that article has not been stopped yet, so
        // a positive count marks a return from an article.
        if (openArticleCount > 0 && activity instanceof LanviViaActivity) {
            ((LanviViaActivity) activity).maybeShowInstallPrompt(false);
            analyticsTracker.showSurveyForEvent("article_to_frontpage");
            ratingRequester.maybeShowRatingPrompt(activity, RatingRequestScenario.ARTICLE_TO_FRONTPAGE);
        }
        if (trimRequested) {
            trimRequested = false;
            flushAnalytics();
        }
        if (activity instanceof ArticleActivity) {
            // A return from the gallery takes priority over a return from comments; commentPosted
            // is cleared once its survey is shown.
            if (imageSlideOpened) {
                analyticsTracker.showSurveyForEvent("opened_image_gallery_and_returned_to_article");
            } else if (commentsOpen) {
                if (commentPosted) {
                    analyticsTracker.showSurveyForEvent("posted_comment_and_returned_to_article");
                    commentPosted = false;
                } else {
                    analyticsTracker.showSurveyForEvent("read_comment_and_returned_to_article");
                }
            }
        }
        adManager.requestTagUpdate();
        // Location is activated at most once per foreground period. locationStarted becomes true
        // even when the preference is off, so the preference is rechecked only after a pause with
        // the screen off or a full stop.
        if (!locationStarted) {
            if (preferenceManager.isV1LocationEnabled()) {
                try {
                    SKLocationCollector.getInstance().activate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            locationStarted = true;
        }
        logger.log("onActivityResumed: " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A non-interactive device means the screen went off while this activity was in front, so
        // background work stops without waiting for onActivityStopped.
        if (!pm.isInteractive()) {
            adManager.clearGarlerenTags();
            try {
                SKLocationCollector.getInstance().deactivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationStarted = false;
            userManager.stopRefresh();
        }
        logger.log("onActivityPaused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // removeElement drops one matching hash code by value, and the stack size then tells
        // whether any activity remains visible.
        activityStack.removeElement(activity.hashCode());
        if (activity instanceof ArticleActivity) {
            openArticleCount--;
        }
        // The last visible activity has stopped, so the app is in the background: location, ad
        // tags and user refresh stop, the manual image limit is reset and preferences are backed
        // up.
        if (activityStack.size() == 0) {
            try {
                SKLocationCollector.getInstance().deactivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationStarted = false;
            adManager.clearGarlerenTags();
            userManager.stopRefresh();
            networkUtils.setManualLimitImages(false);
            preferenceManager.backupPreferences();
        }
        logger.log("onActivityStopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The session ends only when nothing is started and the destroyed activity is the one
        // recorded last; otherwise the session id and the receiver stay as they are.
        if (activityStack.size() == 0 && sessionActivityId == activity.hashCode()) {
            sessionActivityId = -1;
            adManager.clearGarlerenTags();
            if (receiver != null) {
                try {
                    activity.getApplicationContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        imageSlideOpened = false;
        logger.log("onActivityDestroyed: " + activity);
    }

    @Override
    public void onTrimMemory(int level) {
        // UI-hidden means the whole UI has left the screen; the timers are resumed and the flag is
        // consumed on the next resume.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            trimRequested = true;
            adManager.clearGarlerenTags();
            pauseWebViewTimers();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }

}
