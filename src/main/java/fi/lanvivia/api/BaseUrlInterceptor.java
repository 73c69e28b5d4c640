/*
 * OkHttp interceptor that works only for the production backend. It redirects requests aimed at
 * that backend's default host to the host in the current Configuration's base URL. The backend
 * type is read once at construction, and the configuration is read again on every matching
 * request.
 */
package fi.lanvivia.api;

import android.net.Uri;

import fi.lanvivia.model.BackendType;
import fi.lanvivia.model.Configuration;
import fi.lanvivia.preferences.PreferenceManager;

import javax.inject.Provider;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class BaseUrlInterceptor implements Interceptor {

    private final BackendType backendType;

    private final Provider<Configuration> configurationProvider;

    BaseUrlInterceptor(PreferenceManager preferences,
                       Provider<Configuration> configurationProvider) {
        // Read once, so a later backend switch in preferences affects only interceptors created
        // afterwards.
        this.backendType = preferences.getBackendType();
        this.configurationProvider = configurationProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (backendType != BackendType.PRODUCTION) {
            return chain.proceed(originalRequest);
        }

        String targetServerHost = Uri.parse(backendType.getUrl()).getHost();

        HttpUrl requestUrl = originalRequest.url();
        String requestedHost = requestUrl.host();

        // Requests to any other host pass through unchanged.
        if (!targetServerHost.equals(requestedHost)) {
            return chain.proceed(originalRequest);
        }

        String preferredProductionHost = Uri.parse(configurationProvider.get()
                .getBaseUrl()).getHost();

        if (preferredProductionHost.equals(targetServerHost)) {
            return chain.proceed(originalRequest);
        }

        // Only the host changes. With host a, path /v1/menu and preferred host b, the request goes
        // to host b with the same scheme, path and query.
        HttpUrl newUrl = requestUrl.newBuilder()
                .host(preferredProductionHost)
                .build();

        Request newRequest = originalRequest.newBuilder()
                .url(newUrl)
                .build();

        return chain.proceed(newRequest);
    }
}
