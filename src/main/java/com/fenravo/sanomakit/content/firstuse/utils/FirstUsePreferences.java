/*
 * Persists first-use state in one private SharedPreferences file: the screen class to launch and
 * the ids of screens already shown. Callers get one process-wide instance from getInstance and
 * must call init with a Context before anything is stored. Until then, writes are dropped and
 * reads return defaults: the basic screen class and an empty list. The visited ids are kept as a
 * single JSON string, so addVisitedScreen reads them through getVisitedScreens, appends one id and
 * writes the whole list back.
 */
package com.fenravo.sanomakit.content.firstuse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenravo.sanomakit.content.firstuse.screen.SKFirstUseBasicScreen;
import com.fenravo.sanomakit.utility.logger.SKLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FirstUsePreferences {

    private static final String PREFS = "SKit_FUE_Preferences";
    private static final String PREF_ACTIVITY_CLASS = "SKit_FUE_Preference_Activity_Class";
    private static final String PREF_VISITED_SCREENS = "SKit_FUE_Preference_VISITED_SCREENS";

    /**
     * Created lazily on the first getInstance call; its prefs field stays null until init runs.
     */
    public static FirstUsePreferences instance;

    public SharedPreferences prefs;

    public static FirstUsePreferences getInstance() {
        if(instance == null) {
            instance = new FirstUsePreferences();
        }
        return instance;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; calling init again binds to the same file name.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, 0);
    }

    public void setActivityClass(@Nullable Class clazz) {
        if(prefs == null) {
            return;
        }
        // A null class is stored as an empty name rather than removing the key.
        String className = clazz != null ? clazz.getName() : "";
        prefs.edit().putString(PREF_ACTIVITY_CLASS, className).apply();
    }

    @NonNull
    public Class<?> getActivityClass() {
        if(prefs == null) {
            return SKFirstUseBasicScreen.class;
        }
        // The stored name is resolved by reflection; a name that no longer loads is logged, and
        // the default screen class is returned instead.
        String className = prefs.getString(PREF_ACTIVITY_CLASS, null);
        if(className != null) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                SKLogger.writeLog(SKLogger.LogType.ERROR, e.getLocalizedMessage(), "First Use Experience", e);

            }
        } // else use default
        return SKFirstUseBasicScreen.class;
    }

    public void addVisitedScreen(@NonNull String screenId) {
        if(prefs == null) {
            return;
        }
        // Ids already present are skipped, so each id appears once in first-visit order. For
        // example, stored ["a"] becomes ["a","b"] after adding "b", and stays ["a","b"] after
        // adding "a" again. The list is written back even when unchanged, and apply writes it
        // asynchronously.
        List<String> visited = getVisitedScreens();
        if(!visited.contains(screenId)) {
            visited.add(screenId);
        }

        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(PREF_VISITED_SCREENS, gson.toJson(visited)).apply();

    }

    public List<String> getVisitedScreens() {
        if(prefs == null) {
            return new ArrayList<>();
        }
        String visited = prefs.getString(PREF_VISITED_SCREENS, null);
        // A missing or empty stored value yields a new empty list rather than null.
        if(TextUtils.isEmpty(visited)) {
            return new ArrayList<>();
        }
        // The TypeToken carries the generic List<String> type so Gson builds String elements. Each
        // call returns a newly parsed list, so changing it does not alter storage until it is
        // written back.
        Type collectionType = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        List<String> list = gson.fromJson(visited, collectionType);
        return list;
    }
}
