package fi.lanvivia.api;

import android.net.Uri;

import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import java.io.IOException;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the user's requests to the content API in: while a session is stored, a request to the
 * backend host or to the host of the configuration's base URL carries the session cookie. A
 * request that brings its own cookie (logout) keeps it; other hosts never see the session.
 */
public class AuthInterceptor implements Interceptor {

    static final String SESSION_COOKIE = "is_auth_session";

    private final PreferenceManager preferences;
    private final Provider<Configuration> configurationProvider;

    public AuthInterceptor(PreferenceManager preferences, Provider<Configuration> configurationProvider) {
        this.preferences = preferences;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String session = preferences.getSessionId();
        if (session == null || session.isEmpty() || request.header("Cookie") != null || !isApiHost(request.url().host())) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header("Cookie", SESSION_COOKIE + "=" + session)
                .build());
    }

    private boolean isApiHost(String host) {
        if (host.equals(Uri.parse(preferences.getBackendType().getUrl()).getHost())) {
            return true;
        }
        Configuration configuration = configurationProvider.get();
        return configuration != null && host.equals(Uri.parse(configuration.getBaseUrl()).getHost());
    }
}
