package com.fenravo.sanomakit.content.firstuse.model;

import java.io.Serializable;

/**
 * A permission result.
 */
public class SKPermissionResult implements Serializable {

    /* *************************************************************** */
    /* Class Members 	 											    */
    /* *************************************************************** */

    private static final long serialVersionUID = -5431068841178938668L;

    /**
     * The screen type for which the result applies.
     */
    private String screenType;

    /**
     * True if the permission(s) were granted.
     */
    private boolean granted;

    /**
     * The permission(s) of the result.
     */
    private String[] permissions;

    /**
     * The grantResults array as retrieved from the onRequestPermissionsResult callback.
     */
    private int[] grantResults;

    /* *************************************************************** */
    /* Constructors		 											        */
    /* *************************************************************** */

    /**
     * Constructor.
     *
     * @param screenType the screen type
     * @param granted the 'granted' value
     */
    public SKPermissionResult(String screenType, boolean granted) {
        // Leaves permissions and grantResults null, so callers reading them must check for null.
        this.screenType = screenType;
        this.granted = granted;
    }

    /**
     * Constructor.
     *
     * @param screenType the screen type
     * @param granted the 'granted' value
     * @param permissions the permission(s) of the result
     * @param grantResults the grantResults array
     */
    public SKPermissionResult(String screenType, boolean granted, String[] permissions, int[] grantResults) {
        // The arrays are stored as passed, without copies. As in the Android permission callback,
        // grantResults[i] belongs to permissions[i].
        this.screenType = screenType;
        this.granted = granted;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    /* *************************************************************** */
    /* Getters	 											            */
    /* *************************************************************** */

    /**
     * Get the grant results.
     *
     * @return the grant results
     */
    public int[] getGrantResults() {
        return grantResults;
    }

    /**
     * Get the permissions of the result.
     *
     * @return the permission(s)
     */
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Get the screen type.
     *
     * @return the screen type.
     */
    public String getScreenType() {
        return screenType;
    }

    /**
     * Should be true if the permission was granted.
     *
     * @return true if the permission was granted
     */
    public boolean isGranted() {
        // Set directly by the constructor, not derived from grantResults.
        return granted;
    }

}
