package com.zallavex.spns.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Wraps one named private SharedPreferences file; all writes go through one editor and stay
 * pending until apply() is called.
 */
abstract class PreferencesStorage {

    private final SharedPreferences sharedPreferences;

    /**
     * Getters read SharedPreferences directly, so values put since the last apply() are not
     * visible to them.
     */
    private SharedPreferences.Editor editor;

    PreferencesStorage(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    private synchronized SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }

    private Set<String> getStringSetInternal(String key, Set<String> defaultValue) {

        Set<String> stringSet;
        try {

            // Throws ClassCastException when the key holds a value that is not a string set.
            stringSet = sharedPreferences.getStringSet(key, defaultValue);
            return stringSet;

        } catch (ClassCastException e) {

            // Fall back to a set stored in serialized form.
            Serializable set = getSerializable(key, null);

            // Absent, unreadable, non-Set or mixed-type data all yield defaultValue.
            if (set == null) {
                return defaultValue;
            }

            if (!(set instanceof Set)) {
                if (LogSettings.LOG_ENABLED) {
                    String.format("The data stored for key %s is not a Set: %s encountered.", key, set
                            .getClass().getName());
                }
                return defaultValue;
            } else {
                Set<?> objects = (Set<?>) set;
                for (Object obj : objects) {
                    if (!(obj instanceof String)) {
                        if (LogSettings.LOG_ENABLED) {
                            String.format("The Set stored for key %s contains items"
                                    + " other than String: %s encountered.", key, obj.getClass().getName());
                        }
                        return defaultValue;
                    }
                }
                @SuppressWarnings("unchecked")
                Set<String> strings = (Set<String>) set;
                return strings;
            }
        }
    }

    // Applies the pending edits and resets the editor.
    synchronized void apply() {
        if (editor != null) {
            editor.apply();
            // Cleared so the next put starts a fresh editor.
            editor = null;
        }
    }

    // Closes a stream, logging any exceptions that should occur during such operation.
    void closeStream(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Exception occurred when closing the object stream.", e);
            }
        }
    }

    // Returns the boolean value that corresponds to the provided key.
    boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    // Returns the Date that corresponds to the provided key.
    Date getDate(String key, Date defaultValue) {
        // Long.MIN_VALUE marks a missing date, so a date stored with exactly that time reads back
        // as defaultValue.
        long millis = getLong(key, Long.MIN_VALUE);
        return millis == Long.MIN_VALUE ? defaultValue : new Date(millis);
    }

    // Returns the integer that corresponds to the provided key.
    int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    // Returns the long that corresponds to the provided key.
    long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    // Returns the Serializable that corresponds to the provided key.
    Serializable getSerializable(String key, Serializable defaultValue) {
        String base64Data = getString(key, null);
        if (base64Data == null) {
            return defaultValue;
        }

        Serializable returnValue = defaultValue;

        // The stored text is Base64 of Java-serialized bytes, as written by putSerializable.
        byte[] buffer = base64Data.getBytes();
        ByteArrayInputStream bais = null;
        Base64InputStream base64InputStream = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(buffer);
            base64InputStream = new Base64InputStream(bais, Base64.DEFAULT);
            ois = new ObjectInputStream(base64InputStream);
            Object obj = ois.readObject();
            if (obj instanceof Serializable) {
                returnValue = (Serializable) obj;
            }
        } catch (IOException | ClassNotFoundException e) {
            if (LogSettings.LOG_ENABLED) {
                String.format("Failed to read serialized preferences item. %s", e.getMessage());
            }
        } finally {
            if (ois != null) {
                closeStream(ois);
            }
            if (base64InputStream != null) {
                closeStream(base64InputStream);
            }
            if (bais != null) {
                closeStream(bais);
            }
        }

        return returnValue;
    }

    // Returns the String that corresponds to the provided key.
    String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    // Returns the Set of Strings that corresponds to the provided key.
    Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> stringSet = getStringSetInternal(key, defaultValue);

        // A null default stays null; any other set is wrapped so callers cannot modify it.
        if (stringSet == null) {
            return null;
        }
        return Collections.unmodifiableSet(stringSet);
    }

    // Returns whether the provided key has been defined yet.
    boolean isSet(String key) {
        return sharedPreferences.contains(key);
    }

    // Sets the boolean that corresponds to the provided key.
    void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    // Sets the current date that corresponds to the provided key.
    void putCurrentDate(String key) {
        putDate(key, new Date());
    }

    // Sets the Date that corresponds to the provided key.
    void putDate(String key, Date value) {
        // Stored as epoch milliseconds; value must not be null.
        putLong(key, value.getTime());
    }

    // Sets the integer that corresponds to the provided key.
    void putInt(String key, int value) {
        getEditor().putInt(key, value);
    }

    // Sets the long that corresponds to the provided key.
    void putLong(String key, long value) {
        getEditor().putLong(key, value);
    }

    // Puts or removes the class that corresponds to the provided key.
    void putOrRemoveClass(String key, Class klass) {
        // Stores the class name; null removes the key instead.
        if (klass != null) {
            putString(key, klass.getName());
        } else {
            remove(key);
        }
    }

    // Sets the Serializable that corresponds to the provided key.
    void putSerializable(String key, Serializable value) throws IOException {
        // An IOException from writeObject propagates and leaves the key unchanged.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream base64OutputStream = new Base64OutputStream(baos, Base64.DEFAULT);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(base64OutputStream);
            oos.writeObject(value);
        } finally {
            if (oos != null) {
                closeStream(oos);
            }
            closeStream(base64OutputStream);
            closeStream(baos);
        }

        // Base64 output is ASCII, so the platform charset does not alter it.
        putString(key, new String(baos.toByteArray()));
    }

    // Sets the String that corresponds to the provided key.
    void putString(String key, String value) {
        getEditor().putString(key, value);
    }

    // Sets the Set of Strings that corresponds to the provided key.
    void putStringSet(String key, Set<String> value) {
        getEditor().putStringSet(key, value);
    }

    // Removes the value that corresponds to the provided key.
    void remove(String key) {
        getEditor().remove(key);
    }
}
