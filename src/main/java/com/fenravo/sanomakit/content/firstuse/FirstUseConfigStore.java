/*
 * Holds the parsed First Use configuration, a map from screen type to screen data whose key order
 * sets the screen order, and answers position lookups over those keys. Each lookup copies the keys
 * into a fresh list. createGson builds the Gson instance, with custom adapters for color codes and
 * view orientations, that the manager uses to parse configuration JSON and to save or restore it
 * in state bundles.
 */
package com.fenravo.sanomakit.content.firstuse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenravo.sanomakit.content.firstuse.model.SKColorCode;
import com.fenravo.sanomakit.content.firstuse.model.SKFirstUseConfiguration;
import com.fenravo.sanomakit.content.firstuse.model.SKViewOrientation;
import com.fenravo.sanomakit.content.firstuse.parser.SKColorCodeAdapter;
import com.fenravo.sanomakit.content.firstuse.parser.SKViewOrientationAdapter;

import java.util.ArrayList;
import java.util.List;

/** Reference store for accessing required data from First Use Experience. */
public class FirstUseConfigStore {

    /** The reference to JSON configuration data in object form. */
    public SKFirstUseConfiguration configuration;

    public FirstUseConfigStore(SKFirstUseConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SKColorCode.class, new SKColorCodeAdapter());
        builder.registerTypeAdapter(SKViewOrientation.class, new SKViewOrientationAdapter());

        return builder.create();
    }

    // <editor-fold desc="Getters and setters">

    public String getScreenTypeAt(int index) {
        // Returns null instead of throwing when there are no screen types or the index is out of
        // range; with three types, index 3 or -1 gives null, which callers treat as no next
        // screen.
        String type = null;
        List<String> screenTypes = getScreenTypes();
        if (screenTypes != null && !screenTypes.isEmpty() && index >= 0 && index < screenTypes.size()) {
            type = screenTypes.get(index);
        }

        return type;
    }

    public final List<String> getScreenTypes() {
        List<String> screenTypes = null;
        if (configuration != null && !configuration.keySet().isEmpty()) {
            // Keys come out in the map's insertion order; a missing or empty configuration gives
            // null rather than an empty list.
            screenTypes = new ArrayList<>(configuration.keySet());
        }

        return screenTypes;
    }

    // </editor-fold desc="Getters and setters">

}
