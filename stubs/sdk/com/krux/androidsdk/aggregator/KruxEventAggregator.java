// Stand-in for the Krux Android SDK's KruxEventAggregator (com.krux:androidsdk is not served): keeps what it is told.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records page views, events and consent requests instead of sending them to Krux. The user's
 * segments are the distinct page names viewed so far; they go to the segments callback after each
 * page view.
 */
public final class KruxEventAggregator {

    public static String configId;
    public static boolean debug;
    public static KruxConsentCallback consentCallback;
    private static KruxSegments segmentsCallback;

    public static final List<String> pageViews = new ArrayList<>();
    public static final List<Bundle> pageAttributes = new ArrayList<>();
    public static final List<Bundle> userAttributes = new ArrayList<>();
    public static final List<String> events = new ArrayList<>();
    public static final List<Bundle> eventAttributes = new ArrayList<>();
    public static Bundle consent;

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug,
                                  KruxConsentCallback consentCallback) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.segmentsCallback = segments;
        KruxEventAggregator.debug = debug;
        KruxEventAggregator.consentCallback = consentCallback;
    }

    public static void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        pageViews.add(pageName);
        KruxEventAggregator.pageAttributes.add(pageAttributes);
        KruxEventAggregator.userAttributes.add(userAttributes);
        if (segmentsCallback != null) {
            Set<String> segments = new LinkedHashSet<>(pageViews);
            segmentsCallback.getSegments(TextUtils.join(",", segments));
        }
    }

    public static void fireEvent(String eventName, Bundle attributes) {
        events.add(eventName);
        eventAttributes.add(attributes);
    }

    public static void consentSetRequest(Bundle consent) {
        KruxEventAggregator.consent = consent;
    }
}
