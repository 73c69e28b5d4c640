/*
 * Assigns a PreferenceManager directly into the preferenceManager field of the given
 * PersonalizedFrontpageSwitch instance, from outside it.
 */
package fi.lanvivia.ui;

import fi.lanvivia.preferences.PreferenceManager;

public final class PersonalizedFrontpageSwitchInjector {

    public static void injectPreferenceManager(PersonalizedFrontpageSwitch instance, PreferenceManager preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }

}
