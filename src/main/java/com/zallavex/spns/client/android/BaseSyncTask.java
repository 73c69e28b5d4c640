/*
 * Decides what background work a sync run performs, then runs it. call() first refreshes the
 * cloud-messaging registration and then picks a re-registration, a full sync or a
 * subclass-supplied sync task. needsFullSync compares stored preferences with the current app
 * version, device secret, advertising ID, dirty-data flag, encryption key and sync age. A
 * successful run records the ping date, which isPingDue later checks against the 12-hour interval.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

abstract class BaseSyncTask extends BaseCallableTask<String> {

    private static final long FULL_SYNC_PERIOD_MILLIS = TimeConstants.FULL_SYNC_PERIOD_MILLIS;
    private static final long RECENT_RECEIVE_WINDOW_MILLIS = TimeConstants.RECENT_RECEIVE_WINDOW_MILLIS;
    private static final long PING_INTERVAL_MILLIS = TimeConstants.PING_INTERVAL_MILLIS;

    BaseSyncTask(Context context, SPNSPreferences preferences) {
        super(context, preferences);
    }

    /**
     * The run is due once at least 12 hours (43,200,000 ms) have passed since the last successful
     * run. With no stored date the epoch is used, so an install that has never pinged is due.
     */
    synchronized boolean isPingDue() {
        SPNSPreferences preferences = (SPNSPreferences) getPreferences();
        Date lastPingDate = preferences.getLastPingDate();
        long lastPingTimeMillis = lastPingDate != null ? lastPingDate.getTime() : 0;
        return System.currentTimeMillis() - lastPingTimeMillis >= PING_INTERVAL_MILLIS;
    }

    /**
     * Checks run in order, and the first one that matches returns true. The age check comes last
     * and is skipped after a receive in the last 3 minutes. Example: last receive 1 hour ago, last
     * full sync 8 days ago, push enabled gives true, because 8 days exceeds 7 (604,800,000 ms).
     * The same state with a receive 2 minutes ago returns false.
     */
    boolean needsFullSync(SPNSPreferences preferences) {
        // First launch after install or app update...
        long currentAppVersion = AppVersionUtils.getAppVersionCode(getContext());
        if (currentAppVersion > preferences.getAppVersion()) {
            return true;
        }

        // Missing device secret?
        if (TextUtils.isEmpty(preferences.getDeviceSecret())) {
            return true;
        }

        // Advertising ID has changed?
        String storedAdvertisingId = preferences.getAdvertisingId();
        String advertisingId = SPNSUtils.getAdvertisingId(getContext());
        if (!advertisingId.equals(storedAdvertisingId)) {
            return true;
        }

        // Dirty data waiting to be synced?
        if (preferences.hasDirtyData()) {
            return true;
        }

        Date lastSync = preferences.getLastFullSyncDate();
        if (lastSync == null) {
            return true;
        }

        // A device that supports encryption but has no stored public key is treated as needing a
        // full sync.
        if (SPNSUtils.isEncryptionSupported(getContext())
                && TextUtils.isEmpty(preferences.getString("encryptionPublicKey", null))) {
            return true;
        }

        Date lastReceive = preferences.getLastReceiveDate();
        long timeSinceNowMillis = System.currentTimeMillis();
        boolean hasRecentSync = lastReceive != null && timeSinceNowMillis - lastReceive.getTime() <= RECENT_RECEIVE_WINDOW_MILLIS;
        if (!hasRecentSync) {
            long timeSinceLastSyncMillis = timeSinceNowMillis - lastSync.getTime();
            if (preferences.isPushEnabled() && timeSinceLastSyncMillis > FULL_SYNC_PERIOD_MILLIS) {
                return true;
            }
        }

        return false;
    }

    /**
     * This is the hook for the full-sync path and subclasses may override it. A changed
     * registration id in call() bypasses it and builds RegistrationTask directly.
     */
    ApiRequestTask<?> createRegistrationTask(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
        return new RegistrationTask(context, preferences);
    }

    /**
     * May return null, in which case call() runs nothing and leaves the ping date unchanged.
     */
    abstract ApiRequestTask<?> createSyncTask(Context context, SPNSPreferences preferences) throws SPNSConfigurationException;

    @Override
    public final String call() throws SPNSException {
        final Context context = getContext();
        final SPNSPreferences preferences = (SPNSPreferences) getPreferences();
        CloudMessagingRegistrar registrar = new CloudMessagingRegistrar(context, preferences);
        BaseCallableTask<?> syncTask;
        String oldRegistrationId = preferences.getRegistrationId();
        // Registration happens before a task is chosen, so the new id can be compared with the
        // stored one.
        String newRegistrationId = registrar.register();
        // A changed id forces re-registration only while push is enabled, and an empty new id on
        // that path is rejected.
        if (preferences.isPushEnabled() && !newRegistrationId.equals(oldRegistrationId)) {
            // Registration id has changed, register again
            if (TextUtils.isEmpty(newRegistrationId)) {
                throw new SPNSException("Invalid new registration id.");
            }
            syncTask = new RegistrationTask(context, preferences);
        } else if (needsFullSync(preferences)) {
            syncTask = createRegistrationTask(context, preferences);
        } else {
            syncTask = createSyncTask(context, preferences);
        }

        if (syncTask != null) {
            try {
                syncTask.call();
                // Set only after the task returns normally, so a failed run stays due for
                // isPingDue.
                preferences.setLastPingDate();

            } catch (SPNSException | RuntimeException e) {
                if (e instanceof SPNSException) {
                    throw e;
                } else {
                    throw new SPNSException("Failed to perform SPNS background task", e);
                }
            }
        }

        return newRegistrationId;
    }
}
