package fi.lanvivia.api;

import android.content.Context;

import com.google.gson.Gson;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.preferences.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps JSON documents of one type as files in the app's cache directory ("menu.js",
 * "configuration.js"), so the last loaded value is there at the next start. While the cache is
 * disabled in the preferences nothing is read or written.
 */
public class JsonCache<T> {

    private final File directory;
    private final Class<T> type;
    private final Gson gson;
    private final AnalyticsManager analytics;
    private boolean disabled;

    JsonCache(Context context, String name, Class<T> type, Gson gson,
              PreferenceManager preferences, AnalyticsManager analytics) {
        this.directory = new File(context.getCacheDir(), "json-" + name);
        this.type = type;
        this.gson = gson;
        this.analytics = analytics;
        preferences.observeCacheDisabled().subscribe(value -> disabled = value, Throwable::printStackTrace);
    }

    /** The stored value, or null when there is none, the cache is disabled or the file is unreadable. */
    public synchronized T loadJson(String fileName) {
        File file = new File(directory, fileName);
        if (disabled || !file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (Exception e) {
            analytics.sendErrorAnalytics("Cache read error " + fileName, e.getMessage());
            return null;
        }
    }

    public synchronized void storeJson(String fileName, T value) {
        if (disabled || value == null) {
            return;
        }
        directory.mkdirs();
        File file = new File(directory, fileName);
        File temp = new File(directory, fileName + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            gson.toJson(value, writer);
        } catch (Exception e) {
            analytics.sendErrorAnalytics("Cache write error " + fileName, e.getMessage());
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
        }
    }

    public synchronized void removeJson(String fileName) {
        new File(directory, fileName).delete();
    }
}
