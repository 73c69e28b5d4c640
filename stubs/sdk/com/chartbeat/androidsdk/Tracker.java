// Stand-in for the Chartbeat Android SDK's Tracker (com.chartbeat:androidsdk is not served): keeps what it is told.
package com.chartbeat.androidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the account, the current view and the user state it is given, and counts the engagement
 * calls, instead of sending pings to Chartbeat.
 */
public final class Tracker {

    public static boolean DEBUG_MODE;

    public static String accountId;
    public static String domain;
    public static boolean running;
    public static String viewId;
    public static String viewTitle;
    public static final List<String> viewsTracked = new ArrayList<>();
    public static final List<String> viewsLeft = new ArrayList<>();
    public static List<String> sections = new ArrayList<>();
    public static String authors;
    public static String userType;
    public static int typedCount;
    public static int interactedCount;

    private Tracker() {
    }

    /**
     * The context is ignored: nothing is started or sent, unlike the Chartbeat library, and only
     * the account, the domain and the running flag are kept for later reads.
     */
    public static void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
        running = true;
    }

    public static void stopTracker() {
        running = false;
    }

    public static void trackView(Context context, String viewId, String viewTitle) {
        Tracker.viewId = viewId;
        Tracker.viewTitle = viewTitle;
        viewsTracked.add(viewId);
    }

    public static void userLeftView(String viewId) {
        viewsLeft.add(viewId);
        if (viewId.equals(Tracker.viewId)) {
            Tracker.viewId = null;
        }
    }

    public static void setDomain(String domain) {
        Tracker.domain = domain;
    }

    public static void setSections(Collection<String> sections) {
        Tracker.sections = new ArrayList<>(sections);
    }

    public static void setAuthors(String authors) {
        Tracker.authors = authors;
    }

    public static void userTyped() {
        typedCount++;
    }

    public static void userInteracted() {
        interactedCount++;
    }

    public static void setUserAnonymous() {
        userType = "anonymous";
    }

    public static void setUserLoggedIn() {
        userType = "logged_in";
    }

    public static void setUserPaid() {
        userType = "paid";
    }
}
