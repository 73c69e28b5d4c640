package com.fenravo.sanomakit.tag.garleren;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenravo.sanomakit.base.FenravoKit;
import com.fenravo.sanomakit.tag.base.SKTagAvailableListener;
import com.fenravo.sanomakit.tag.base.SKTagManager;
import com.fenravo.sanomakit.tag.base.TagPreferences;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import garleren.sdk.audience.client.AudienceSettings;
import common.utils.resources.assets.AssetResolver;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tag manager backed by the Garleren audience client. Retrieved tags are saved to {@link TagPreferences}
 * and passed to the registered listeners.
 */
public class GarlerenTagManager implements SKTagManager {

  /**
   * Listeners are called in registration order, and the constructor's listener comes first.
   */
  public List<SKTagAvailableListener> listeners;
  public Context context;
  public SKGarlerenConfiguration configuration;

  public AudienceSettings tagClient;

  /**
   * The listener must not be null, because every entry is called without a check.
   */
  public GarlerenTagManager(final SKTagAvailableListener listener) {
    listeners = new ArrayList<>();
    listeners.add(listener);
  }

  /**
   * Runs once per instance. While tagClient is set, later calls only replace the context and
   * return. destroy clears tagClient so this can run again.
   */
  public void configure(final Context androidContext, SKGarlerenConfiguration configuration) {
    context = androidContext;
    if (tagClient != null) { // avoid double initialization
      SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Garleren manager initialization called, but already initialized.", "Garleren");
      return;
    }

    if (configuration == null) {
      throw new IllegalStateException("Configuration is required for Garleren initialization but currently not available.");
    }
    this.configuration = configuration;

    // Assert params to start Garleren
    if (TextUtils.isEmpty(configuration.getApiToken())) {
      SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Initialization error! Some parameters are invalid. API key is missing.", "Garleren");
      return;
    }

    // Create a listener for incoming data and set it to tracker.
    GarlerenResponseListener tagResponseListener = new GarlerenResponseListener() {
      @Override
      public void onAudienceResult(HashMap<String, ArrayList<String>> hashMap) {
        // Null results are logged and dropped. Nothing is saved and listeners are not notified,
        // unlike the base class, which sends an empty map.
        if (hashMap == null) {
          SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "User tags from Garleren server: not available", "Garleren");
          return;
        }

        SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "User tags from Garleren server: " + hashMap.toString(), "Garleren");
        HashMap<String, List<String>> userTagsMap = new HashMap<>();
        if (hashMap.isEmpty() == false) {
          final Iterator iterator = hashMap.entrySet().iterator();
          Map.Entry<String, ArrayList<String>> item;
          while (iterator.hasNext()) {
            item = (Map.Entry) iterator.next();
            userTagsMap.put(item.getKey(), item.getValue());
          }
        }
        // Save the user tags map for later retrievals
        TagPreferences.saveTagMap(context, userTagsMap);
        // save the latest user tags for later retrievals
        final ArrayList<String> latestTags = AudienceSettings.extractTags(hashMap);
        TagPreferences.saveLatestTagValues(context, latestTags);
        // save all users tags for later retrievals
        List<String> allTags = TagPreferences.getAllTagValues(context);
        allTags.removeAll(latestTags);
        allTags.addAll(latestTags);
        TagPreferences.saveAllTagValues(context, allTags);

        // The base class builds the listener map and calls the onTagsAvailable override below.
        super.onAudienceResult(hashMap); //answer of Garleren host
      }

      @Override
      public void onTagsAvailable(Map<String, List<String>> map) {
        SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Tags available: " + (map != null ? map.toString() : "null"), "Garleren");
        for (SKTagAvailableListener listener : listeners) {
          listener.onTagsAvailable(map);
        }
      }
    };

    tagClient = AudienceSettings.getInstance();
    tagClient.setResultListener(tagResponseListener);

    // Configure tracker with needed parameters
    String androidId = "00000000-0000-0000-0000-000000000000";
    // Try to use a salted hash of the advertising id as the device id.
    try {
      // The advertising id is never passed on directly. It goes out as a SHA-256 of the id
      // followed by the salt, as 64 lowercase hex characters (32 bytes, two each).
      String gaid = FenravoKit.getInstance().getAdvertisingId();
      if (gaid != null) {
        // Create SHA-256 digest of the advertising id
        MessageDigest digest256 = MessageDigest.getInstance("SHA-256");
        digest256.update(gaid.getBytes());
        digest256.update("YOUR_ID_HASH_SALT".getBytes());
        byte[] digest = digest256.digest();
        StringBuilder digestBuilder = new StringBuilder();
        for (byte b : digest) {
          // A byte formats as two unsigned hex digits: -1 gives "ff" and 10 gives "0a".
          digestBuilder.append(String.format("%1$02x", b));
        }
        androidId = digestBuilder.toString();
      }
    } catch (NoSuchAlgorithmException nse) {
      SKLogger.logWithThrowable(SKLogger.LogType.ERROR, nse.getLocalizedMessage(), nse);
    }

    int tagCacheExpireSeconds = configuration.getTagCacheExpireSeconds();
    // Zero or negative values fall back to 90 seconds, the same as the configuration default.
    if (tagCacheExpireSeconds <= 0) { // use default one
      tagCacheExpireSeconds = 90;
    }
    tagClient.configure(context, configuration.getApiToken(), configuration.isForceIpOnly(), tagCacheExpireSeconds, androidId);

    // Check needed permission are granted
    checkRequiredPermissions();

    // Start process flow (if location permissions are granted or only the IP address is used)
    startCollectionIfPermitted();

    // Log the action
    SKLogger.logMessageWithTag(SKLogger.LogType.INFO, "Garleren initialized.", "Garleren");
  }

  /**
   * Checks if the required permissions match the garleren configs.
   */
  private void checkRequiredPermissions() {
    // Missing permissions are only logged, and configure carries on regardless.
    if (context == null) {
      SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Garleren tag manager not initialized before checking required permissions.", "Garleren");
      return;
    }
    List<String> permissionNeeded = new ArrayList<>(Arrays.asList("INTERNET", "ACCESS_WIFI_STATE", "ACCESS_NETWORK_STATE"));
    // If geo fix allowed, the location permission needed.
    if (configuration == null || !configuration.isForceIpOnly()) {
      permissionNeeded.add("ACCESS_FINE_LOCATION");
    }
    // Check permission against the android context.
    String permissionString;
    for (String permission : permissionNeeded) {
      permissionString = "android.permission." + permission;
      if (context.checkCallingOrSelfPermission(permissionString) != PackageManager.PERMISSION_GRANTED) {
        SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, permissionString + " permission needed for Garleren.", "Garleren");
      }
    }
  }

  /**
   * Checks the fine and coarse location permissions and starts collection only if it's allowed.
   */
  public final void startCollectionIfPermitted() {
    // After destroy, or when configure returned early, this logs and does nothing.
    if (tagClient == null || configuration == null || context == null) {
      SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "Initialize Garleren before use startCollectData()", "Garleren");
      return;
    }
    boolean fineGranted = true, coarseGranted = true;
    // Check if location permissions are granted.
    if (Build.VERSION.SDK_INT >= 23) {
      fineGranted = (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION")
          == PackageManager.PERMISSION_GRANTED);
      coarseGranted = (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
          == PackageManager.PERMISSION_GRANTED);
    }

    // Check for location permissions or IP only mode
    if (fineGranted || coarseGranted || configuration.isForceIpOnly()) {
      SKLogger.logMessageWithTag(SKLogger.LogType.DEBUG, "Start collect data", "Garleren");
      // Always posted to the main thread, even when already on it, so collection runs after this
      // method returns.
      new Handler(Looper.getMainLooper()).post(this::collectData);
    }
    else {
      SKLogger.logMessageWithTag(SKLogger.LogType.WARNING, "Location access is not granted by User!", "Garleren");
    }
  }

  private void collectData() {
    if (tagClient != null) {
      tagClient.startCollectData();
    }
  }

  @Override
  public void destroy() {
    // Listeners and saved tags are kept. Clearing tagClient lets configure run again.
    tagClient = null;
    configuration = null;
    context = null;
  }

  /**
   * The value of forceIpOnly boolean parameter which will be passed to tag tracker module.
   * @param forceIpOnly geo fix is allowed or not. When it's FALSE, collection will be blocked if location
   *                    access is not allowed. Otherwise collection runs without location access.
   */
  public void setForceIpOnly(boolean forceIpOnly) {
    // Updates both the client and the configuration, so later permission checks use the new mode.
    // Before configure, nothing changes.
    if (tagClient != null && configuration != null) {
      tagClient.setForceIpOnly(forceIpOnly);
      configuration.setForceIpOnly(forceIpOnly);
    }
    else {
      SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "GarlerenManager not initialized before updating forceIpOnly property.", "Garleren");
    }
  }

  /**
   * Updates the max amount of decimals of the geo point on the tag client.
   *
   * @param maxGeoFixDecimals the max decimals for geo point
   */
  public void setMaxGeoFixDecimals(int maxGeoFixDecimals) {
    // Before configure, this only logs an error.
    if (tagClient == null) {
      SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "GarlerenManager not initialized before updating max geo fix decimals.", "Garleren");
      return;
    }
    tagClient.setMaxGeoFixDecimals(maxGeoFixDecimals);
  }

  @Override
  public List<String> getAllTagValues(Context context) {
    return TagPreferences.getAllTagValues(context);
  }

  @Override
  public List<String> getLatestTagValues(Context context) {
    return TagPreferences.getLatestTagValues(context);
  }

  @Override
  public Map<String, List<String>> getLatestTags(Context context) {
    return TagPreferences.getLatestTagMap(context);
  }

  @Override
  public void initialize(Context context) {
    // A read failure or an empty file ends in an IllegalStateException after logging.
    String garlerenConfigJsonString = null;
    try {
      garlerenConfigJsonString = AssetResolver.readAssetText(context, "garleren_config.json");
    } catch (IOException e) {
      SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to read garleren_config.json file.", "Garleren", e);
    }
    if (TextUtils.isEmpty(garlerenConfigJsonString)) {
      throw new IllegalStateException("garleren_config.json file is not available in Assets/ folder when initializing Garleren tag manager.");
    }
    try {
      // Fields missing from the JSON keep their class defaults.
      configuration = new Gson().fromJson(garlerenConfigJsonString, SKGarlerenConfiguration.class);
    }
    catch (Exception e) {
      SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to parse garleren_config.json configuration from JSON.", "Garleren", e);
      throw new IllegalStateException("Failed to parse garleren_config.json configuration from JSON.", e);
    }
    configure(context, configuration);
  }

  @Override
  public void registerListener(SKTagAvailableListener listener) {
    // Duplicates are allowed and each is notified once. Do not call this from inside
    // onTagsAvailable, because the list is being iterated there.
    listeners.add(listener);
  }

  @Override
  public void unregisterListener(SKTagAvailableListener listener) {
    // Removes only the first matching registration.
    listeners.remove(listener);
  }

  @Override
  public void updateTags() {
    // Results arrive later through the listeners. Without permission or configuration this only
    // logs.
    startCollectionIfPermitted();
  }
}
