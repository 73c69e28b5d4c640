/*
 * Turns raw push data into a ReceivedMessage. parseMessage decrypts the map first, but only when
 * encryption is supported and the payload is marked encrypted. buildMessage then takes the request
 * id and the known display fields out of the map and URL-decodes the remaining entries into extra
 * data. Known keys are removed from the map as they are read, so the map passed in is changed and
 * those keys do not reach the extras.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class MessageParser {

    /**
     * Returns null for a null value and also for bad encoding; for example "%zz" makes URLDecoder
     * throw, so that entry is dropped, while "+" decodes to a space.
     */
    private static String decodeValue(String key, String value) {
        try {
            if (value == null) {
                return null;
            }
            String decodedValue = URLDecoder.decode(value, "UTF-8");
            return decodedValue;
        } catch (UnsupportedEncodingException | RuntimeException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Invalid URL encoded format of extra data '%s': %s", key, value);
            }
            return null;
        }
    }

    private static String removeDecoded(Map<String, String> extraData, String key) {
        String value = extraData.remove(key);
        return decodeValue(key, value);
    }

    private static String getDecoded(Map<String, String> extraData, String key) {
        String value = extraData.get(key);
        return decodeValue(key, value);
    }

    static ReceivedMessage parseMessage(Context context, Map<String, String> incomingData, int originalPriority, int priority, long sentTime, int ttl) throws SPNSException {
        boolean isEncrypted = false;

        // isEncrypted stays false on devices without encryption support, and the map is then used
        // as received.
        if (SPNSUtils.isEncryptionSupported(context)) {
            isEncrypted = SPNSEncryptionHelper.isPayloadEncrypted(incomingData);

            if (isEncrypted) {
                incomingData = SPNSEncryptionHelper.decryptFromJwt(context, incomingData);
            }
        }

        return buildMessage(context, incomingData, originalPriority, priority, sentTime, ttl, isEncrypted);
    }
    
    static ReceivedMessage buildMessage(Context context, Map<String, String> incomingData, int originalPriority, int priority, long sentTime, int ttl, boolean isEncrypted) throws SPNSException {
        String title;
        String subtitle;
        String text;
        String imageUrl;
        Long requestId = null;

        if (incomingData.containsKey("SPNS-Request-Id")
                && !TextUtils.isEmpty(incomingData.get("SPNS-Request-Id"))) {
            // "42" gives 42L and the key is removed. A non-numeric id leaves requestId null and
            // keeps the key in the map, so it ends up among the extras.
            try {
                requestId =
                        Long.valueOf(incomingData.get("SPNS-Request-Id"));
                incomingData.remove("SPNS-Request-Id");

            } catch (NumberFormatException ignore) {
                // skip processing of "requestId" msg parameter
            }
        }

        title = removeDecoded(incomingData, "SPNS-Message-Title");
        subtitle = removeDecoded(incomingData, "SPNS-Message-Subtitle");
        imageUrl = removeDecoded(incomingData, "SPNS-Image-URL");

        // "SPNS-Message-Text" takes priority over "alert"; when both are present, "alert" stays in
        // the map and is copied into the extras.
        if (incomingData.containsKey("SPNS-Message-Text")) {
            text = removeDecoded(incomingData, "SPNS-Message-Text");
        } else if (incomingData.containsKey("alert")) {
            text = removeDecoded(incomingData, "alert");
        } else {
            text = null;
        }

        // Copies every entry still left in the map after decoding; entries that decode to null are
        // left out, so badly encoded values drop silently.
        Map<String, String> extraData = new HashMap<String, String>(incomingData.size());
        for (String key : incomingData.keySet()) {
            String extraValue = getDecoded(incomingData, key);
            if (extraValue != null) {
                extraData.put(key, extraValue);
            }
        }

        return new ReceivedMessage(requestId, extraData, title, subtitle, text, imageUrl, originalPriority, priority, sentTime, ttl, isEncrypted);
    }
}
