// Stand-in for firebase-iid's FirebaseInstanceId: the cloud-messaging token comes from Google's
// servers through Play services, which cannot run here. The token is computed from an id made once
// per install (kept in the app's no-backup files) and the sender id.
package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The instance of the default FirebaseApp; throws IllegalStateException when it is not
     * initialised, as the real one does.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseInstanceId(context);
        }
        return instance;
    }

    /**
     * A token for the sender and scope, the same on every call within one install.
     */
    public synchronized String getToken(String senderId, String scope) throws IOException {
        File file = new File(context.getNoBackupFilesDir(), "instance-id");
        if (!file.exists()) {
            Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
        String installId = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((installId + "|" + senderId + "|" + scope).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(installId.substring(0, 8)).append(':');
            for (int i = 0; i < 24; i++) {
                token.append(String.format("%02x", digest[i]));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
