/*
 * Owns the kit's tag client and its life cycle under the consent flag from CmpManager. initialize
 * builds and configures the client once and wires its tag callback to AdManager.refreshAdConfig,
 * so new tags rebuild the targeting string. The updateInProgress flag gates requestTagUpdate.
 * initialize sets that flag, so no update is requested until finishTagUpdate clears it.
 * setLocationEnabled switches IP-only mode, wipes stored tags and asks for new ones.
 */
package fi.lanvivia.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenravo.sanomakit.tag.garleren.SKGarlerenConfiguration;

import fi.lanvivia.R;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;

import java.util.Date;
import java.util.Map;

/**
 * The tag client is created only in initialize and only while consent is given. Until then
 * garlerenClient stays null.
 */
public class GarlerenManager {

    private boolean initialized = false;
    private boolean updateInProgress = false;

    private Context context;
    private PreferenceManager preferences;
    private AdManager adManager;
    private CmpManager settings;

    private com.fenravo.sanomakit.tag.garleren.GarlerenTagManager garlerenClient;

    public GarlerenManager(Context context, PreferenceManager preferences, AdManager adManager, CmpManager settings) {

        this.context = context;
        this.preferences = preferences;
        this.adManager = adManager;
        this.settings = settings;

    }

    /**
     * Clears the in-memory tag values and the file the kit stores the tags in.
     */
    public void clearGarlerenTags() {

        // Without consent there is no client, but tags stored earlier are still wiped.
        if (garlerenClient != null) garlerenClient.getAllTagValues(context).clear();

        SharedPreferences.Editor garlerenPrefs = context.getSharedPreferences("SKit_TagManager_Preferences", Context.MODE_PRIVATE).edit();
        garlerenPrefs.clear();
        garlerenPrefs.apply();

        sdk.device.AdPreferences.setLastAudienceUpdate(context, new Date(0));

    }

    /**
     * refreshAdConfig reads the latest tags back from the client rather than from this map.
     */
    private void onTagsReceived(Map map) {

        adManager.refreshAdConfig();
    }

    public com.fenravo.sanomakit.tag.garleren.GarlerenTagManager getGarlerenClient() {
        return garlerenClient;
    }

    public void initialize() {

        // The flag is set before setup and reset in the catch, so a failed setup can be retried by
        // a later call.
        if (!this.initialized && settings.getSpadConsent()) {
            this.initialized = true;

            try {

                this.garlerenClient = new com.fenravo.sanomakit.tag.garleren.GarlerenTagManager(map -> onTagsReceived(map));

                SKGarlerenConfiguration config = new SKGarlerenConfiguration();

                config.setApiToken(context.getString(R.string.garleren_api_token));
                // When location is off in preferences, the client is forced to IP-only mode;
                // setLocationEnabled can change this later.
                config.setForceIpOnly(!preferences.isV1LocationEnabled());

                garlerenClient.configure(context, config);
                garlerenClient.setMaxGeoFixDecimals(3);

                // Counts the setup as a pending update, so requestTagUpdate does nothing until
                // finishTagUpdate is called.
                updateInProgress = true;
            }

            catch (Exception e) {

                initialized = false;


            }
        }
    }

    public void requestTagUpdate() {

        // All three conditions must hold, so a repeated request while one is pending is dropped.
        if (settings.getSpadConsent() && initialized && !updateInProgress) {
            updateInProgress = true;
            garlerenClient.updateTags();
        }
    }

    public void finishTagUpdate() {

        if (initialized && updateInProgress) {
            updateInProgress = false;
        }
    }

    public void setLocationEnabled(boolean locationEnabled) {

        // Without a client the new setting is not stored here; initialize reads the preference
        // again when it builds the client.
        if (this.garlerenClient == null) {
            return;
        }

        this.garlerenClient.setForceIpOnly(!locationEnabled);

        if (settings.getSpadConsent()) {

            // Old tags are wiped before the new request, so values gathered under the previous
            // location mode are not kept.
            clearGarlerenTags();


            try {
                // Failures of this update request are ignored.
                this.garlerenClient.updateTags();
            } catch (Exception e) {}
        }
    }

}
