/*
 * Migrates stored settings from older layouts into newer keys and files. It uses maps from old key
 * resource ids to new key resource ids. migrate() picks the steps from the starting version:
 * version 1 first renames the device-id key inside the default preferences, then falls through to
 * the version 2 step. The version 2 step moves keys from the default preferences into a separate
 * private file. migrateKeys drives every step. For each mapping it skips keys already present in
 * the target and keys with no stored value, gives an optional handler the first chance to convert
 * the value, and otherwise removes the key or copies it. Failures are caught per key, so one bad
 * value does not stop the rest.
 */
package fi.lanvivia.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import fi.lanvivia.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferenceMigrator {

    /**
     * Custom conversion hook. Returning true means the handler has stored the value itself, so
     * migrateKeys skips its default copy or removal. Returning false falls back to the default.
     */
    public interface MigrationHandler {

        boolean handle(Object value, String sourceKey, String targetKey);

    }

    /**
     * The source and target here are the same default preferences file.
     */
    private static final Map<Integer, Integer> deviceIdKeyMap = new HashMap<>();

    static {
        // Keys renamed within the default preferences.
        deviceIdKeyMap.put(R.string.key_v1_device_id_enabled, R.string.key_v2_targeting_enabled);
    }

    private static final Map<Integer, Integer> v1ToV2KeyMap = new HashMap<>();

    static {
        // Keys moved from the default preferences to the versioned preference file.
        v1ToV2KeyMap.put(R.string.key_v1_first_app_start_sent, R.string.key_first_app_launch);
        v1ToV2KeyMap.put(R.string.key_v1_first_time_used_time, R.string.key_launch_count_start_time);
        v1ToV2KeyMap.put(R.string.key_v1_starting_page, R.string.key_start_view);
        v1ToV2KeyMap.put(R.string.key_v1_notifications_enabled, R.string.key_notifications_enabled);
        v1ToV2KeyMap.put(R.string.key_v1_notifications_sound_enabled, R.string.key_notification_sound_enabled);
        v1ToV2KeyMap.put(R.string.key_v1_notification_tags, R.string.key_notification_tags);
        v1ToV2KeyMap.put(R.string.key_v1_notifications_last_count, R.string.key_notifications_launch_count_limits_index);
        v1ToV2KeyMap.put(R.string.key_v1_notifications_count_used, R.string.key_launch_count_since_notifications_reason_shown);
        v1ToV2KeyMap.put(R.string.key_v1_location_last_count, R.string.key_location_launch_count_limits_index);
        v1ToV2KeyMap.put(R.string.key_v1_location_count_used, R.string.key_launch_count_since_location_reason_shown);
        v1ToV2KeyMap.put(R.string.key_v1_article_font_size, R.string.key_font_size);
        v1ToV2KeyMap.put(R.string.key_v1_facsimile_automatic_download, R.string.key_facsimile_automatic_download);
    }

    private static final Map<Integer, Integer> v2KeyMap = new HashMap<>();

    static {
        // Keys moved from the default preferences to the versioned preference file.
        //
        // If a value of the map contains null it means "delete this
        // key from the preferences".
        v2KeyMap.put(R.string.key_v2_notifications_permission_reason_shown, R.string.key_notification_permission_reason_shown);
        v2KeyMap.put(R.string.key_v2_location_permission_reason_shown, R.string.key_location_permission_reason_shown);
        v2KeyMap.put(R.string.key_v2_location_enabled_prior_fue_update, R.string.key_location_enabled_prior_fue_update);
        v2KeyMap.put(R.string.key_v2_privacy, null);
        v2KeyMap.put(R.string.key_v2_session_id, R.string.key_session_id);
    }

    /**
     * Writes the value under targetKey using the put method that matches its runtime type. Set is
     * tested with instanceof because its concrete class varies. A null value writes nothing, and
     * an unsupported type throws and is caught, so nothing is written for it. The source key is
     * never removed, so this is a copy, not a move.
     */
    private static void copyPreference(Object value, String sourceKey, String targetKey, SharedPreferences sp) {
        SharedPreferences.Editor e = sp.edit();

        if (value != null) {

            try {
                Class cls = value.getClass();

                if (cls.equals(String.class)) {
                    e.putString(targetKey, (String) value);
                } else if (value instanceof Set) {
                    e.putStringSet(targetKey, (Set) value);
                } else if (cls.equals(Boolean.class)) {
                    e.putBoolean(targetKey, (Boolean) value);
                } else if (cls.equals(Integer.class)) {
                    e.putInt(targetKey, (Integer) value);
                } else if (cls.equals(Long.class)) {
                    e.putLong(targetKey, (Long) value);
                } else if (cls.equals(Float.class)) {
                    e.putFloat(targetKey, (Float) value);
                } else {
                    throw new IllegalArgumentException("Unsupported type " + cls);
                }

                // commit() writes synchronously, so the value is on disk before the next mapping
                // runs.
                e.commit();

            } catch (Exception ex) {
                String msg = "Failed to copy preference "
                        + sourceKey
                        + " to " + targetKey + ": " + ex.getMessage();
            }
        }
    }

    /**
     * With from 1, both steps run in order: the device-id rename, then the v1 move. With from 2,
     * only the move runs. Any other value, such as 0 or 3, does nothing. The value of to only
     * appears in the error message.
     */
    public static void migrate(Context context, int from, int to) {
        try {
            switch (from) {
                case 1:
                    migrateDeviceIdPreference(context);
                    // fall through

                case 2:
                    migrateV1Preferences(context);
                    break;
            }
        } catch (Exception e) {
            String msg = "Failed to migrate from "
                    + from
                    + " to " + to + ": " + e.getMessage();
        }
    }

    private static void migrateFontSize(SharedPreferences sp, int size, String sourceKey, String targetKey) {
        // Maps old font sizes onto the new scale: -2 becomes 1, 2 becomes 3 and 4 stays 4. Any
        // other value, for example 0, falls back to 2.
        int migratedSize = 2;

        switch (size) {
            case -2:
                migratedSize = 1;
                break;

            case 2:
                migratedSize = 3;
                break;

            case 4:
                migratedSize = 4;
                break;
        }

        copyPreference(migratedSize, sourceKey, targetKey, sp);
    }

    public static void migrateKeys(Context context, Map<Integer, Integer> keyMap, SharedPreferences source, SharedPreferences target, MigrationHandler handler) {
        // getAll() takes a snapshot before the loop, so removals made during the loop do not
        // change what later mappings read.
        Map<String, ?> all = source.getAll();

        for (Map.Entry<Integer, Integer> e : keyMap.entrySet()) {
            Integer from = e.getKey();
            Integer to = e.getValue();
            // Resource ids are turned into the actual preference key strings through the Context.
            String sourceKey = (from != null ? context.getString(from) : null);
            String targetKey = (to != null ? context.getString(to) : null);

            if (sourceKey == null) {
                continue;
            } else if (target.contains(targetKey)) {
                String msg = "Target preferences already contains key "
                        + targetKey
                        + ". Ignoring mapping.";
                continue;
            }

            Object migratedValue = all.get(sourceKey);

            // Keys never stored in the source are skipped, so the target keeps its own defaults.
            if (migratedValue == null) {
                continue;
            }

            try {
                // The handler runs before the removal and copy rules, so it can override both for
                // the keys it recognises.
                if (handler != null && handler.handle(migratedValue, sourceKey, targetKey)) {
                    continue;
                } else if (targetKey == null) {
                    String msg = "Remove " + sourceKey;

                    // A null target key removes the entry from the source file instead of copying
                    // it.
                    source.edit().remove(sourceKey).commit();
                } else {
                    copyPreference(migratedValue, sourceKey, targetKey, target);
                }
            } catch (Exception ex) {
                String msg = "Failed to migrate preference "
                        + sourceKey
                        + " to " + targetKey + ": " + ex.getMessage();
            }
        }
    }

    private static void migrateDeviceIdPreference(Context context) {
        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Source and target are the same file. The handler copies the old device-id value under
        // its new key and returns true, and the old key stays in place.
        migrateKeys(context, deviceIdKeyMap, sp, sp, (migratedValue, sourceKey, targetKey) ->
        {
            if (sourceKey.equals(context.getString(R.string.key_v1_device_id_enabled))) {
                copyPreference(migratedValue, sourceKey, targetKey, sp);

                return true;
            }

            return false;
        });
    }

    private static void migrateV1Preferences(Context context) {
        SharedPreferences v1sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // The target file is named "fi.lanvivia.preferences.v3", even though the maps call it
        // version 2.
        SharedPreferences v2sp = context.getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE);

        migrateKeys(context, v1ToV2KeyMap, v1sp, v2sp, (migratedValue, sourceKey, targetKey) ->
        {
            if (sourceKey.equals(context.getString(R.string.key_v1_notification_tags))) {
                // Have to do some special thing for Tags
                String msg = "Migrate notification tags: " + migratedValue;

                // v1 stored the tags as one string joined with a literal separator. split() drops
                // trailing empty pieces, and the HashSet merges duplicate tags. An empty stored
                // string becomes a set that holds one empty string.
                String[] tags = ((String) migratedValue).split("OV=I=XseparatorX=I=VO");

                v2sp.edit().putStringSet(targetKey, new HashSet<>(Arrays.asList(tags))).commit();

                return true;
            } else if (sourceKey.equals(context.getString(R.string.key_v1_first_app_start_sent))) {
                // The stored boolean is inverted: a v1 value of true is written as false under the
                // new key.
                v2sp.edit().putBoolean(targetKey, !(Boolean) migratedValue).commit();

                return true;
            } else if (sourceKey.equals(context.getString(R.string.key_v1_article_font_size))) {
                // v1 stored the font size as a string. A value that is not a number makes parseInt
                // throw, and migrateKeys catches it, so that key is left unmigrated.
                migrateFontSize(v2sp, Integer.parseInt((String) migratedValue), sourceKey, targetKey);

                return true;
            }

            return false;
        });

        // Moves the remaining keys with no handler. The null entry for key_v2_privacy deletes that
        // key from the default preferences.
        migrateKeys(context, v2KeyMap, v1sp, v2sp, null);
    }

}
