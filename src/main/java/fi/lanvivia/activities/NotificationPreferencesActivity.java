/*
 * Shows the notification preferences layout under a toolbar with a back button, and injects
 * dependencies after the content is set.
 */
package fi.lanvivia.activities;

import android.os.Bundle;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;

public class NotificationPreferencesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_preferences);
        LanviViaApplication.getComponent(this).inject(this);
        setupToolbarWithBack(true);
    }
}
