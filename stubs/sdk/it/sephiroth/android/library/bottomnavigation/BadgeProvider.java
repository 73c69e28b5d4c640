// Stand-in for it.sephiroth.android.library.bottomnavigation.BadgeProvider (bottom-navigation library, served only before AndroidX): which items show a badge, and the badge drawable.
package it.sephiroth.android.library.bottomnavigation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.HashSet;
import java.util.Set;

import fi.lanvivia.R;

public class BadgeProvider {
    private static final int BADGE_COLOR = 0xFFD32F2F;

    private final BottomNavigation navigation;
    private final Set<Integer> badges = new HashSet<>();
    private final int badgeSize;

    public BadgeProvider(BottomNavigation navigation) {
        this.navigation = navigation;
        this.badgeSize = navigation.getResources().getDimensionPixelSize(R.dimen.bbn_badge_size);
    }

    public boolean hasBadge(int itemId) {
        return badges.contains(itemId);
    }

    public void show(int itemId) {
        badges.add(itemId);
        navigation.invalidateBadge(itemId);
    }

    /** The badge of the item, made anew on each call; null shows none. */
    protected Drawable getBadge(int itemId) {
        return hasBadge(itemId) ? newDrawable(itemId, BADGE_COLOR) : null;
    }

    /** A plain dot of the preferred colour; subclasses draw their own. */
    protected Drawable newDrawable(int itemId, int preferredColor) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(preferredColor);
        dot.setSize(badgeSize, badgeSize);
        return dot;
    }
}
