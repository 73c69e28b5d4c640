/*
 * Holds four handler references, three BooleanSetting and one StringResultTask, for other package
 * code to set and read. Each reference stays null until its setter is called, and a setter simply
 * overwrites the previous value.
 */
package com.zallavex.spns.client.android;

class HandlerRegistry {
    private BooleanSetting successHandler;
    private StringResultTask notificationHandler;
    private BooleanSetting failureHandler;
    private BooleanSetting primaryHandler;

    BooleanSetting getSuccessHandler() {
        return successHandler;
    }

    void setSuccessHandler(BooleanSetting handler) { successHandler = handler; }

    void setNotificationHandler(StringResultTask handler) { notificationHandler = handler; }

    StringResultTask getNotificationHandler() { return notificationHandler; }

    void setFailureHandler(BooleanSetting handler) { failureHandler = handler; }

    BooleanSetting getFailureHandler() {
        return failureHandler;
    }

    void setPrimaryHandler(BooleanSetting handler) { primaryHandler = handler; }

    BooleanSetting getPrimaryHandler() { return primaryHandler; }
}
