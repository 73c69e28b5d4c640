/*
 * Draws the unread notification count as a square bitmap badge for the bottom navigation. A
 * TextView badge is inflated once and reused: each newDrawable call sets its text, lays it out by
 * hand at the badge size and renders it onto a new bitmap.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.preferences.PreferenceManager;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;
import it.sephiroth.android.library.bottomnavigation.BadgeProvider;

public class NotificationsBadgeProvider extends BadgeProvider {

    PreferenceManager preferenceManager;

    private Context context;
    private TextView countView;
    private int size;

    public NotificationsBadgeProvider(BottomNavigation bottomNavigation) {
        super(bottomNavigation);

        // Injection fills preferenceManager here; newDrawable depends on it.
        LanviViaApplication.getComponent(bottomNavigation.getContext()).inject(this);
        context = bottomNavigation.getContext();

        countView = (TextView) LayoutInflater.from(bottomNavigation.getContext())
                .inflate(R.layout.notifications_count_badge, null);
        size = context.getResources().getDimensionPixelSize(R.dimen.bbn_badge_size);
        countView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }

    @Override
    protected Drawable newDrawable(int color, int background) {
        // No badge is drawn while the unseen count is zero or below; when shown, the number comes
        // from the unread list size instead.
        if (preferenceManager.getUnseenNotificationCount() <= 0) {
            return null;
        }

        int count = preferenceManager.getUnreadNotificationList().size();
        countView.setText(String.valueOf(count));

        // The view is never attached to a window, so it must be laid out by hand before it can
        // draw anything.
        countView.layout(0, 0, size, size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        countView.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
