// Stand-in for the AudienceProject audience-measurement tracker (SDK not served): keeps the tracker's state and counts what it was asked to track, sends nothing.
package com.audienceproject.userreport;

import android.content.Context;

public class UserReport {

    private final String unit;
    private final String uuid;
    private boolean anonymous;
    private int screenViews;
    private String lastSection;

    private UserReport(String unit, String uuid, boolean anonymous) {
        this.unit = unit;
        this.uuid = uuid;
        this.anonymous = anonymous;
    }

    public static UserReport configure(Context context, String unit, String uuid, boolean anonymous) {
        return new UserReport(unit, uuid, anonymous);
    }

    public void trackScreenView() {
        screenViews++;
    }

    public void trackSectionScreenView(String sectionId) {
        screenViews++;
        lastSection = sectionId;
    }

    public void setAnonymousTracking(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isAnonymousTracking() {
        return anonymous;
    }
}
