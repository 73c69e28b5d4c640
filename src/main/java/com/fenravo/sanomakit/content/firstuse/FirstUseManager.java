package com.fenravo.sanomakit.content.firstuse;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenravo.sanomakit.content.firstuse.model.SKBaseScreenData;
import com.fenravo.sanomakit.content.firstuse.model.SKFirstUseConfiguration;
import com.fenravo.sanomakit.content.firstuse.model.SKScreenOrientation;
import com.fenravo.sanomakit.content.firstuse.screen.FragmentFirstUseActivity;
import com.fenravo.sanomakit.content.firstuse.utils.FirstUsePreferences;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import common.utils.resources.assets.AssetResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * First Use Manager instance handles calling step sequence and providing all APIs for First Use Experience.
 */
public class FirstUseManager {

    /**
     * Created lazily by getInstance(). The fields below stay null until initialize() runs. Every
     * method checks them first and logs instead of throwing.
     */
    public static FirstUseManager instance;

    public FirstUseConfigStore configStore;
    public ScreenNavigator navigator;
    public TypefaceCache typefaceCache;

    public FirstUseManager() {
    }


    // <editor-fold desc="Getters and setters">

    /**
     * Checks the loaded configuration.
     *
     * @return <code>true</code> if the configuration is missing or contains no screens.
     */
    public final boolean validateConfiguration() {
        // This returns true when the configuration is invalid, so callers negate it. An
        // uninitialized manager logs and returns false here, and start() is then stopped by its
        // own navigator null check.
        if (configStore == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before checking configuration.", "First Use Experience");
            return false;
        }

        boolean isInvalid = false;
        String message = "";
        // The configuration is a LinkedHashMap keyed by screen type. Its insertion order is the
        // order in which screens are shown.
        LinkedHashMap<String, SKBaseScreenData> configuration = configStore.configuration;
        if (configuration == null) {
            isInvalid = true;
            message = "Before starting First Use Experience, you have to initialize it with a valid configuration!";
        } else if (configuration.isEmpty()) {
            isInvalid = true;
            message = "First Use Experience configuration file does not contain any valid screen data.!";
        }

        if (isInvalid) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, message, "First Use Experience");
        }
        return isInvalid;
    }

    /**
     * Gets the screen data stored in the configuration under the given screen type.
     *
     * @param screenType The name of the screen data to get.
     * @param skip       When returning a screen data, you may want to get the skip instead about the original one.
     * @return The required {@link SKBaseScreenData} data object.
     */
    public SKBaseScreenData getScreenData(String screenType, boolean skip) {
        // Returns null when uninitialized, when the type is null or empty, when there is no
        // configuration, or when the type is unknown. With skip set, the entry's getSkip() value
        // is returned instead of the entry.
        if (configStore == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before getting required screen data type.", "First Use Experience");
            return null;
        }

        SKBaseScreenData screenData = null;
        if (!TextUtils.isEmpty(screenType) && configStore.configuration != null) {
            screenData = configStore.configuration.get(screenType);
            if (screenData != null && skip) {
                screenData = screenData.getSkip();
            }
        }

        return screenData;
    }

    /**
     * Gets the string identifier of next screen in First Use Experience configuration.
     *
     * @param currentScreenType The string which identifies current screen.
     * @return The string which identifies next screen or <code>null</code> if there is no other screen defined after <code>currentScreenType</code>.
     */
    public String getNextScreenType(String currentScreenType) {
        if (configStore == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before getting next screen type.", "First Use Experience");
            return null;
        }

        // This is a fresh copy of the keys in map order, or null when there are no screens.
        List<String> screenTypes = configStore.getScreenTypes();
        if (screenTypes == null || screenTypes.isEmpty()) {
            return null;
        }

        // an empty or unknown current screen type leads to the first screen
        int index = TextUtils.isEmpty(currentScreenType) ? 0 : screenTypes.indexOf(currentScreenType) + 1;
        // For example, with screens [intro, login, done], "login" gives indexOf 1 + 1 = 2, which
        // is "done". "done" gives 3, which is out of range, so the result is null. An unknown type
        // gives -1 + 1 = 0, which is the first screen.
        return configStore.getScreenTypeAt(index);
    }

    /**
     * Gets cached version of required {@link Typeface} based on provided file name.
     *
     * @param fileName The File name of typeface to get.
     * @return The {@link Typeface} object.
     */
    public Typeface getTypeface(String fileName) {
        // Typefaces are shared through a static map, so fonts loaded under an earlier initialize()
        // are reused.
        if (typefaceCache == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before getting required typeface.", "First Use Experience");
            return null;
        }

        Typeface typeface = null;
        Map<String, Typeface> typefaces = TypefaceCache.typefaces;
        synchronized (typefaces) {
            // Each file is created at most once. A failed load stores nothing and returns null, so
            // the next call tries again.
            if (!typefaces.containsKey(fileName)) {
                try {
                    // Assets are read through the context passed to the latest initialize().
                    typefaces.put(fileName, Typeface.createFromAsset(typefaceCache.context.getAssets(), fileName));
                } catch (Exception e) {
                    SKLogger.writeLog(SKLogger.LogType.ERROR, "Could not get typeface '" + fileName + "' because " + e.getMessage(), "First Use Experience", e);
                    return typeface;
                }
            }

            typeface = typefaces.get(fileName);
            return typeface;
        }
    }

    /**
     * Releases First Use Experience after it finished.
     * <br/><br/>
     * <i><strong>Note:</strong><br/>You must manually call this method when First Use Experience has ended to free-up state memory.</i>
     */
    public void release() {
        // Only the configuration is dropped. The navigator, the typeface cache and the shared
        // instance remain. Afterwards validateConfiguration() reports invalid and screen lookups
        // return null.
        if (configStore == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before to be able to release it.", "First Use Experience");
            return;
        }

        configStore.configuration = null;
    }

    /**
     * Restores First Use Experience state from {@link Bundle}.
     */
    public void restoreState(Bundle state) {
        // Values are written into the existing store and navigator, so initialize() must run
        // before restoring.
        if (configStore == null || navigator == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before restoring its state.", "First Use Experience");
            return;
        }

        // A null bundle, as on a first launch, keeps the current state.
        if (state == null) {
            return;
        }

        String config = state.getString("fueConfig");
        if (!TextUtils.isEmpty(config)) {
            // The same Gson setup as for the asset file is used, so colors and orientations read
            // back in the form they were written. An empty string keeps the current configuration.
            configStore.configuration = FirstUseConfigStore.createGson().fromJson(config, SKFirstUseConfiguration.class);
        }

        navigator.screenType = state.getString("fueScreenType");
        // Orientation is stored by ordinal and defaults to ordinal 2 when the key is missing.
        // Reordering the SKScreenOrientation constants changes what a restored bundle means.
        navigator.orientation = SKScreenOrientation.values()[state.getInt("fueScreenOrientation", 2)];
        // The list is replaced as a whole and becomes null when the key is absent.
        navigator.includedScreens = state.getStringArrayList("fueIncludedScreens");
    }

    /**
     * Saves current instance of First Use Experience into {@link Bundle}.
     */
    public void saveState(Bundle state) {
        if (configStore == null || navigator == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before saving its state.", "First Use Experience");
            return;
        }

        // The keys used here must match those read in restoreState(). The whole configuration goes
        // into the bundle as JSON.
        state.putString("fueConfig", FirstUseConfigStore.createGson().toJson(configStore.configuration));
        state.putString("fueScreenType", navigator.screenType);
        // putStringArrayList needs an ArrayList, so the list is copied.
        state.putStringArrayList("fueIncludedScreens", navigator.includedScreens != null ? new ArrayList<>(navigator.includedScreens) : null);
        // orientation must not be null. ScreenNavigator defaults it to BOTH.
        state.putInt("fueScreenOrientation", navigator.orientation.ordinal());
    }

    /**
     * (nullable) Sets included screens for First Use Experience. If there are some screens included
     * by string identifiers provided to this method, all other screens are removed from the configuration.
     * <br/><br/>
     * <i><strong>Note:</strong><br/>If any of the provided string identifiers doesn't exist
     * in First Use Experience configuration, it won't be included for data lookup.</i>
     *
     * @param includedScreens Array of string identifiers of screens to include in First Use Experience.
     *                        Replaces previous list of included screens.
     * @return Current instance of {@link FirstUseManager}.
     */
    public FirstUseManager setIncludedScreens(List<String> includedScreens) {
        // Filtering removes entries from the configuration itself, so a later call can only narrow
        // it further and never bring screens back. A null or empty list keeps every screen but
        // still replaces the navigator's list.
        if (configStore == null || navigator == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before setting included screen types.", "First Use Experience");
            return this;
        }

        if (configStore.configuration != null && includedScreens != null && !includedScreens.isEmpty()) {
            Set<Map.Entry<String, SKBaseScreenData>> entries = configStore.configuration.entrySet();
            // Removing through the iterator is what allows deleting entries while walking the map.
            Iterator<Map.Entry<String, SKBaseScreenData>> iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SKBaseScreenData> next = iter.next();
                if (!includedScreens.contains(next.getKey())) {
                    iter.remove();
                }
            }
        }

        // The list is stored as given, including identifiers the configuration does not contain.
        navigator.setIncludedScreens(includedScreens);
        return this;
    }
    // </editor-fold desc="Getters and setters">


    /**
     * Gets existing First Use Manager instance or new one if it doesn't exist.
     */
    public static FirstUseManager getInstance() {
        if (instance == null) {
            instance = new FirstUseManager();
        }

        return instance;
    }

    /**
     * @return The string which identifies first screen in First Use Experience.
     */
    public String getFirstScreenType() {
        if (configStore == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before getting first screen type.", "First Use Experience");
            return null;
        }

        return configStore.getScreenTypeAt(0);
    }

    public Gson getGson() {
        return FirstUseConfigStore.createGson();
    }

    /**
     * Initializes First Use Experience with provided configuration instance.
     * <br/><br/>
     * <i><strong>Note:</strong><br/>You should always call this method before starting First Use
     * Experience with {@link #start()}.</i>
     *
     * @param context       The {@link Context} instance.
     * @param configuration The {@link SKFirstUseConfiguration} object from where has to be First Use Experience configuration provided.
     * @return Current instance of {@link FirstUseManager}.
     */
    public FirstUseManager initialize(Context context, SKFirstUseConfiguration configuration) {
        // initialize reference data
        FirstUsePreferences.getInstance().init(context);
        // All three collaborators are replaced, so navigator state such as the current screen and
        // included screens is reset. Preferences are initialized first because setActivityClass()
        // and startScreen() read from them.
        configStore = new FirstUseConfigStore(configuration);
        typefaceCache = new TypefaceCache(context);
        navigator = new ScreenNavigator(context);

        return this;
    }

    /**
     * Initializes First Use Experience with provided JSON file from Assets folder.
     * <br/><br/>
     * <i><strong>Note:</strong><br/>You should always call this method before starting First Use
     * Experience with {@link #start()}.</i>
     *
     * @param context  The {@link Context} instance.
     * @param fileName (nullable) File name of JSON file to load. Default "fue_config.json"
     *                 will be used in case this is not provided.
     * @return Current instance of {@link FirstUseManager}.
     * @throws IllegalStateException if the file can't be read or parsed.
     */
    public FirstUseManager initializeFromAssets(Context context, String fileName) {
        // A null or empty name falls back to the default file.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "fue_config.json";
        }

        // load JSON file
        String json = null;
        try {
            // A read failure is only logged here and falls through to the empty check below. A
            // missing file and an empty file both end in IllegalStateException.
            json = AssetResolver.readAssetText(context, fileName);
        } catch (IOException e) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to read " + fileName + " file.", "First Use Experience", e);
        }
        if (TextUtils.isEmpty(json)) {
            throw new IllegalStateException("fue_config.json file is not available in Assets/ folder when initializing First Use Experience.");
        }

        // try parsing configuration from loaded JSON
        SKFirstUseConfiguration configuration;
        try {
            // Parse errors are rethrown as IllegalStateException too, so callers only need to
            // handle one exception type.
            configuration = getGson().fromJson(json, SKFirstUseConfiguration.class);
        } catch (Exception e) {
            SKLogger.writeLog(SKLogger.LogType.ERROR, "Failed to parse fue_config.json configuration from JSON.", "First Use Experience", e);
            throw new IllegalStateException("Failed to parse fue_config.json configuration from JSON.", e);
        }

        // initialize First Use Experience
        initialize(context, configuration);

        return this;
    }

    /**
     * Sets the class of First Use Activity which is started whenever you call {@link #start()} method.
     *
     * @param activityClass The class which extends {@link FragmentFirstUseActivity}.
     * @return Current instance of {@link FirstUseManager}, or <code>null</code> if First Use wasn't initialized.
     */
    public FirstUseManager setActivityClass(Class<? extends FragmentFirstUseActivity> activityClass) {
        // Unlike the other setters, this returns null rather than this when uninitialized.
        if (configStore == null || navigator == null) {
            SKLogger.logMessageWithTag(SKLogger.LogType.ERROR, "First Use must be initialized before setting First Use activity.", "First Use Experience");
            return null;
        }

        // store the activity class used for starting screens
        FirstUsePreferences.getInstance().setActivityClass(activityClass);

        return this;
    }

    /**
     * Starts First Use Experience with previously initialized configuration.
     * <br/><br/>
     * <i><strong>Note:</strong><br/>This method may be called only if FUE configuration was successfully
     * initialized with {@link FirstUseManager#initialize(Context, SKFirstUseConfiguration)} method.</i>
     */
    public void start() {
        // check if configuration is valid before starting First Use Experience
        boolean validConfiguration = !validateConfiguration();
        // Filtering done by setIncludedScreens() is already applied to the map, so index 0 is the
        // first included screen.
        if (validConfiguration && navigator != null) {
            // start first screen
            navigator.startScreen(configStore.getScreenTypeAt(0));
        }
    }

}
