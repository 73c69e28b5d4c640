/*
 * Static setter that stores a PermissionHelper in a PreferencesActivity's permissionHelper2 field.
 */
package fi.lanvivia.activities;

import fi.lanvivia.utils.PermissionHelper;

public final class PreferencesActivityInjector {
    public static void setPermissionHelper2(PreferencesActivity instance,
        PermissionHelper permissionHelper2) {
        instance.permissionHelper2 = permissionHelper2;
    }
}
