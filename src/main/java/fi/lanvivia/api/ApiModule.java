package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.model.apiresponses.MenuResponse;
import fi.lanvivia.preferences.PreferenceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the content API stack: Gson, the OkHttp client with its interceptors, Retrofit on the
 * backend URL that the preferences hold, MALApi and the JSON caches of the menu and configuration.
 */
public class ApiModule {

    private static final int TIMEOUT_SECONDS = 30;

    /** The Gson that reads and writes API responses. */
    public Gson createGsonBuilder() {
        return new GsonBuilder().create();
    }

    /** The Gson of the JSON caches; it keeps null fields, so a cached object reads back as stored. */
    public Gson createCacheGson() {
        return new GsonBuilder().serializeNulls().create();
    }

    /**
     * Interceptors in order: session cookie, bandwidth sampling, production host rewrite, user
     * agent.
     */
    public OkHttpClient createOkHttpClient(AuthInterceptor authInterceptor,
                                           ConnectionClassInterceptor connectionClassInterceptor,
                                           BaseUrlInterceptor baseUrlInterceptor,
                                           UserAgentInterceptor userAgentInterceptor) {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(authInterceptor)
                .addInterceptor(connectionClassInterceptor)
                .addInterceptor(baseUrlInterceptor)
                .addInterceptor(userAgentInterceptor)
                .build();
    }

    /** Retrofit on the URL of the backend chosen in the preferences. */
    public Retrofit createRetrofit(PreferenceManager preferenceManager, OkHttpClient okHttpClient, Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(preferenceManager.getBackendType().getUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public MALApi createMalApi(Retrofit retrofit) {
        return retrofit.create(MALApi.class);
    }

    public JsonCache<MenuResponse> createMenuCache(Context context, Gson gson,
                                                   PreferenceManager preferenceManager, AnalyticsManager analyticsManager) {
        return new JsonCache<>(context, "menu", MenuResponse.class, gson, preferenceManager, analyticsManager);
    }

    public JsonCache<Configuration> createConfigurationCache(Context context, Gson gson,
                                                             PreferenceManager preferenceManager, AnalyticsManager analyticsManager) {
        return new JsonCache<>(context, "configuration", Configuration.class, gson, preferenceManager, analyticsManager);
    }

    /** The configuration in force: the loaded one, else the stored or bundled one. */
    public Configuration createConfiguration(ConfigurationLoader configurationLoader) {
        return configurationLoader.getConfiguration();
    }
}
