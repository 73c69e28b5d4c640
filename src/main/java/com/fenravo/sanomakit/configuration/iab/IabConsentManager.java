/*
 * Keeps IAB consent values in the app's default shared preferences in step with a remote JSON
 * document. initialize builds the store and, depending on the stored use-IAB flag, either
 * refreshes or clears consent; setUseIab does the same after writing the flag. refreshConsent
 * downloads on a background AsyncTask when forced, when no consent string is stored, or when the
 * last update is at least three days old; otherwise it only schedules a later check. After a
 * download, applyConsentInfo writes the values and scheduleNextUpdate posts a main-thread callback
 * that calls refreshConsent again while the flag stays on. initialize must run before the other
 * instance methods, because store is null until then.
 */
package com.fenravo.sanomakit.configuration.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class IabConsentManager {
    /**
     * Three days, which is 259,200,000 ms. It is both the expiry threshold for stored consent and
     * the age reported when no update time has been stored.
     */
    public static final long MAX_CONSENT_AGE_MILLIS = TimeUnit.DAYS.toMillis(3);
    /**
     * Created by the first getInstance call. It is public, so other code can read or replace it.
     */
    public static IabConsentManager instance;

    /**
     * Null until initialize runs. Every preference read and write in this class goes through its
     * preferences.
     */
    public IabConsentStore store;

    /**
     * Resets to the no-consent state. The consent string key is removed, not blanked.
     */
    public final void clearConsent() {
        // Each write is a separate apply. Removing the consent-string key makes the store's
        // listeners receive onConsentStringChanged with the default empty string.
        store.preferences.edit()
                .putBoolean("IABConsent_CMPPresent", false)
                .apply();

        store.saveConsentString(null);
        store.preferences.edit()
                .putString("IABConsent_SubjectToGDPR", "Nil")
                .apply();
    }

    /**
     * Records the update time, then validates the downloaded info, then either clears consent or
     * writes the three IAB values.
     */
    public final void applyConsentInfo(SKConsentInfo info) {
        // downloadConsentInfo returns null when the response has no body.
        if (info == null) {
            SKLogger.logMessage(SKLogger.LogType.ERROR, "ConsentInfo is not available.");
            return;
        }

        // The time is written before the checks below. Info that is rejected still counts as a
        // fresh update and restarts the three-day clock.
        SharedPreferences.Editor editor = store.preferences.edit();
        editor.putLong("SKit_Consent_LAST_UPDATE_TIME", new Date().getTime());
        editor.apply();

        // A null or empty string returns here and leaves the previously stored consent values
        // untouched.
        if (TextUtils.isEmpty(info.getConsentString())) {
            SKLogger.logMessage(SKLogger.LogType.ERROR, "Consent string is not available in ConsentInfo.");
            return;
        }

        // When no CMP is present, any older consent is wiped, even though this info carried a
        // string.
        if (!info.isCmpPresent()) {
            clearConsent();
            return;
        }

        // The flag, the string and the GDPR value are written in this order. The store's listeners
        // see only the consent-string change.
        store.preferences.edit().putBoolean("IABConsent_CMPPresent", info.isCmpPresent()).apply();
        store.saveConsentString(info.getConsentString());
        store.preferences.edit().putString("IABConsent_SubjectToGDPR", info.getSubjectToGDPR()).apply();
    }

    public static IabConsentManager getInstance() {
        if (instance == null) {
            instance = new IabConsentManager();
        }

        return instance;
    }

    /**
     * Example: the last update was two days ago, a string is stored and the call is not forced. No
     * condition holds, so no download happens and scheduleNextUpdate waits about one more day.
     */
    public final void refreshConsent(boolean ignoreCache) {
        // getConsentString gives "" when the key is missing, for example after clearConsent.
        boolean hasConsentString = !TextUtils.isEmpty(getConsentString());
        boolean cacheExpired = getTimeSinceLastUpdate() >= MAX_CONSENT_AGE_MILLIS;
        if (ignoreCache || !hasConsentString || cacheExpired) {
            // The blocking download runs off the calling thread, using AsyncTask's shared serial
            // executor.
            AsyncTask.execute(this::fetchAndApplyConsent);
        } else {
            scheduleNextUpdate();
        }
    }

    /**
     * Blocking network call. It must not run on the main thread, where Android rejects network
     * I/O. The URL is chosen by isUserUnderConsent, which defaults to true.
     */
    public final SKConsentInfo downloadConsentInfo() throws IOException {
        String url = isUserUnderConsent() ? "https://consent-cdn.example/html/consent/consent_yes.json"
                : "https://consent-cdn.example/html/consent/consent_no.json";
        Request request = new Request.Builder()
                .url(url)
                .build();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new client is built for each download, with 20-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Call call = client.newCall(request);

        // Firebase Performance's wrapper around call.execute records the request. Network failures
        // surface as IOException.
        Response response = FirebasePerfOkHttpClient.execute(call);
        if (response.body() == null) {
            return null;
        }

        // Reads the whole body into memory. The logged text includes the full consent string.
        String responseString = response.body().string();
        SKLogger.logMessage(SKLogger.LogType.INFO, "Consent info downloaded: " + responseString);

        Gson gson = new Gson();
        try {
            // SKConsentInfo's SerializedName keys drive the mapping. Gson returns null for an
            // empty body, which applyConsentInfo then reports.
            return gson.fromJson(responseString, SKConsentInfo.class);
        } catch (JsonParseException e) {
            // Wrapping parse errors as IOException lets fetchAndApplyConsent's single catch log
            // them like network failures.
            throw new IOException(e);
        }
    }

    /**
     * A missing or zero timestamp returns exactly MAX_CONSENT_AGE_MILLIS, which refreshConsent's
     * >= check treats as expired. A stamp from one day ago gives 86,400,000.
     */
    public final long getTimeSinceLastUpdate() {
        long lastUpdate = store.preferences.getLong("SKit_Consent_LAST_UPDATE_TIME", 0L);
        Date last = lastUpdate > 0L ? new Date(lastUpdate) : null;
        if (last == null) {
            return MAX_CONSENT_AGE_MILLIS;
        }

        return new Date().getTime() - last.getTime();
    }

    public String getConsentString() {
        return store.preferences.getString("IABConsent_ConsentString", "");
    }

    /**
     * 0 when the key was never stored.
     */
    public long getUserUnderConsentUpdateTime() {
        return store.preferences.getLong("SKit_Consent_USER_UNDER_CONSENT_UPDATE_TIME", 0L);
    }

    /**
     * Each call builds a new store, registered as a preference listener. Listeners added to an
     * earlier store are not carried over.
     */
    public void initialize(Context context) {
        this.store = new IabConsentStore(context);

        if (store.isUseIab()) {
            refreshConsent(false);
        } else {
            clearConsent();
        }
    }

    /**
     * Defaults to true when never set, so the consent_yes document is fetched by default.
     */
    public boolean isUserUnderConsent() {
        return store.preferences.getBoolean("SKit_Consent_USER_UNDER_CONSENT", true);
    }

    /**
     * The flag is written before refreshing, so scheduled callbacks that check isUseIab see the
     * new value. Disabling clears consent, and pending callbacks then do nothing.
     */
    public void setUseIab(boolean enabled) {
        store.preferences.edit().putBoolean("SKit_Consent_USE_IAB", enabled).apply();

        if (enabled) {
            refreshConsent(false);
        } else {
            clearConsent();
        }
    }

    /**
     * Runs on the AsyncTask thread. On IOException nothing is scheduled, so no automatic retry
     * happens until refreshConsent is called again.
     */
    private void fetchAndApplyConsent() {
        try {
            SKConsentInfo consentInfo = downloadConsentInfo();
            applyConsentInfo(consentInfo);
            // Runs after the apply calls. Those calls update the in-memory preferences at once, so
            // the delay is measured from the timestamp just written.
            scheduleNextUpdate();
        } catch (IOException e) {
            SKLogger.logWithThrowable(SKLogger.LogType.ERROR, "Failed to download consent information", e);
        }
    }

    /**
     * Waits for the rest of the three-day window. Example: with the last update one hour ago, the
     * delay is 259,200,000 - 3,600,000 = 255,600,000 ms.
     */
    public final void scheduleNextUpdate() {
        long timeSinceLastUpdate = getTimeSinceLastUpdate();
        long nextUpdateMillis = MAX_CONSENT_AGE_MILLIS - timeSinceLastUpdate;
        // Logged before clamping, so an overdue update prints a negative number of seconds.
        SKLogger.logMessage(SKLogger.LogType.INFO, "Next update will be in " + TimeUnit.MILLISECONDS.toSeconds(nextUpdateMillis) + " seconds.");

        // Example: with the last update four days ago, the delay is -86,400,000 ms, which becomes
        // 5,000 ms.
        if (nextUpdateMillis <= 0) {
            // Update is already due: check again shortly.
            nextUpdateMillis = TimeUnit.SECONDS.toMillis(5);
        }

        // The callback runs on the main thread. refreshConsent then hands any download to
        // AsyncTask, and each call posts a callback of its own.
        new Handler(Looper.getMainLooper()).postDelayed(this::onScheduledUpdate, nextUpdateMillis);
    }


    /**
     * Ends the chain of scheduled refreshes once IAB has been turned off.
     */
    private void onScheduledUpdate() {
        if (store.isUseIab()) {
            refreshConsent(false);
        }
    }
}
