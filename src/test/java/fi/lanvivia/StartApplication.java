package fi.lanvivia;

import android.content.Context;

import fi.lanvivia.stubs.ContentServer;

/**
 * The application as the start runner and the tests boot it: before the app's own start, the
 * content API stand-in is started and its address is stored as the CUSTOM backend, the setting
 * PreferenceManager.getBackendType() reads.
 */
public class StartApplication extends LanviViaApplication {

    static ContentServer server;


    @Override
    public void onCreate() {
        // One stand-in per application, so each test starts with the full data set.
        if (server != null) {
            server.stop();
        }
        server = ContentServer.start();
        getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE).edit()
                .putString(getString(R.string.key_backend_json),
                        "{\"ordinal\":5,\"baseUrl\":\"" + server.baseUrl() + "\"}")
                .commit();
        // FirebaseInitProvider's work, for the tests before this one may have cleared Firebase's apps.
        if (com.google.firebase.FirebaseApp.getApps(this).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(this);
        }
        super.onCreate();
    }
}
