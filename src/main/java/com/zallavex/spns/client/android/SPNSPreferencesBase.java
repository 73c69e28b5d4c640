/*
 * Stores the SDK's configuration and runtime state in a named preference store through typed
 * getters and setters, most of which call apply() after writing. Construction runs a best-effort
 * migration: it imports a legacy parcel file into the store, removes obsolete keys and drops a
 * registration ID found in an excluded set. Subclasses can add hooks for further keys and tasks.
 * Changing the SPNS secret or a custom server host erases the stored device secret. HTTP header
 * caches are kept as one serialized list that is looked up by URL.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

abstract class SPNSPreferencesBase extends PreferencesStorage {
    /**
     * Name of the store passed to PreferencesStorage; every key below lives in it, so changing it
     * leaves saved values unread.
     */
    private static final String SHARED_PREFERENCES_NAME = "SPNS client SDK for Android";

    //==========================================================================
    // Configuration keys
    //==========================================================================
    private static final String CONFIG_KEY_DEBUG = "debug";
    /**
     * These configuration keys are written by setSPNSConfiguration and read back by getters that
     * throw when the value is empty.
     */
    private static final String CONFIG_KEY_GCM_SENDER_ID = "gcmSender";
    private static final String CONFIG_KEY_SPNS_APP_SECRET = "spnsSecret";

    //==========================================================================
    // Preference keys
    //==========================================================================
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_DEVICE_SECRET = "deviceSecret";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_LIGHTS = "lights";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_CONNECTION_CACHE_LIST = "connectionCacheList";
    private static final String KEY_SENDER_IDS = "senderIds";
    private static final String KEY_IN_APP_ENABLED = "inAppEnabled";
    private static final String KEY_CUSTOM_SERVER = "customServer";
    private static final String KEY_CUSTOM_PING_SERVER = "customPingServer";
    private static final String KEY_DELIVERY_STATISTICS_SENDING_ENABLED = "deliveryStatisticsSendingEnabled";
    private static final String KEY_LOCATION_SENDING_ENABLED = "locationSendingEnabled";
    /**
     * Holds the automatic location updates flag, which is separate from locationSendingEnabled.
     */
    private static final String KEY_LOCATION_UPDATES_ENABLED = "locationEnabled";
    private static final String KEY_ENCRYPTION_ENABLED = "encryptionEnabled";
    private static final String KEY_ENCRYPTION_REMOTE_PUBLIC_KEY = "encryptionRemotePublicKey";
    /**
     * Presence alone marks dirty data: setDirtyData(false) removes the key, and hasDirtyData only
     * tests whether it is set.
     */
    private static final String KEY_DIRTY_DATA = "dirty_data";
    private static final String KEY_QUIET_ENABLED = "quietTimeEnabled";

    /**
     * Legacy file in app-private storage that migratePreferencesFromParcel imports and then
     * deletes.
     */
    private static final String OLD_FILE_NAME = "push.prefs";

    SPNSPreferencesBase(Context context) {
        super(context, SHARED_PREFERENCES_NAME);
        // Runs on every construction. Once the legacy file and obsolete keys are gone, the
        // built-in steps find nothing to do.
        migrate(context);
    }

    /**
     * Treats a missing key and an empty string alike, and names the setting in the exception
     * message.
     */
    private String getNonNullStringPreference(String key, String name) throws SPNSConfigurationException {
        String value = getString(key, null);
        if (value == null || value.length() == 0) {
            throw new SPNSConfigurationException(String.format("The %s is not configured properly", name));
        }
        return value;
    }

    private SPNSHTTPHeaderCacheList getSPNSHTTPHeaderCacheList() {
        // The default applies when nothing is stored. The type check turns a stored object of
        // another class into an empty list.
        Serializable cacheList = getSerializable(KEY_CONNECTION_CACHE_LIST, new SPNSHTTPHeaderCacheList());
        if (cacheList != null && cacheList instanceof SPNSHTTPHeaderCacheList) {
            return (SPNSHTTPHeaderCacheList) cacheList;
        } else {
            return new SPNSHTTPHeaderCacheList();
        }
    }

    private void migrate(Context context) {
        // An exception in one step, including a subclass hook, skips the remaining steps, but no
        // Exception escapes the constructor.
        try {
            migratePreferencesFromParcel(context);
            migratePreferencesRemoveBuilderParameters();
            migratePreferencesRemoveRegisteredSenderIds();
            migratePreferencesRemoveInvalidRegistrationId();
            migrateTask();
        } catch (Exception e) {
            // migration is best effort
        }
    }

    private synchronized void migratePreferencesFromParcel(Context context) {
        boolean debuggingEnabled = isDebugEnabled();
        FileInputStream fileInput;
        try {
            // A missing legacy file is the normal case after the first import, and it ends this
            // step.
            fileInput = context.openFileInput(OLD_FILE_NAME);
        } catch (FileNotFoundException e) {
            return;
        }
        // The stream is closed even if parsing fails. A read error leaves the old file in place,
        // so the import is tried again on a later construction.
        try ( FileInputStream input = fileInput ) {
            parseAndProcessParcelData(context, FileDownloader.readFully(input), debuggingEnabled);
        } catch (IOException e) {
            // migration failed - better to leave it now
        }
    }

    private synchronized void migratePreferencesRemoveBuilderParameters() {
        migratePreferencesRemoveKeys(new String[]{KEY_VIBRATE, KEY_SOUND, KEY_LIGHTS});
    }

    private synchronized void migratePreferencesRemoveInvalidRegistrationId() {
        String[] keys = new String[]{KEY_REGISTRATION_ID};
        String registrationId = getRegistrationId();

        // TextUtils.isEmpty covers both null and an empty string.
        if (TextUtils.isEmpty(registrationId)) {
            return; // if there's no registration id than nothing to be done here
        }

        // Only an ID found in TimeConstants.EXCLUDED_SOURCES is removed; any other stored ID is
        // kept.
        if (!TimeConstants.EXCLUDED_SOURCES.contains(registrationId)) {
            return;
        }
        migratePreferencesRemoveKeys(keys);
    }

    private synchronized void migratePreferencesRemoveRegisteredSenderIds() {
        migratePreferencesRemoveKeys(new String[]{KEY_SENDER_IDS});
    }

    private void parseAndProcessParcelData(Context context, byte[] parcelData, boolean debuggingEnabled) {
        // The Parcel comes from a pool and must be recycled, which the finally block does on every
        // path.
        Parcel incomingParcel = Parcel.obtain();
        try {
            // The loader lets the Bundle rebuild app-defined values; subclasses may supply their
            // own loader.
            ClassLoader appLoader = getMigrationClassLoader();

            Bundle preferences = new Bundle(appLoader);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before the bundle is read back.
            incomingParcel.unmarshall(parcelData, 0, parcelData.length);
            incomingParcel.setDataPosition(0);
            preferences.readFromParcel(incomingParcel);

            for (String key : preferences.keySet()) {
                if (key == null) continue;

                // The quiet-time and dirty-data booleans are copied directly. Every other key goes
                // to the migratePreferences hook, which does nothing in this class.
                switch (key) {
                    case KEY_QUIET_ENABLED:     // fall through
                    case KEY_DIRTY_DATA:
                        putBoolean(key, preferences.getBoolean(key));
                        break;

                    default: migratePreferences(key, preferences);
                }
            }

            // The imported values are committed before the legacy file is deleted.
            apply();

            context.deleteFile(OLD_FILE_NAME);
        } catch (RuntimeException parcelException) {
            return;
        } finally {
            incomingParcel.recycle();
        }
    }

    private void setConnectionCacheList(ArrayList<SPNSHTTPHeaderCache> cacheList) {
        try {
            // putSerializable declares IOException; when it fails, the previously stored list
            // stays in place.
            putSerializable(KEY_CONNECTION_CACHE_LIST, cacheList);
            apply();
        } catch (IOException e) {
            // the cache list is not stored if it can't be serialized
        }
    }

    /**
     * Hooks for subclasses; both are empty here, so this class itself migrates only the built-in
     * keys.
     */
    protected void migrateTask() {}

    protected void migratePreferences(String key, Bundle preferences) {}

    protected ClassLoader getMigrationClassLoader() {
        return ClassLoader.getSystemClassLoader();
    }

    long getAppVersion() {
        // The value may have been saved as a long or as an int, so both reads are tried. No value,
        // or a value of any other type, gives 0.
        try {
            return getLong(KEY_APP_VERSION, 0);
        } catch (ClassCastException ce) {}

        try {
            return getInt(KEY_APP_VERSION, 0);
        } catch (ClassCastException ce) {}
        return 0;
    }

    String getCustomPingServer() {
        return getString(KEY_CUSTOM_PING_SERVER, null);
    }

    String getCustomServer() {
        return getString(KEY_CUSTOM_SERVER, null);
    }

    public String getDeviceSecret() {
        return getString(KEY_DEVICE_SECRET, null);
    }

    String getEncryptionRemotePublicKey() {
        return getString(KEY_ENCRYPTION_REMOTE_PUBLIC_KEY, null);
    }

    public String getGCMSender() throws SPNSConfigurationException {
        return getNonNullStringPreference(CONFIG_KEY_GCM_SENDER_ID, "GCM sender ID");
    }

    public String getRegistrationId() {
        return getString(KEY_REGISTRATION_ID, null);
    }

    SPNSHTTPHeaderCache getSPNSHTTPHeaderCache(String url) {
        SPNSHTTPHeaderCache cache = null;
        ArrayList<SPNSHTTPHeaderCache> headerList = getSPNSHTTPHeaderCacheList();
        if (headerList.isEmpty()) {
            return cache;
        }

        // A probe holding only the URL is passed to indexOf, which compares entries with equals.
        // Null is returned when the list is empty or no entry matches.
        SPNSHTTPHeaderCache searchHeader = new SPNSHTTPHeaderCache();
        searchHeader.setUrl(url);

        int i = headerList.indexOf(searchHeader);
        if (i != -1) {
            cache = headerList.get(i);
        }
        return cache;
    }

    String getSPNSSecret() throws SPNSConfigurationException {
        return getNonNullStringPreference(CONFIG_KEY_SPNS_APP_SECRET, "SPNS application secret");
    }

    /**
     * Throws if the sender ID or secret is missing or empty; the debug flag defaults to false.
     */
    public SPNSConfiguration getSpnsConfiguration() throws SPNSConfigurationException {
        SPNSConfiguration spnsConfiguration = new SPNSConfiguration();
        spnsConfiguration.setGcmSender(getGCMSender());
        spnsConfiguration.setSpnsSecret(getSPNSSecret());
        spnsConfiguration.setDebug(isDebugEnabled());
        return spnsConfiguration;
    }

    public boolean hasDirtyData() {
        return isSet(KEY_DIRTY_DATA);
    }

    public boolean isAutomaticLocationUpdatesEnabled() {
        return getBoolean(KEY_LOCATION_UPDATES_ENABLED, false);
    }

    public boolean isDebugEnabled() {
        return getBoolean(CONFIG_KEY_DEBUG, false);
    }

    public boolean isDeliveryStatisticsSendingEnabled() {
        // Delivery statistics, in-app messages and location sending default to on when never set;
        // push, debug and automatic updates default to off.
        return getBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, true);
    }

    Boolean isEncryptionEnabled() {
        // Three states: null means never set, which callers can tell apart from an explicit false.
        return isSet(KEY_ENCRYPTION_ENABLED) ? getBoolean(KEY_ENCRYPTION_ENABLED, false) : null;
    }

    public boolean isInAppEnabled() {
        return getBoolean(KEY_IN_APP_ENABLED, true);
    }

    boolean isLocationSendingEnabled() {
        return getBoolean(KEY_LOCATION_SENDING_ENABLED, true);
    }

    public boolean isPushEnabled() {
        return getBoolean(KEY_ENABLED, false);
    }

    /**
     * Used by the migration steps; apply runs even when none of the keys was present.
     */
    synchronized void migratePreferencesRemoveKeys(String[] keys) {
        boolean debuggingEnabled = isDebugEnabled();

        for (String key : keys) {
            if (isSet(key)) {
                if (debuggingEnabled) {
                    String.format("Removing the obsolete '%s' preference.", key);
                }
                remove(key);
            }
        }
        apply();
    }

    /**
     * Always writes a long, which getAppVersion tries first.
     */
    void setAppVersion(long appVersion) {
        putLong(KEY_APP_VERSION, appVersion);
        apply();
    }
    public void setAutomaticLocationUpdates(boolean enabled) {
        putBoolean(KEY_LOCATION_UPDATES_ENABLED, enabled);
        apply();
    }

    void setCustomPingServer(String customServerHost) {
        String currentCustomHost = getCustomPingServer();
        // Clearing the host or setting a different one erases the device secret, while setting the
        // same host again keeps it. For example, with "a" stored, passing "b" or an empty string
        // clears the secret and passing "a" keeps it.
        if(TextUtils.isEmpty(customServerHost) || !customServerHost.equals(currentCustomHost)) {
            //expire device secret
            setDeviceSecret(null);
        }
        if(!TextUtils.isEmpty(customServerHost)) {
            putString(KEY_CUSTOM_PING_SERVER, customServerHost);
        } else {
            remove(KEY_CUSTOM_PING_SERVER);
        }
        apply();
    }

    void setCustomServer(String customServerHost) {
        String currentCustomHost = getCustomServer();
        // Same rule as setCustomPingServer, applied to the main server host.
        if(TextUtils.isEmpty(customServerHost) || !customServerHost.equals(currentCustomHost)) {
            //expire device secret
            setDeviceSecret(null);
        }
        if(!TextUtils.isEmpty(customServerHost)) {
            putString(KEY_CUSTOM_SERVER, customServerHost);
        } else {
            remove(KEY_CUSTOM_SERVER);
        }
        apply();
    }

    void setDeliveryStatisticsSendingEnabled(boolean enabled) {
        putBoolean(KEY_DELIVERY_STATISTICS_SENDING_ENABLED, enabled);
        apply();
    }

    public void setDeviceSecret(String deviceSecret) {
        putString(KEY_DEVICE_SECRET, deviceSecret);
        apply();
    }

    void setDirtyData(boolean dirtyData) {
        if (dirtyData) {
            putBoolean(KEY_DIRTY_DATA, true);
        } else {
            remove(KEY_DIRTY_DATA);
        }
        apply();
    }

    void setEncryptionEnabled(Boolean encryptionEnabled) {
        putBoolean(KEY_ENCRYPTION_ENABLED, encryptionEnabled);
        apply();
    }

    void setEncryptionRemotePublicKey(String encryptionRemotePublicKey) {
        putString(KEY_ENCRYPTION_REMOTE_PUBLIC_KEY, encryptionRemotePublicKey);
        apply();
    }

    public void setInAppEnabled(boolean enabled) {
        putBoolean(KEY_IN_APP_ENABLED, enabled);
        apply();
    }

    void setLocationSendingEnabled(boolean enabled) {
        putBoolean(KEY_LOCATION_SENDING_ENABLED, enabled);
        apply();
    }

    public void setPushEnabled(boolean enabled) {
        putBoolean(KEY_ENABLED, enabled);
        apply();
    }

    public void setRegistrationId(String id) {
        putString(KEY_REGISTRATION_ID, id);
        apply();
    }

    void setSPNSConfiguration(SPNSConfiguration spnsConfiguration) throws SPNSConfigurationException {
        // Validates before writing anything, so a rejected configuration leaves the stored values
        // untouched.
        if (TextUtils.isEmpty(spnsConfiguration.getGcmSender()) || TextUtils.isEmpty(spnsConfiguration.getSpnsSecret())) {
            throw new SPNSConfigurationException("Configuration must have GCM Sender ID and SPNS Secret.");
        }

        // We need to expire the device secret if SPNS secret changes
        boolean hasSecretChanged = false;
        String existingSPNSSecret = getString(CONFIG_KEY_SPNS_APP_SECRET, null);
        // With no stored secret, equals(null) is false, so the first configuration counts as a
        // change and removes any device secret.
        hasSecretChanged = !spnsConfiguration.getSpnsSecret().equals(existingSPNSSecret);

        putString(CONFIG_KEY_GCM_SENDER_ID, spnsConfiguration.getGcmSender());
        putString(CONFIG_KEY_SPNS_APP_SECRET, spnsConfiguration.getSpnsSecret());
        putBoolean(CONFIG_KEY_DEBUG, spnsConfiguration.isDebug());
        // The removal joins the same batch as the new values, so one apply commits them together.
        if(hasSecretChanged) {
            remove(KEY_DEVICE_SECRET);
        }
        apply();
    }

    void setSPNSHTTPHeaderCache(SPNSHTTPHeaderCache cache) {
        ArrayList<SPNSHTTPHeaderCache> cacheList = getSPNSHTTPHeaderCacheList();
        // indexOf uses equals: an equal entry is removed, and the new entry is always appended at
        // the end of the list before it is saved.
        int index = cacheList.indexOf(cache);
        // save or replace cache
        if(index != -1) {
            cacheList.remove(index);
        }
        cacheList.add(cache);
        setConnectionCacheList(cacheList);
    }
}
