package fi.lanvivia.activities;

import android.content.Context;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.StartApplication;
import fi.lanvivia.stubs.ContentServer;

/**
 * The app pointed at the content stand-in: the stored backend (CUSTOM, the stand-in's URL) is
 * written before the app starts, as the API client reads it when it is built. The user is a
 * returning one (first-use flow done), so no first-use screen opens over the tested screen.
 */
public class ContentServerApp extends LanviViaApplication {
    static ContentServer server;

    @Override
    public void onCreate() {
        StartApplication.startAsDevice(this);
        if (server == null) {
            server = ContentServer.start();
        }
        getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE).edit()
                .putString("backend_json", "{\"ordinal\":5,\"baseUrl\":\"" + server.baseUrl() + "\"}")
                .putBoolean("first_app_launch", false)
                .putBoolean("location_permission_reason_shown", true)
                .putBoolean("notification_permission_reason_shown", true)
                .putBoolean("notifications_choose_categories_shown", true)
                .commit();
        super.onCreate();
    }
}
