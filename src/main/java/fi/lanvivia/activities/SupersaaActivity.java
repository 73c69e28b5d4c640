/*
 * Shows a promotion screen with an image picked by remote config, a styled title and a button that
 * opens an app store page. The component injection runs right after super.onCreate, before the
 * image load reads imageLoader.
 */
package fi.lanvivia.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.utils.AppStoreHelper;
import fi.lanvivia.utils.DeviceInfo;

public class SupersaaActivity extends MultiSwipeBackActivity {

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanviViaApplication.getComponent(this).inject(this);
        initSwipeBackLayout(R.layout.activity_supersaa, 1, 1f, false);

        LinearLayout mainContent = findViewById(R.id.activity_supersaa);
        // Returning true consumes every touch on the content view, so touches are not passed on to
        // the enclosing layouts.
        mainContent.setOnTouchListener((view, motionEvent) -> true);

        ImageView imageView = findViewById(R.id.iv_supersaa_theme_img);
        // The remote config key depends on the device type: a tablet gets the tablet image key,
        // and any other type gets the phone key.
        storageHelper.loadImageWithTag(imageView, FirebaseRemoteConfig.getInstance()
                .getString(deviceInfo.getType().equals(DeviceInfo.DeviceType.TABLET) ? "supersaa_promo_image_tablet" : "supersaa_promo_image_phone"), imageLoader, null);

        ((TextView) findViewById(R.id.tv_supersaa_title)).setTypeface(lifecycleTracker.getBlackTypeface());

        Button button = findViewById(R.id.btn_open_store);
        // A null transformation method shows the button label as written instead of transformed,
        // for example not upper-cased.
        button.setTransformationMethod(null);
        Drawable drawable = DrawableCompat.wrap(button.getCompoundDrawables()[0]);
        DrawableCompat.setTint(drawable, getResources().getColor(android.R.color.black));

        button.setOnClickListener(this::onStoreClick);
    }

    private void onStoreClick(View view) {
        // Opens the store page for the given package, then finishes, so Back does not return to
        // this promotion.
        AppStoreHelper.openMarketPage(this, "fi.supersaa");
        finish();
    }
}
