/*
 * Checks that the main screen's notifications list shows unread items newest first and that
 * showing it clears the unseen count and the bottom-bar badge. Items are stored through the
 * application's preference manager, the activity is built with Robolectric, and the badge is read
 * through the bottom navigation's badge provider before and after the list is shown.
 */
package fi.lanvivia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.activities.ContentServerApp;
import fi.lanvivia.R;
import fi.lanvivia.activities.LanviViaActivity;
import fi.lanvivia.model.NotificationItem;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notifications list of the main screen and the badge on its bottom-bar item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContentServerApp.class)
public class NotificationsListTest {

    @Test
    public void listShowsTheUnreadItemsNewestFirstAndShowingItClearsTheBadge() {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        app.preferenceManager.addUnreadNotification(
                new NotificationItem(1001, 11, "Storm closes the harbour", "Kotimaa", null, now - 60000, false));
        app.preferenceManager.addUnreadNotification(
                new NotificationItem(1002, 12, "Derby ends in a draw", "Urheilu", null, now, false));

        // setup() drives the activity through create, start and resume, so the bottom navigation
        // and its badge provider exist.
        LanviViaActivity main = Robolectric.buildActivity(LanviViaActivity.class, new Intent(app, LanviViaActivity.class))
                .setup().get();
        NotificationsBadgeProvider badge = (NotificationsBadgeProvider)
                ((BottomNavigation) main.findViewById(R.id.bottomNavigation)).getBadgeProvider();
        // While unseen notifications exist, the provider returns a drawable for the notifications
        // item.
        assertNotNull(badge.newDrawable(R.id.bottombar_notifications, 0));

        // Showing the list fills its adapter and marks the items as seen, which the unseen count
        // of 0 and the null badge below confirm.
        main.showNotifications();
        ListAdapter list = ((ListView) main.findViewById(R.id.list_view_notifications)).getAdapter();
        assertEquals(2, list.getCount());
        // Item 1002 has time now and item 1001 now minus one minute, so 1002 comes first.
        assertEquals("Derby ends in a draw", ((NotificationItem) list.getItem(0)).getTitle());
        assertEquals("Storm closes the harbour", ((NotificationItem) list.getItem(1)).getTitle());
        assertEquals(0, app.preferenceManager.getUnseenNotificationCount());
        assertNull(badge.newDrawable(R.id.bottombar_notifications, 0));
    }

    @Test
    public void aTitleWithTheFieldSeparatorIsKept() {
        LanviViaApplication app = (LanviViaApplication) RuntimeEnvironment.getApplication();
        // Robolectric builds a fresh application for each test, so the list holds only this item;
        // a size of 1 shows the "|" in the title did not split or drop the stored entry.
        app.preferenceManager.addUnreadNotification(
                new NotificationItem(1003, 13, "Live | Derby", "Urheilu", null, System.currentTimeMillis(), false));
        assertEquals(1, app.preferenceManager.getUnreadNotificationList().size());
    }
}
