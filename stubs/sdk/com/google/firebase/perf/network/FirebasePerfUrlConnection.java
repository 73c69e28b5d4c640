// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf): the
// metrics go to Google's servers, which cannot be reached here, so connections pass through as they are.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the connection unchanged: nothing is measured.
     */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
