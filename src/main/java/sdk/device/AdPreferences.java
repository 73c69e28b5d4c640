/*
 * Stores ad SDK values in a SharedPreferences file that is opened once and cached in a static
 * field: the advertising id and tracking flag, the audience response map, the last audience update
 * time, an entry and a service URL. A second cached file holds URLs. Getters return defaults when
 * a key was never written. Setters use apply(), so the in-memory value changes at once while the
 * disk write happens asynchronously.
 */
package sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdPreferences
{

    private static SharedPreferences preferences;
    private static SharedPreferences urlPreferences;

    /**
     * Returns null until setAdvertisingId has stored a value.
     */
    public static String getAdvertisingId(Context context)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        return preferences.getString("GLAdvertIdString", null);
    }


    /**
     * Defaults to true when nothing has been stored.
     */
    protected static Boolean getAdvertisingIdEnabled(Context context)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);
        return preferences.getBoolean("GLAdvertIdEnabledBoolean", true);
    }

    public static HashMap<String, ArrayList<String>> getAudienceResponseMap(Context context)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        String resp = preferences.getString("GLAudienceResponseMap", null);

        Gson gson = new Gson();

        // Parsed with the raw HashMap type, so Gson builds the lists itself and the generic types
        // are unchecked; with no stored string the result is null.
        return gson.fromJson(resp, HashMap.class);
    }



    public static Date getLastAudienceUpdate(Context context)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);
        // A missing key gives 0, so the result is the epoch rather than null and reads as a very
        // old update.
        long time = preferences.getLong("GLLastAudienceUpdate", 0);
        return new Date(time);
    }


    public static String getServiceUrl(Context context)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);
        return preferences.getString("GLServiceURLString", null);
    }




    /**
     * The file is opened with the first Context passed in and reused after that; synchronized
     * stops two threads from both creating it.
     */
    private static synchronized SharedPreferences getPreferences(Context context)
    {
        if (AdPreferences.preferences == null)
            AdPreferences.preferences = context.getSharedPreferences("com.garleren.sdk.v5", 0);

        return AdPreferences.preferences;

    }

    /**
     * Kept in a separate file from the values above and cached the same way.
     */
    public static synchronized SharedPreferences getUrlPreferences(Context context)
    {
        if ( AdPreferences.urlPreferences == null)
            AdPreferences.urlPreferences = context.getSharedPreferences("com.garleren.sdk.v5.urls", 0);

        return AdPreferences.urlPreferences;

    }


    public static void setAdvertisingId(Context context, String entry)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        preferences.edit().putString("GLAdvertIdString", entry).apply();
    }

    protected static void setAdvertisingIdEnabled(Context context, Boolean entry)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        preferences.edit().putBoolean("GLAdvertIdEnabledBoolean", entry).apply();
    }

    public static void setAudienceResponseMap(Context context, HashMap<String, ArrayList<String>> entry)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        Gson gson = new Gson();

        String map = gson.toJson(entry);

        preferences.edit().putString("GLAudienceResponseMap", map).apply();
    }


    public static void setEntry(Context context, String entry)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        preferences.edit().putString("GLEntryString", entry).apply();
    }



    public static void setServiceUrl(Context context, String entry)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        preferences.edit().putString("GLServiceURLString", entry).apply();
    }


    public static void setLastAudienceUpdate(Context context, Date entry)
    {
        SharedPreferences preferences = AdPreferences.getPreferences(context);

        // entry must not be null, since its time is read directly.
        preferences.edit().putLong("GLLastAudienceUpdate", entry.getTime() ).apply();
    }


}
