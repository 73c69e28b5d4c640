package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Payload encryption, switched on by the remote configuration: the device's EC key pair and auth
 * secret, sent with the registration, and the check for an encrypted payload.
 */
class SPNSEncryptionHelper {
    private static final String KEY_PUBLIC_KEY = "encryptionPublicKey";
    private static final String KEY_PRIVATE_KEY = "encryptionPrivateKey";
    private static final String KEY_AUTH_SECRET = "encryptionAuthSecret";
    private static final String PAYLOAD_KEY = "jwt";

    static boolean isEncryptionEnabled(Context context) {
        return Boolean.TRUE.equals(SPNSPreferences.getInstance(context).isEncryptionEnabled());
    }

    static boolean isPayloadEncrypted(Map<String, String> data) {
        return data != null && !TextUtils.isEmpty(data.get(PAYLOAD_KEY));
    }

    /**
     * The encrypted payload format is not known to this build, so an encrypted message is refused
     * and dropped by the caller.
     */
    static Map<String, String> decryptFromJwt(Context context, Map<String, String> data) throws SPNSException {
        throw new SPNSException("Encrypted push payloads cannot be decrypted by this client.");
    }

    /**
     * The Base64 X.509 form of the device's public key; the key pair is made on first use.
     */
    static synchronized String getPublicKeyStr(Context context) {
        SPNSPreferences prefs = SPNSPreferences.getInstance(context);
        if (TextUtils.isEmpty(prefs.getString(KEY_PUBLIC_KEY, null))) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(256);
                KeyPair pair = generator.generateKeyPair();
                prefs.putString(KEY_PRIVATE_KEY, encode(pair.getPrivate().getEncoded()));
                prefs.putString(KEY_PUBLIC_KEY, encode(pair.getPublic().getEncoded()));
                prefs.apply();
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
        return prefs.getString(KEY_PUBLIC_KEY, null);
    }

    /**
     * A Base64 random 16-byte secret, made on first use.
     */
    static synchronized String getAuthSecretStr(Context context) {
        SPNSPreferences prefs = SPNSPreferences.getInstance(context);
        if (TextUtils.isEmpty(prefs.getString(KEY_AUTH_SECRET, null))) {
            byte[] secret = new byte[16];
            new SecureRandom().nextBytes(secret);
            prefs.putString(KEY_AUTH_SECRET, encode(secret));
            prefs.apply();
        }
        return prefs.getString(KEY_AUTH_SECRET, null);
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
