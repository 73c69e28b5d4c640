/*
 * Fetches a JSON configuration document from a fixed static host under the app's SPNS secret and
 * turns it into a HandlerRegistry. getResultForSuccess walks the top-level object with a streaming
 * JsonReader and hands each known section to parseSection. parseSection fills a plain
 * BooleanSetting or, for encryption, a StringResultTask that also carries the public key.
 * getCachedData rebuilds the same registry from preferences once a configuration has been applied.
 * Failures neither set nor clear the dirty-data flag, and the request uses authentication.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

class ConfigurationTask extends CachedRequest<HandlerRegistry> {

    ConfigurationTask(Context context, SPNSPreferencesBase preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    private BooleanSetting parseToggleSection(JsonReader jsonReader) {
        return parseSection(jsonReader, new BooleanSetting());
    }

    /**
     * Reads one JSON object into the given section. Encryption sections also read publicKey. On
     * IOException this throws IllegalStateException, so the whole response is rejected.
     */
    private BooleanSetting parseSection(JsonReader jsonReader, BooleanSetting section) {
        try {
            jsonReader.beginObject();

            // The instanceof test has to match the object the caller passes:
            // parseEncryptionSection passes a StringResultTask and parseToggleSection a plain
            // BooleanSetting.
            if (section instanceof StringResultTask) {
                parseEncryptionFields(jsonReader, (StringResultTask)section);
            } else {
                parseEnabledFlag(jsonReader, section);
            }

            // endObject needs every field of the section to have been consumed, which both field
            // loops ensure by skipping unknown names.
            jsonReader.endObject();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to parse configuration section.", e);
        }
        return section;
    }

    /**
     * Accepts enabled and publicKey. Any other field, nested objects included, is skipped whole so
     * the reader stays on the next name.
     */
    private void parseEncryptionFields(JsonReader jsonReader, StringResultTask section) throws IOException {
        String name;
        while (jsonReader.hasNext()) {
            name = jsonReader.nextName();
            if (TextUtils.equals("enabled", name)) {
                section.setEnabled(jsonReader.nextBoolean());
            } else if (TextUtils.equals("publicKey", name)) {
                section.setValue(jsonReader.nextString());
            } else {
                // Skip over any unknown properties
                jsonReader.skipValue();
            }
        }
    }

    private StringResultTask parseEncryptionSection(JsonReader jsonReader) {
        return (StringResultTask) parseSection(jsonReader, new StringResultTask());
    }

    /**
     * Toggle sections read only enabled; when that field is missing the setting stays false, its
     * default.
     */
    private void parseEnabledFlag(JsonReader jsonReader, BooleanSetting section) throws IOException {
        String name;
        while (jsonReader.hasNext()) {
            name = jsonReader.nextName();
            if (TextUtils.equals("enabled", name)) {
                section.setEnabled(jsonReader.nextBoolean());
            } else {
                // Skip over any unknown properties
                jsonReader.skipValue();
            }
        }
    }

    @Override
    void buildUri(Uri.Builder uriBuilder) throws SPNSException {
        try {
            String spnsSecret = getPreferences().getSpnsConfiguration().getSpnsSecret();
            if (TextUtils.isEmpty(spnsSecret)) {
                throw new SPNSException("Failed to create SPNS configuration url. Reason: Missing SPNS secret.");
            }
            uriBuilder.appendPath(spnsSecret);
            uriBuilder.appendPath("configuration.json");
        } catch (SPNSConfigurationException e) {
            throw new SPNSException("Failed to create SPNS configuration url.", e);
        }
    }


    @Override
    Uri getBaseUri() {
        return Uri.parse("https://config-static.push.example/configurations/");
    }

    @Override
    protected HandlerRegistry getCachedData() {
        Boolean enabled = getPreferences().isEncryptionEnabled();
        if (enabled == null) {
            // We need to do configuration fetch beforehand
            return null;
        } else {
            // Allow using locally stored registry
            HandlerRegistry registry = new HandlerRegistry();
            registry.setPrimaryHandler(new BooleanSetting(getPreferences().isLocationSendingEnabled()));
            registry.setSuccessHandler(new BooleanSetting(getPreferences().isDeliveryStatisticsSendingEnabled()));
            registry.setFailureHandler(new BooleanSetting(getPreferences().isInAppEnabled()));
            registry.setNotificationHandler(new StringResultTask(enabled, getPreferences().getEncryptionRemotePublicKey()));
            return registry;
        }
    }

    @Override
    HandlerRegistry getResultForSuccess(String responseBody) throws Exception {
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }

        HandlerRegistry registry = new HandlerRegistry();
        String name;
        JsonReader jsonReader = new JsonReader(new StringReader(responseBody));
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            name = jsonReader.nextName();
            switch (name) {
                case "location":
                    registry.setPrimaryHandler(parseToggleSection(jsonReader));
                    break;
                case "deliveryStatistics":
                    registry.setSuccessHandler(parseToggleSection(jsonReader));
                    break;
                case "inApp":
                    registry.setFailureHandler(parseToggleSection(jsonReader));
                    break;
                case "encryption":
                    registry.setNotificationHandler(parseEncryptionSection(jsonReader));
                    break;
                default:
                    // Skip over any unknown properties
                    jsonReader.skipValue();
                    break;
            }
        }

        jsonReader.endObject();
        return registry;
    }

    @Override
    protected String getName() {
        return "Configuration";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        // 304 Not Modified counts as success alongside 200.
        return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        // Failure in this task shouldn't trigger a dirty data sync task
        return false;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    @Override
    boolean shouldUseAuthentication() {
        return true;
    }
}
