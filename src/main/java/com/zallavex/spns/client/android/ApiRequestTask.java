package com.zallavex.spns.client.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A base class for all tasks sending a request to the SPNS server API.
 *
 * @param <ResultType> Expected result type of the task.
 */
abstract class ApiRequestTask<ResultType> extends BaseCallableTask<ResultType> {
  /**
   * The same charset encodes the request body and decodes the response.
   */
  private static final Charset charset = Charset.forName("UTF-8");
  private static final int bufferSize = 8 * 1024;
  private final String secret;

  ApiRequestTask(@NonNull final Context context, @NonNull final SPNSPreferencesBase prefs)
      throws SPNSConfigurationException {
    super(context, prefs);
    secret = prefs.getSPNSSecret();
  }

  /**
   * Without ACCESS_NETWORK_STATE the check is skipped and the call proceeds. With it, having no
   * connected network fails the call before any connection is opened.
   */
  private void checkNetworkConnection() throws SPNSCommunicationException {
    final Context context = getContext();
    if (context.checkCallingOrSelfPermission(
        Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
      final ConnectivityManager manager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected()) {
        return;
      }
      throw new SPNSCommunicationException(
          "No active network connection, not performing the API call");
    } else {
      if (LogSettings.LOG_ENABLED) {
        String.format("Cannot check network connection, the %s permission is not granted",
            Manifest.permission.ACCESS_NETWORK_STATE);
      }
    }
  }

  @NonNull
  private String generateUserAgent() {
    final String httpAgent = System.getProperty("http.agent");
    final StringBuilder userAgent = new StringBuilder();
    userAgent.append("SPNS");

    if (!TextUtils.isEmpty("2.9.3")) {
      userAgent.append("/").append("2.9.3");
    }

    final String packageName = getContext().getPackageName();
    final PackageManager pm = getContext().getPackageManager();
    final PackageInfo packageInfo = AppVersionUtils.getPackageInfo(getContext());
    if (packageInfo != null) {
      String applicationTitle = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
      try {
        applicationTitle = URLEncoder.encode(applicationTitle, "UTF-8");
      } catch (final UnsupportedEncodingException e) {
        if (LogSettings.LOG_ENABLED) {
          String.format("Failed to get application's title for package %s", packageName);
        }
      }

      userAgent.append(" ")
          .append(applicationTitle)
          .append("/")
          .append(packageInfo.versionName)
          .append(" (")
          .append(packageInfo.packageName)
          .append("/")
          .append(AppVersionUtils.getVersionCode(packageInfo))
          .append(")");
    }

    return userAgent.append(" ").append(httpAgent).toString();
  }

  @NonNull
  private String getRegistrationId() {
    final String registrationId = getPreferences().getRegistrationId();
    if (registrationId == null || registrationId.length() == 0) {
      throw new IllegalStateException("The registration ID is not available.");
    }

    return registrationId;
  }

  private String getResponseBody(HttpURLConnection connection) throws IOException {
    try {
      // Error responses are read from the error stream
      InputStream input = connection.getResponseCode() < 400 ?
          connection.getInputStream()
          : connection.getErrorStream();

      final Reader reader = new BufferedReader(new InputStreamReader(input, charset), bufferSize);

      final CharBuffer buffer = CharBuffer.allocate(bufferSize);
      final StringBuilder bodyBuilder = new StringBuilder();
      // flip limits the buffer to the characters just read, so append copies only those; clear
      // then makes it ready for the next read.
      while (reader.read(buffer) != -1) {
        buffer.flip();
        bodyBuilder.append(buffer);
        buffer.clear();
      }

      final String body = bodyBuilder.toString();
      if (LogSettings.LOG_ENABLED && body.length() > 0) {
        String.format("Received response body: %s", body);
      }

      return body;
    } catch (final IOException e) {
      throw e;
    }
  }

  private ResultType processResultForSuccess(final String responseBody)
      throws Exception {
    try {
      return getResultForSuccess(responseBody);
    } catch (final Exception e) {
      throw e;
    }
  }

  /**
   * Runs only after a fully successful call. It either clears the flag or restores the value it
   * had before setDirtyDataFlag changed it.
   */
  private void resetDirtyDataFlag(final boolean dirtyDataBeforeCall) {
    final SPNSPreferencesBase prefs = getPreferences();
    if (shouldClearDirtyDataFlagOnSuccess()) {
      prefs.setDirtyData(false);
    } else {
      if (LogSettings.LOG_ENABLED && shouldSetDirtyDataFlag()) {
        String.format("Resetting the dirty data flag: %b", dirtyDataBeforeCall);
      }
      prefs.setDirtyData(dirtyDataBeforeCall);
    }
  }

  /**
   * The output stream is opened only for a non-empty body. Requests without a body never call
   * setDoOutput.
   */
  private void sendRequestBody(HttpURLConnection connection) throws Exception {
    String body;
    try {
      body = getPostBody();
    } catch (final Exception e) {
      throw e;
    }

    try {
      if (body != null && body.length() > 0) {
        if (LogSettings.LOG_ENABLED) {
          String.format("Setting the HTTP request body: %s", body);
        }

        connection.setDoOutput(true);
        final OutputStream stream = connection.getOutputStream();
        final Writer outputWriter =
            new BufferedWriter(new OutputStreamWriter(stream, charset), bufferSize);
        outputWriter.write(body);
        outputWriter.flush();
      }
    } catch (final IOException e) {
      throw e;
    }
  }

  private void setDirtyDataFlag() {
    final SPNSPreferencesBase prefs = getPreferences();
    if (shouldSetDirtyDataFlag()) {
      prefs.setDirtyData(true);
    }
  }

  /**
   * Everything here must be set before the connection is implicitly opened by getOutputStream or
   * getResponseCode.
   */
  private HttpURLConnection setupConnection(final Uri url) throws IOException {
    if (LogSettings.LOG_ENABLED) {
      String.format("Setting up HTTP connection for the SPNS API request at %s", url);
    }

    URL urlObject;
    try {
      urlObject = new URL(url.toString());
    } catch (final MalformedURLException e) {
      throw e;
    }

    HttpURLConnection connection;
    try {
      connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection());
    } catch (final IOException e) {
      throw e;
    }

    try {
      connection.setRequestMethod(getRequestMethod());
    } catch (final ProtocolException | RuntimeException e) {
      throw e;
    }

    if (shouldUseAuthentication()) {
      // NO_WRAP keeps the encoded "secret:<secret>" on one line, since a line break would corrupt
      // the header value.
      String base64credentials = new String(
          Base64.encodeToString(("secret:" + secret).getBytes(), Base64.NO_WRAP)
      );
      // Also remove spaces from the basic auth header
      base64credentials = base64credentials.replaceAll("\\s", "");

      connection.setRequestProperty("Authorization", "Basic " + base64credentials);
    }

    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("Accept", "application/json");
    connection.setRequestProperty("User-Agent", generateUserAgent());

    // Applied after the defaults, so a subclass header with the same name replaces Content-Type,
    // Accept or User-Agent.
    final Map<String, String> headers = provideAdditionalHeaders(url.toString());
    if (headers != null && !headers.isEmpty()) {
      for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
        connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
      }
    }

    connection.setInstanceFollowRedirects(true);
    connection.setUseCaches(false);
    connection.setDoInput(true);

    return connection;
  }

  private void validateResponseCode(HttpURLConnection connection)
      throws SPNSCommunicationException, IOException {
    final int responseCode = connection.getResponseCode();
    if (LogSettings.LOG_ENABLED) {
      String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode);
    }

    if (!isResponseCodeAcceptable(responseCode)) {
      final String message =
          String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode);
      throw new SPNSCommunicationException(message);
    }
  }

  /**
   * By default, the registration ID is appended to the base URL as one path segment.
   */
  void buildUri(@NonNull final Uri.Builder urlBuilder) throws SPNSException {
    urlBuilder.appendPath(getRegistrationId());
  }

  @Override
  public final @NonNull ResultType call() throws SPNSCommunicationException {
    if (LogSettings.LOG_ENABLED) {
      String.format("Performing the %s API call", getName());
    }

    Uri url;
    try {
      url = getUrl();
    } catch (final SPNSException | RuntimeException e) {
      throw new SPNSCommunicationException("Failed to initialize URL for HTTP connection", e);
    }

    // A cached result returns before any network access and before the dirty flag is touched.
    final ResultType cachedResult = getCachedResult(url.toString());
    if (cachedResult != null) {
      return cachedResult;
    }

    // This must be read before setDirtyDataFlag overwrites it, because resetDirtyDataFlag restores
    // this value.
    final boolean dirtyDataBeforeCall = getPreferences().hasDirtyData();
    setDirtyDataFlag();
    checkNetworkConnection();

    ResultType callResult;
    HttpURLConnection connection;
    try {
      connection = setupConnection(url);
    } catch (final IOException | RuntimeException e) {
      throw new SPNSCommunicationException("Failed to initialize HTTP connection for SPNS API call",
          e);
    }

    try {
      sendRequestBody(connection);
      // A rejected response code stops the call before parseHeaders or getResultForSuccess runs.
      validateResponseCode(connection);
      parseHeaders(url.toString(), connection.getHeaderFields());
      callResult = processResultForSuccess(getResponseBody(connection));

      // Reached only after the result has been parsed without an exception.
      resetDirtyDataFlag(dirtyDataBeforeCall);
    } catch (final Exception e) {
      throw new SPNSCommunicationException("Error while performing SPNS API call.", e);
    } finally {
      connection.disconnect();
    }

    return callResult;
  }

  Uri getBaseUri() {
    return Uri.parse(ServerUrlProvider.getInstance(getPreferences()).getBaseUrl());
  }

  /**
   * Returns null for both a missing and an empty secret.
   */
  String getDeviceSecret() {
    String deviceSecret = getPreferences().getDeviceSecret();

    if (!TextUtils.isEmpty(deviceSecret)) {
      return deviceSecret;
    }

    return null;
  }

  /**
   * Creates the API call URL based on the {@link SPNSPreferencesBase}.
   *
   * @return The API call URL.
   */
  Uri getUrl() throws SPNSException {
    final Uri.Builder urlBuilder = getBaseUri().buildUpon();

    buildUri(urlBuilder);

    return urlBuilder.build();
  }

  /**
   * If this method returns a non-null value, this value will be used as the result of the task. By
   * default, this method returns a null.
   *
   * @param requestUrl The API call URL.
   * @return A cached result for the task or null.
   */
  protected @Nullable
  ResultType getCachedResult(final String requestUrl) {
    return null;
  }

  /**
   * Returns the name of the task for logs and error messages.
   *
   * @return Name of the task.
   */
  @Override
  protected abstract @NonNull
  String getName();

  /**
   * Generates and returns a {@link String} representing the post body.
   *
   * @return The post body.
   */
  @Nullable
  String getPostBody() throws Exception {
    return null;
  }

  /**
   * Returns the HTTP request method to use when sending the request to the SPNS server API.
   * GET will be the default value when this method is not implemented.
   *
   * @return HTTP request method.
   */
  @NonNull
  String getRequestMethod() {
    return "GET";
  }

  /**
   * Returns the result of the task for the provided response body. This method is called after
   * the request has been completed with an acceptable response code. In case of any error
   * during parsing an exception should be thrown by this method and the task will fail.
   *
   * @param response The response body.
   * @return The result of the task execution.
   */
  @Nullable
  ResultType getResultForSuccess(String response)
      throws Exception {
    return null;
  }

  /**
   * Returns whether or not the response code is acceptable.
   *
   * @param responseCode The HTTP response code.
   * @return Whether the response code is acceptable.
   */
  boolean isResponseCodeAcceptable(final int responseCode) {
    // By default, only 2xx codes are accepted.
    return responseCode >= 200 && responseCode < 300;
  }

  /**
   * Receives all response headers after the response code has been accepted and before the body is
   * read.
   */
  protected void parseHeaders(String url, Map<String, List<String>> headers) {}

  @Nullable
  protected Map<String, String> provideAdditionalHeaders(String url) {
    return null;
  }

  /**
   * Returns whether the dirty data flag should be cleared after a successful API call instead of
   * being restored to its value from before the call.
   *
   * @return Whether to clear the dirty data flag.
   */
  boolean shouldClearDirtyDataFlagOnSuccess() {
    return false;
  }

  /**
   * Returns a flag whether the task should set the dirty data flag.
   *
   * @return {@code true} when the dirty data flag should be set for the API request, {@code false}
   * otherwise.
   */
  boolean shouldSetDirtyDataFlag() {
    return true;
  }

  /**
   * Returns whether the task requires authentication with API secret to be set for the
   * request.
   *
   * @return True if the Authentication header should be set for the request or false otherwise
   */
  boolean shouldUseAuthentication() {
    return false;
  }

}
