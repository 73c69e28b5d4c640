// Stand-in for it.sephiroth.android.library.bottomnavigation.BottomNavigationItem (bottom-navigation library, served only before AndroidX): one entry of the bar's menu.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class BottomNavigationItem {
    private final int id;
    private final int iconResource;
    private final String title;
    private final boolean enabled;
    private final String key;

    public BottomNavigationItem(int id, int iconResource, String title, boolean enabled) {
        this(id, iconResource, title, enabled, null);
    }

    /** key: the item's android:titleCondensed, which the app's bar picks items by. */
    public BottomNavigationItem(int id, int iconResource, String title, boolean enabled, String key) {
        this.id = id;
        this.iconResource = iconResource;
        this.title = title;
        this.enabled = enabled;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Drawable getIcon(Context context) {
        return iconResource == 0 ? null : ContextCompat.getDrawable(context, iconResource);
    }
}
