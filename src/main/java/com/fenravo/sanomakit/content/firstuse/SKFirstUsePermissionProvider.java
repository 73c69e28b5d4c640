package com.fenravo.sanomakit.content.firstuse;

/**
 * Provider interface for permission request setup
 */
public interface SKFirstUsePermissionProvider {

    /**
     * Returns the defined permissions needed for the screen with the selected id
     *
     * @param screenId         Screen id where the permissions needed
     * @return    Array of permission ids
     */
    String[] getPermissionForScreen(String screenId);
}
