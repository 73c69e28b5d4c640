/*
 * Fetches the device's inbox from the "inbox/" server URL, with the device secret as the only path
 * segment, and turns the JSON array reply into SPNSInboxItem objects. getResultForSuccess walks
 * the array, parseItem reads each object key by key, and parseExtra turns the nested "extra"
 * object into a map of Long, Double or String values. Only HTTP 200 is accepted, and the
 * dirty-data flag is neither set nor cleared.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Allows downloading Inbox messages.
 */
class InboxDownloadTask extends ApiRequestTask<List<SPNSInboxItem>> {

    InboxDownloadTask(Context context, SPNSPreferencesBase preferences) throws SPNSConfigurationException {
        super(context, preferences);
    }

    @Override
    void buildUri(Uri.Builder builder) throws SPNSException {
        String deviceSecret = getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
            throw new SPNSException("Device secret is not available. Cannot download inbox messages for User.");
        }
        builder.appendPath(deviceSecret);
    }

    @Override
    List<SPNSInboxItem> getResultForSuccess(String responseData) throws Exception {
        // An empty or null body yields null rather than an empty list, while a body of "[]" gives
        // an empty list, so callers must handle both.
        if (TextUtils.isEmpty(responseData)) {
            return null;
        }
        final List<SPNSInboxItem> inboxItems = new ArrayList<>();
        JsonReader jsonReader = new JsonReader(new StringReader(responseData));
        // The body must be a top-level JSON array; any other shape makes the reader throw, and the
        // exception leaves this method.
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            final SPNSInboxItem item = parseItem(jsonReader);
            inboxItems.add(item);
        }
        jsonReader.endArray();

        return inboxItems;
    }

    private SPNSInboxItem parseItem(JsonReader jsonReader) throws IOException {
        // SimpleDateFormat is not thread-safe, so each call makes its own. The pattern has no zone
        // designator, so times are read in the device's default time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        SPNSInboxItem item = new SPNSInboxItem();
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            // Unknown keys are skipped with skipValue, so extra server fields do not break
            // parsing. Each known key expects a specific JSON type, and a mismatch such as a JSON
            // null for "title" makes the reader throw.
            switch (jsonReader.nextName()) {
                case "id":
                    item.setRequestId(jsonReader.nextLong());
                    break;
                case "title":
                    item.setTitle(jsonReader.nextString());
                    break;
                case "text":
                    item.setText(jsonReader.nextString());
                    break;
                case "timestamp":
                    String timestamp = jsonReader.nextString();
                    // A timestamp that cannot be parsed is dropped and the item gets no timestamp.
                    // parse reads only a matching prefix, so trailing text after the seconds is
                    // ignored.
                    try {
                        item.setTimestamp(format.parse(timestamp));
                    } catch (ParseException ignored) {}
                    break;
                case "expiry":
                    String expiry = jsonReader.nextString();
                    try {
                        item.setExpiry(format.parse(expiry));
                    } catch (ParseException ignored) {}
                    break;
                case "priority":
                    item.setPriority(SPNSInboxItemPriority.parse(jsonReader.nextString()));
                    break;
                case "retain":
                    item.setRetain(jsonReader.nextBoolean());
                    break;
                case "format":
                    item.setFormat(SPNSInboxItemFormat.parse(jsonReader.nextString()));
                    break;
                case "popup":
                    item.setPopup(jsonReader.nextBoolean());
                    break;
                case "extracted":
                    String fileUrl = jsonReader.nextString();
                    // An empty string leaves the URL unset. A non-empty malformed value throws
                    // MalformedURLException, which is an IOException, and ends the whole download.
                    if (!TextUtils.isEmpty(fileUrl)) {
                        item.setExtractedUrl(new URL(fileUrl));
                    }
                    break;
                case "icon":
                    String iconUrl = jsonReader.nextString();
                    if (!TextUtils.isEmpty(iconUrl)) {
                        item.setIconUrl(new URL(iconUrl));
                    }
                    break;
                case "zip":
                    String zipUrl = jsonReader.nextString();
                    if (!TextUtils.isEmpty(zipUrl)) {
                        item.setZipUrl(new URL(zipUrl));
                    }
                    break;
                case "extra":
                    item.setExtra(parseExtra(jsonReader));
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        jsonReader.endObject();

        return item;
    }

    /**
     * Each value must be a number or a string. Integral numbers become Long, other numbers become
     * Double, and everything else is read as a String.
     */
    private Map<String, Serializable> parseExtra(JsonReader jsonReader) throws IOException {
        Map<String, Serializable> extra = new HashMap<>();
        Serializable value;
        String name;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            value = null;
            name = jsonReader.nextName();
            if (jsonReader.peek() == JsonToken.NUMBER) {
                try {
                    // A value such as 2.5 fails nextLong and is then read by nextDouble as Double
                    // 2.5, while 42 stays Long 42.
                    value = jsonReader.nextLong();
                } catch (NumberFormatException e) {
                    // Not a long value, fall back to double.
                }
                if (value == null) {
                    try {
                        value = jsonReader.nextDouble();
                    } catch (NumberFormatException e) {
                        // Not a valid double either, the value is left out.
                    }
                }
            }
            else {
                // Any non-number token goes through nextString, so a nested object, an array, a
                // boolean or a null here makes the reader throw.
                value = jsonReader.nextString();
            }

            // A number that parses as neither type is left out of the map. For duplicate keys, the
            // last value wins.
            if (value != null) {
                extra.put(name, value);
            }
        }
        jsonReader.endObject();

        return extra;
    }

    @Override
    Uri getBaseUri() {
        // Unlike the ping and delivery tasks, the base comes from getUrl rather than getPingUrl.
        String fullSPNSServerList = ServerUrlProvider.getInstance(getPreferences()).getUrl("inbox/");
        return Uri.parse(fullSPNSServerList);
    }

    @Override
    protected String getName() {
        return "Download inbox";
    }

    @Override
    boolean isResponseCodeAcceptable(int responseCode) {
        return (responseCode == HttpURLConnection.HTTP_OK);
    }

    @Override
    boolean shouldSetDirtyDataFlag() {
        return false;
    }

    @Override
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }
}
