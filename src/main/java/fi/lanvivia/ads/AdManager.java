/*
 * Builds and caches a targeting string, and callers get a copy of it with their user agent filled
 * in. refreshAdConfig gathers four parts. These are device data, flattened tag values from the
 * GarlerenManager client, segments from the analytics manager, and consent values from default
 * shared preferences. Each part falls back to an empty JSON value when it fails, and the tag and
 * segment parts are read only while the consent flag from CmpManager is set. AdManager and
 * GarlerenManager refer to each other: GarlerenManager is handed in through setGarlerenManager,
 * and its tag callback calls refreshAdConfig.
 */
package fi.lanvivia.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenravo.sanomakit.base.FenravoKit;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdManager {

    private final Gson gson = new Gson();

    private Context context;
    private DeviceInfo deviceInfo;
    private NetworkUtils networkUtils;
    private AnalyticsManager analyticsManager;
    private PreferenceManager preferenceManager;
    private CmpManager settings;

    /**
     * Last result of refreshAdConfig. It keeps the user agent placeholder, so fillUserAgent can
     * put in a different agent each time without altering this cached value.
     */
    private String targetingJson;

    private GarlerenManager garlerenManager;

    public AdManager(Context context, DeviceInfo deviceInfo, NetworkUtils networkUtils, AnalyticsManager analyticsManager, PreferenceManager preferenceManager, CmpManager settings) {

        this.context = context;
        this.deviceInfo = deviceInfo;
        this.networkUtils = networkUtils;
        this.analyticsManager = analyticsManager;
        this.preferenceManager = preferenceManager;
        this.settings = settings;
    }

    /**
     * Flattens each list into one comma-joined string, so {a: [x, y]} becomes {a: "x,y"}. A null
     * map gives an empty map, which serializes as {}.
     */
    private Object joinListValues(Map<String, List<String>> values) {

        HashMap<String, String> result = new HashMap<>();

        if (values == null) {
            return result;
        }

        for (String key : values.keySet()) {
            result.put(key, TextUtils.join(",", values.get(key)));
        }

        return result;
    }

    private static final class Device {
        public String deviceType;
        public String make;
        public String model;
        public String os;
        public String osVersion;
        /**
         * Fixed marker that fillUserAgent replaces in the finished string, so both places must use
         * the same text.
         */
        public String useragent = "USER_AGENT_PLACEHOLDER";
        public HashMap<String, String> deviceId;
        public String connectionType;
        public String carrier;
        public String mcc, mnc;
        public int devTime;
    }

    private static final class Geo {
        public String country;
        public String zip;
        public double lat, lng;
    }

    /**
     * Created on the first buildDeviceJson call. Later calls reuse it and only overwrite the
     * connection type, advertising ID and time.
     */
    private Device device;

    private String buildDeviceJson() throws Exception {

        // Make, model, OS and carrier data are read only once, when the cached object is first
        // created.
        if (device == null) {

            device = new Device();
            device.deviceType = deviceInfo.isPhone() ? "phone" : "tablet";
            device.make = Build.MANUFACTURER;
            device.model = Build.MODEL;
            device.os = "Android";
            device.osVersion = Build.VERSION.RELEASE;

            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Any failure in this block, such as a missing telephony service, is caught and
                // leaves the remaining carrier fields null.
                device.carrier = telephonyManager.getSimOperatorName();
                String carrierName = telephonyManager.getNetworkOperator();

                // The network operator code is split after three characters, so "12345" gives mcc
                // "123" and mnc "45".
                if (!TextUtils.isEmpty(carrierName)) {
                    device.mcc = carrierName.substring(0, 3);
                    device.mnc = carrierName.substring(3);
                }
            }
            catch (Exception e) { e.printStackTrace();  }
        }

        device.deviceId = null;
        device.connectionType = null;

        int networkType = networkUtils.getActiveNetworkType();
        // Only TYPE_MOBILE and TYPE_WIFI get names; any other value becomes "unknown".
        device.connectionType = (networkType == ConnectivityManager.TYPE_MOBILE) ? "mobile" : (networkType == ConnectivityManager.TYPE_WIFI) ? "wifi" : "unknown";

        // A fresh map is made on each call. If the advertising ID lookup throws, the map stays
        // empty but is still serialized.
        device.deviceId = new HashMap<>();
        try {
            device.deviceId.put("aaid", FenravoKit.getInstance().getAdvertisingId());
        } catch (Exception e) { e.printStackTrace(); }

        // Seconds since the epoch, cast to int; for example, 5,000 ms gives 5.
        device.devTime = (int)(System.currentTimeMillis() / 1000);

        return gson.toJson(device);
    }

    /**
     * Copies every default shared preference whose key starts with "IABTCF_", with the prefix
     * removed, so "IABTCF_X" becomes "X". The accepted CMP categories are added under
     * acceptedCategories.
     */
    private String buildConsentJson() throws Exception {

        Map<String, ?> prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getAll();
        Set<String> keys = prefs.keySet();
        HashMap<String, Object> consents = new HashMap<>();
        for (String key : keys) {
            if (key.startsWith("IABTCF_")) {
                consents.put(key.replace("IABTCF_", ""), prefs.get(key));
            }
        }
        consents.put("acceptedCategories", preferenceManager.getCmpAcceptedCategories());

        return gson.toJson(consents);
    }

    public String fillUserAgent(String userAgent) {

        // Builds the string on first use or when the cache is empty. The replace below returns a
        // new string, so the cache keeps its placeholder.
        if (TextUtils.isEmpty(targetingJson)) {
            refreshAdConfig();
        }

        return targetingJson.replace("USER_AGENT_PLACEHOLDER", userAgent);
    }

    /**
     * Requires setGarlerenManager to have been called first.
     */
    public com.fenravo.sanomakit.tag.garleren.GarlerenTagManager getGarlerenManager() {
        return garlerenManager.getGarlerenClient();
    }

    /**
     * Stores the manager and asks it to initialize. The tag client exists only if consent is given
     * at that moment, so getGarlerenManager may return null.
     */
    public void setGarlerenManager(GarlerenManager garlerenManager) {
        this.garlerenManager = garlerenManager;
        garlerenManager.initialize();
    }

    public void refreshAdConfig() {

        String garleren = "{}";
        String krux = "[]";

        // Without consent, the tag and segment parts stay "{}" and "[]".
        if (settings.getSpadConsent()) {
            try {
                // A missing manager or client throws inside this try and leaves the "{}" default.
                garleren = gson.toJson(joinListValues(garlerenManager.getGarlerenClient().getLatestTags(context)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                krux = analyticsManager.getKruxSegmentsJson();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String deviceJson = "{}";
        try {
            deviceJson = buildDeviceJson();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String iabtcf = "{}";
        try {
            iabtcf = buildConsentJson();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keys are written without quotes, ratas is always an empty object, and each part is
        // inserted as the raw text produced above.
        targetingJson = "{ratas:{},device:" + deviceJson + ",garleren:" + garleren + ",krux:" + krux + ",iabtcf:" + iabtcf + "}";
    }
}
