/*
 * Checks that migrating preferences from version 1 to 3 moves old keys of the default preferences
 * file to new names and value types in the private v3 file, keeps a value already present in the
 * target, and leaves migrated values alone on a later run. Both files are filled first, then
 * PreferenceMigrator.migrate runs, then each converted key is read back.
 */
package fi.lanvivia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import fi.lanvivia.R;

/** Old preference keys move to the current file and names on start, each once. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * v1 is the app's default preferences file and v3 the private file named after version 3; each
     * assertion reads whichever file the migration is expected to have written.
     */
    private final SharedPreferences v1 = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    private final SharedPreferences v3 = context.getSharedPreferences("fi.lanvivia.preferences.v3", Context.MODE_PRIVATE);

    private String key(int res) {
        return context.getString(res);
    }

    @Test
    public void movesEachOldKeyOnceAndKeepsANewerValue() {
        v1.edit()
                .putBoolean(key(R.string.key_v1_device_id_enabled), false)
                .putString(key(R.string.key_v1_article_font_size), "2")
                .putString(key(R.string.key_v1_notification_tags), "Sports" + "OV=I=XseparatorX=I=VO" + "Breaking")
                .putBoolean(key(R.string.key_v1_first_app_start_sent), true)
                .putString(key(R.string.key_v1_starting_page), "3")
                .putString(key(R.string.key_v2_privacy), "old")
                .commit();
        v3.edit().putString(key(R.string.key_start_view), "1").commit();

        PreferenceMigrator.migrate(context, 1, 3);

        // The default of true makes the assertion prove that a false value was written under the
        // targeting key, which stays in the v1 file.
        assertFalse(v1.getBoolean(key(R.string.key_v2_targeting_enabled), true));
        // The old string "2" is expected to be read back as the int 3, so the conversion is more
        // than a plain parse.
        assertEquals(3, v3.getInt(key(R.string.key_font_size), -1));
        assertEquals(new HashSet<>(Arrays.asList("Sports", "Breaking")), v3.getStringSet(key(R.string.key_notification_tags), null));
        // The old "sent" flag true is expected to become a first-launch flag of false.
        assertFalse(v3.getBoolean(key(R.string.key_first_app_launch), true));
        // The start view set beforehand in v3 survives, although the old starting page held "3".
        assertEquals("1", v3.getString(key(R.string.key_start_view), null));
        assertFalse(v1.contains(key(R.string.key_v2_privacy)));

        // A second run finds the targets set and changes nothing, even when the old value changed.
        v1.edit().putString(key(R.string.key_v1_article_font_size), "-2").commit();
        // This run starts from version 2 with the old font size changed to "-2"; the stored 3
        // stays, and the old key is still present in v1.
        PreferenceMigrator.migrate(context, 2, 3);
        assertEquals(3, v3.getInt(key(R.string.key_font_size), -1));
        assertTrue(v1.contains(key(R.string.key_v1_article_font_size)));
    }
}
