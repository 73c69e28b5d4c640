/*
 * Shows the preferences layout and passes the result of permission request 1 to the injected
 * PermissionHelper as a single granted flag.
 */
package fi.lanvivia.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.utils.PermissionHelper;

public class PreferencesActivity extends BaseActivity {

    PermissionHelper permissionHelper2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        LanviViaApplication.getComponent(this).inject(this);
        setupToolbarWithBack(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry counts. For example, request code 1 with results [GRANTED, DENIED]
        // reports true, and any other request code is ignored here.
        if (requestCode == 1) {
            // An interrupted request delivers empty results
            permissionHelper2.onPermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
