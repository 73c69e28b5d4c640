/*
 * Keeps the current Configuration and republishes it whenever it changes. Construction picks a
 * starting value, publishes it and starts a background loop. The starting value is the bundled
 * asset for the production backend, replaced by a stored copy if one exists. The loop requests the
 * configuration, then stores and publishes each successful result and refreshes placeholders. It
 * waits the delay the configuration gives before asking again, and on errors it retries after a
 * doubling delay.
 */
package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.BackendType;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ConfigurationLoader {

    private final AnalyticsManager analytics;
    private final MALClient diskCache;
    private final JsonCache<Configuration> configurationStore;
    private final PlaceholderWebViewCache placeholderCache;
    /**
     * Replays the latest value, so a late subscriber gets the current configuration at once.
     */
    private final Subject<Configuration, Configuration> configurationSubject = new SerializedSubject<>(ReplaySubject.createWithSize(1));
    /**
     * Written on the loading thread and read by getConfiguration from any thread; it starts as an
     * empty Configuration.
     */
    private volatile Configuration configuration = new Configuration();
    private int reloadDelaySeconds = 0;
    private int failureCount = 0;
    private int retryDelaySeconds = 0;


    public ConfigurationLoader(MALClient diskCache, JsonCache<Configuration> configurationStore, Context context,
                               PreferenceManager preferences, Gson gson, PlaceholderWebViewCache placeholderStore,
                               AnalyticsManager analytics) {
        this.diskCache = diskCache;
        this.configurationStore = configurationStore;
        this.placeholderCache = placeholderStore;
        this.analytics = analytics;

        BackendType type = preferences.getBackendType();

        if (type == BackendType.PRODUCTION) {
            try {
                // Only the production backend has a bundled starting configuration; other backends
                // start empty unless a stored copy exists.
                configuration = readConfiguration(context.getAssets().open(type.getConfFilename()), gson);
            } catch (IOException e) {
                String message = "Failed to load default configuration for " + type;
            }
        }

        // A stored copy from the last successful load takes precedence over the bundled one.
        Configuration conf = configurationStore.loadJson("configuration.js");

        if (conf != null) {
            configuration = conf;
        }

        configurationSubject.onNext(configuration);
        startLoading();
    }


    /**
     * Doubles the wait with each consecutive failure: 2 seconds after the first, 4 after the
     * second, 8 after the third. It runs before retryWhen sees the error, so retryDelay reads the
     * new value.
     */
    private void onLoadFailed(Throwable e) {
        failureCount += 1;
        retryDelaySeconds = (int) Math.pow(2, failureCount);
        String message = "Configuration request failed, retrying in " + retryDelaySeconds + " seconds (" + failureCount + ")";
        e.getCause();
    }


    private void resetFailureCount() {
        failureCount = 0;
    }


    private Observable scheduleReload(Observable observable) {
        return observable.flatMap((Func1<Void, Observable>) this::reloadDelay);
    }


    private Observable scheduleRetry(Observable observable) {
        return observable.flatMap((Func1<Throwable, Observable>) this::retryDelay);
    }


    /**
     * On success, the new configuration is stored, published and used to refresh placeholders, all
     * on the loading thread. A failed response keeps the old configuration and is reported to
     * analytics. Either way, the next reload waits getUpdateConfigurationAfter seconds of the
     * current configuration.
     */
    private void onLoadResponse(Response<Configuration> response) {
        if (response.isSuccessful()) {
            configuration = response.body();

            System.currentTimeMillis();
            configuration.getUpdateConfigurationAfter();

            configurationStore.storeJson("configuration.js", configuration);
            configurationSubject.onNext(configuration);
            placeholderCache.updatePlaceholders(configuration);
        } else {
            String message = "Configuration load failed: " + response.code() + " " + response.message();
            analytics.sendApiErrorAnalytics(response.raw().request().url().toString(), message);
        }

        reloadDelaySeconds = configuration.getUpdateConfigurationAfter();
        String message = "Configuration reload in " + reloadDelaySeconds + " seconds";
    }


    private Observable reloadDelay(Void x) {
        return Observable.timer(reloadDelaySeconds, TimeUnit.SECONDS);
    }


    private Observable retryDelay(Throwable throwable) {
        return Observable.timer(retryDelaySeconds, TimeUnit.SECONDS);
    }


    private void startLoading() {
        // Operator order matters. The error hook sets the delay before retryWhen waits on it, and
        // a completed request resets the failure count. Each completion is followed by a timer
        // before the request is made again.
        diskCache.getConfiguration()
                .subscribeOn(Schedulers.newThread())
                .doOnError(this::onLoadFailed)
                .doOnCompleted(this::resetFailureCount)
                .repeatWhen(this::scheduleReload)
                .retryWhen(this::scheduleRetry)
                .subscribe(this::onLoadResponse, Throwable::printStackTrace);
    }


    public Configuration getConfiguration() {
        return configuration;
    }


    public Observable<Configuration> getConfigurationObservable() {
        return configurationSubject;
    }


    /**
     * Closing the reader also closes the stream passed in; a parse error propagates to the caller.
     */
    protected Configuration readConfiguration(InputStream inputStream, Gson gson) {
        InputStreamReader inputStreamReader = null;

        try {
            inputStreamReader = new InputStreamReader(inputStream);
            return gson.fromJson(inputStreamReader, Configuration.class);
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                // Purposefully ignore
            }
        }
    }

}
