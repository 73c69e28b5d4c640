/*
 * Assigns a PreferenceManager directly into the preferenceManager field of the given
 * NotificationsBadgeProvider instance.
 */
package fi.lanvivia.ui;

import fi.lanvivia.preferences.PreferenceManager;

public final class NotificationsBadgeProviderInjector {

    public static void injectPreferenceManager(NotificationsBadgeProvider instance, PreferenceManager preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }

}
