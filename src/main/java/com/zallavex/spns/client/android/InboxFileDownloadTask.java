/*
 * Downloads an inbox item's ZIP archive and unpacks it into the app's files directory, under a
 * name taken from the item's request id. call opens a GET connection, accepts only HTTP 200, and
 * passes the connection to FileDownloader.unzip. Every failure, including a missing URL, is raised
 * as an SPNSCommunicationException. The Void result is always null.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

class InboxFileDownloadTask extends BaseCallableTask<Void> {

    private SPNSInboxItem item;

    InboxFileDownloadTask(Context context, SPNSPreferencesBase preferences, SPNSInboxItem item) {
        super(context, preferences);
        this.item = item;
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        if (LogSettings.LOG_ENABLED) {
            String.format("Setting up HTTP connection for the SPNS API request at %s", url);
        }

        HttpURLConnection urlConnection;

        try {
            // Wrapped with Firebase Performance instrumentation so the request appears in its
            // network metrics. The cast requires an http or https URL.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } catch (IOException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Failed to setup HTTP connection: %s", e.getMessage());
            }
            // Rethrown so call() is able to handle this
            throw e;
        }

        urlConnection.setRequestMethod("GET");
        // Redirects are followed so an archive served from a moved location still downloads.
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setUseCaches(false);

        return urlConnection;
    }

    private void checkResponseCode(HttpURLConnection urlConnection)
            throws IOException, SPNSCommunicationException {
        int responseCode = urlConnection.getResponseCode();

        if (LogSettings.LOG_ENABLED) {
            String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode);
        }

        // Any code other than 200 fails, including other 2xx codes such as 204.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            String message =
                    String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);

            throw new SPNSCommunicationException(message);
        }
    }

    @Override
    public Void call() throws SPNSException {
        if (LogSettings.LOG_ENABLED) {
            String.format("Performing the %s API call", getName());
        }

        URL url = item.getZipUrl();

        if (url == null) {
            throw new SPNSCommunicationException("URL not available for ZIP file.");
        }

        HttpURLConnection urlConnection;

        try {
            urlConnection = openConnection(url);
        } catch (IOException e) {
            throw new SPNSCommunicationException(
                    "Failed to initialize HTTP connection for SPNS API call", e);
        }

        try {
            checkResponseCode(urlConnection);

            String requestId = String.valueOf(item.getRequestId());
            // For example, request id 42 gives <filesDir>/42, the name DefaultInboxManager later
            // deletes when the item expires.
            String outputPath = getContext().getFilesDir() + File.separator + requestId;

            FileDownloader.unzip(urlConnection, outputPath);
        } catch (IOException e) {
            throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
        } finally {
            // Disconnects on both the success and the failure paths once the connection has been
            // opened.
            urlConnection.disconnect();
        }

        return null;
    }

    @Override
    protected String getName() {
        return "Inbox message file downloader";
    }
}
