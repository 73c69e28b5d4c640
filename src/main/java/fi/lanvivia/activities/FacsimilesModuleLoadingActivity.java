/*
 * Gets the on-demand facsimiles module onto the device and then hands off to the facsimile screen.
 * onCreate first checks whether the module is present. If it is, onCreate goes straight to
 * onResult with this app's package context. Otherwise it shows a loading layout and either shows
 * an install prompt (instant app) or starts the install with this activity as listener. The
 * installer then drives onDownloadProgress, onPending and onResult. onResult always finishes this
 * activity, after starting the facsimile activity on success or showing a toast on failure.
 * Cancel, back and toolbar home all cancel the install outside instant apps.
 */
package fi.lanvivia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.instantapps.InstantApps;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.utils.splitinstall.DynamicFeatureInstaller;

public class FacsimilesModuleLoadingActivity extends BaseActivity implements DynamicFeatureInstaller.InstallListener {

    private static final String logTag = FacsimilesModuleLoadingActivity.class.getSimpleName();

    private TextView loadingText;
    private TextView progressText;
    private ProgressBar progressBar;

    @Inject DynamicFeatureInstaller moduleLoader;
    @Inject ImageLoader imageLoader;

    /**
     * The action is built from the uuid, so intents for different uuids differ by action and are
     * not treated as equal. Both the action and the extras are later copied onto the facsimile
     * activity's intent. A null uuid gives an intent with neither.
     */
    public static Intent createIntent(Context context, String uuid) {
        Intent intent = new Intent(context, FacsimilesModuleLoadingActivity.class);
        if (uuid != null) {
            intent.setAction("fi.lanvivia." + uuid);
            intent.putExtra("uuid", uuid);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanviViaApplication.getComponent(this).inject(this);

        // When the module is already installed no layout is set; onResult starts the facsimile
        // activity and finishes at once.
        if (moduleLoader.isModuleInstalled("facsimiles")) {
            try {
                onResult(true, createPackageContext(getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            setContentView(R.layout.activity_facsimiles_module_loading);
            setupToolbar();
            setupToolbarTitle();

		    String imageUrl = FirebaseRemoteConfig.getInstance()
				                                   .getString("instant_app_facsimiles_image");

            // Instant apps get an install prompt in place of the progress views. The download
            // views, cancel listener and install are never set up there, which is why
            // cancelFirstDownload skips them.
            if (InstantApps.getPackageManagerCompat(this).isInstantApp()) {
                showInstallPrompt(imageUrl);
            } else {
                loadLoadingImage(imageUrl);

                progressText = (TextView) findViewById(R.id.progress);
                progressText.setTypeface(lifecycleTracker.getBlackTypeface());
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                loadingText = (TextView) findViewById(R.id.loading);
                loadingText.setTypeface(lifecycleTracker.getBlackTypeface());

                // loadModule registers this activity as the install listener, so the progress
                // views above must be looked up before it runs, because the progress callbacks
                // write to them.
                findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClicked);
                loadModule();

                analytics.trackAction("facsimile", "first download start", null);
	        }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home cancels the download but still falls through to the base handling rather than
		// consuming the event.
		if (id == android.R.id.home) {
			cancelFirstDownload();
		}

		return super.onOptionsItemSelected(item);
	}

    private void onCancelClicked(View view) {
        cancelFirstDownload();
        finish();
    }

	private void cancelFirstDownload() {
		// Only non-instant runs started an install, so only they cancel one and log the cancel.
		if (!InstantApps.getPackageManagerCompat(this).isInstantApp()) {
			moduleLoader.cancelInstall();
			analytics.trackAction("facsimile", "first download cancel", null);
		}
	}

    @Override
    public void onBackPressed() {
		cancelFirstDownload();
        super.onBackPressed();
    }

    private void loadLoadingImage(String url) {
        ImageView imageView = (ImageView) findViewById(R.id.loading_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // The image is 80% as wide as the device's shorter side, e.g. 864 px when that side is
        // 1080. An empty or null URL leaves the view without a loaded image.
        layoutParams.width = (int) (0.8 * deviceInfo.getShorterSide(this));

        if (!TextUtils.isEmpty(url)) {
            storageHelper.loadImage(((ImageView) findViewById(R.id.loading_image)), url, imageLoader);
        }
    }

    private void setupToolbarTitle() {
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(lifecycleTracker.getBoldTypeface());
        toolbarTitle.setText(getString(R.string.facsimile_title).toUpperCase());
    }

    private void loadModule() {
        moduleLoader.installModule("facsimiles", this);
    }

    private void startFacsimileActivity(Context context) {
        try {
            Intent intent = new Intent();
            // The target is addressed by class name as a string, so no compile-time reference to
            // it is needed. The intent keeps this activity's action and extras, e.g. the uuid from
            // createIntent. FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be
            // an activity, such as the package context from onCreate. A failure to start is caught
            // and logged as an analytics warning.
            intent.setClassName(getPackageName(), "fi.lanvivia.facsimiles.activities.FacsimileActivity");
            intent.setAction(getIntent().getAction());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            context.startActivity(intent);

            analytics.trackAction("facsimile", "first download completed", null);
        } catch (Exception e) {
            analytics.trackAction("application", "warn", "facsimile activity start failed: " + e);
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Progress only moves forward: with the bar at 40, a report of 35 is dropped and a report
        // of 55 shows "55%". Showing the loading label undoes onPending hiding it.
        if (progressBar.getProgress() < progress) {
            loadingText.setVisibility(View.VISIBLE);
            progressText.setText(progress + "%");
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onPending() {
        // While pending, the loading label is hidden and the percentage text is reused for the
        // pending message until progress arrives.
        loadingText.setVisibility(View.INVISIBLE);
        progressText.setText(getString(R.string.facsimiles_loading_pending));
    }

    @Override
    public void onResult(boolean success, Context context) {
        // Both outcomes end with finish, so the loading screen never stays after a result.
        if (success) {
            startFacsimileActivity(context);
        } else {
            Toast.makeText(this, R.string.error_facsimiles_module_loading, Toast.LENGTH_LONG).show();
            analytics.trackAction("application", "warn", "facsimile module load failed");
        }
        finish();
    }

    private void showInstallPrompt(String imageUrl) {
        LinearLayout rootLayout = findViewById(R.id.root);

        // The regular content is hidden. The install prompt, filled from string resources and the
        // remote-config image, is added to the root, filling the whole layout.
        View container = rootLayout.findViewById(R.id.content);
        container.setVisibility(View.GONE);

        View installPromptView = storageHelper.inflateInstallAppView(
		        this,
                getString(R.string.title_install_digilehdet),
                getString(R.string.description_install_digilehdet),
                imageUrl,
				getString(R.string.site_url),
				getString(R.string.install_prompt_source_facsimiles)
        );

        rootLayout.addView(installPromptView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}
