/*
 * Registers the device with the server. The POST body is JSON holding the token, the push and
 * in-app flags, tags when present, and encryption keys when supported. A device secret from the
 * response headers is stored, and on success the app version and full-sync time are recorded. The
 * base call runs parseHeaders before getResultForSuccess.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegistrationTask extends SyncRequest<Void> {
  RegistrationTask(@NonNull final Context context, @NonNull final SPNSPreferences preferences)
      throws SPNSConfigurationException {
    super(context, preferences);
  }

  @Override
  Void getResultForSuccess(final String response) throws Exception {
    // An exception from parsing skips both preference writes, so the version and sync date are
    // recorded only after a successful result.
    final Void result = super.getResultForSuccess(response);

    final SPNSPreferences prefs = (SPNSPreferences) getPreferences();
    prefs.setAppVersion(AppVersionUtils.getAppVersionCode(getContext()));
    prefs.setLastFullSyncDate();

    return result;
  }

  @Override
  @Nullable
  protected String getPostBody() throws JSONException {
    final JSONObject body = new JSONObject();
    final SPNSPreferences prefs = (SPNSPreferences) getPreferences();

    final String registrationId = prefs.getRegistrationId();
    body.put("token", registrationId);
    // Push is reported as disabled when there is no token, even if the preferences enable it; with
    // a null token, org.json's put also leaves out the "token" key.
    body.put("push_enabled", prefs.isPushEnabled() && !TextUtils.isEmpty(registrationId));
    body.put("in_app_enabled", prefs.isInAppEnabled());

    if (prefs.getTags().size() > 0) {
      body.put("tags", new JSONArray(prefs.getTags()));
    }

    if (SPNSUtils.isEncryptionSupported(getContext())) {
      String publicKey = SPNSEncryptionHelper.getPublicKeyStr(getContext());
      String authSecret = SPNSEncryptionHelper.getAuthSecretStr(getContext());
      // Both keys are sent together or not at all.
      if (publicKey != null && authSecret != null) {
        body.put("public_key", publicKey);
        body.put("auth_secret", authSecret);
      }
    }

    return body.toString();
  }

  @Override
  protected boolean isResponseCodeAcceptable(final int responseCode) {
    return super.isResponseCodeAcceptable(responseCode)
        || responseCode == 201;
  }

  @Override
  protected void parseHeaders(String url, Map<String, List<String>> headers) {
    if (headers == null || headers.isEmpty()) {
      return;
    }

    List<String> secretHeader = headers.get("X-SPNS-Device-Secret");
    if (secretHeader != null && !secretHeader.isEmpty()) {
      String deviceSecret = secretHeader.get(0);
      // An empty header value keeps the stored secret and advertising ID unchanged.
      if (TextUtils.isEmpty(deviceSecret)) {
        return;
      }

      SPNSPreferences prefs = (SPNSPreferences) getPreferences();
      prefs.setDeviceSecret(deviceSecret);

      // The advertising ID is stored only when a new device secret arrives.
      String advertisingId = SPNSUtils.getAdvertisingId(getContext());
      if (!TextUtils.isEmpty(advertisingId)) {
        prefs.setAdvertisingId(advertisingId);
      }
    }
  }

  @Override
  boolean shouldUseAuthentication() {
    // Basic authentication with the API secret is used only until a device secret has been stored
    // by parseHeaders.
    return TextUtils.isEmpty(((SPNSPreferences) getPreferences()).getDeviceSecret());
  }

  @Override
  protected @NonNull String getName() {
    return "Registration";
  }
}
