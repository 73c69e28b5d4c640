/*
 * Sync task whose createSyncTask yields a PingTask only when push is enabled and a ping is due,
 * and null otherwise.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

class UnsavedDataTask extends BaseSyncTask {
	UnsavedDataTask(Context context, SPNSPreferences preferences) {
		super(context, preferences);
	}

	@Override
	ApiRequestTask<?> createSyncTask(Context context, SPNSPreferences preferences) throws SPNSConfigurationException {
		if (preferences.isPushEnabled()) {
			if (isPingDue()) {
				return new PingTask(context, preferences);
			}
		}

		return null;
	}

	@Override
	protected String getName() {
		return "Ping or synchronization due to unsaved data";
	}
}
