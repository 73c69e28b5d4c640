/*
 * Asks for fine location from its own window, over a background of the screen captured before it
 * started. If the permission is already held, tracking is enabled and the activity closes at once.
 * Otherwise the answer from the system dialog arrives in onRequestPermissionsResult, which enables
 * tracking on a grant and closes the activity in every case.
 */
package fi.lanvivia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.ScreenshotCapture;

public class LocationPermissionActivity extends Activity {

    @Inject ScreenshotCapture backgroundProvider;
    @Inject PermissionHelper locationPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanviViaApplication.getComponent(this).inject(this);

        Bitmap snapshot = backgroundProvider.consumeBitmap();

        // Without a captured bitmap the default window background stays.
        if (snapshot != null) {
            getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), snapshot));
        }

        if (locationPermission.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 234)) {
            locationPermission.setTrackingEnabled(true);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 234) {
            // An empty result, as on a dismissed dialog, counts as denied, and denial leaves
            // tracking unchanged.
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                locationPermission.setTrackingEnabled(true);
            }
        }
        finish();
    }

}
