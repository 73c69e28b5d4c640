/*
 * Runs the first-use flow of onboarding screens through an external first-use library and applies
 * the choices made on them. The static start method picks a JSON config from assets by device type
 * and screen size and stores the finish callback and screen count in static fields. It then
 * preselects notification topics outside instant apps and launches the flow, after which the
 * library creates this activity and calls back into the listener methods. Button callbacks go
 * through handleScreenAction, which writes preferences per screen type, handles the location
 * permission and notification topics, and reports completion when no next screen follows. The
 * finish callback is cleared after firing, so each stored callback runs at most once.
 */
package fi.lanvivia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.instantapps.InstantApps;
import com.fenravo.sanomakit.content.firstuse.SKFirstUseActionListener;
import com.fenravo.sanomakit.content.firstuse.FirstUseManager;
import com.fenravo.sanomakit.content.firstuse.model.SKBaseScreenData;
import com.fenravo.sanomakit.content.firstuse.model.SKCarouselPage;
import com.fenravo.sanomakit.content.firstuse.model.SKOptionGroup;
import com.fenravo.sanomakit.content.firstuse.model.SKOptionItem;
import com.fenravo.sanomakit.content.firstuse.model.SKPermissionResult;
import com.fenravo.sanomakit.content.firstuse.model.SKScreenOrientation;
import com.fenravo.sanomakit.content.firstuse.screen.FragmentFirstUseActivity;

import javax.inject.Inject;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.api.UserManager;
import fi.lanvivia.notifications.NotificationConstants;
import fi.lanvivia.notifications.NotificationTagHelper;
import fi.lanvivia.notifications.NotificationsManager;
import fi.lanvivia.preferences.PreferenceManager;
import fi.lanvivia.utils.CmpManager;
import fi.lanvivia.utils.DeviceInfo;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.LinkHandler;
import fi.lanvivia.utils.PermissionHelper;
import fi.lanvivia.utils.ScreenshotCapture;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FueActivity extends FragmentFirstUseActivity implements SKFirstUseActionListener {

    private static final String logTag = FueActivity.class.getSimpleName();

	@Inject PreferenceManager preferences;
    @Inject LinkHandler contentProvider;
	@Inject DeviceInfo deviceInfo;
	@Inject AnalyticsManager analytics;
	@Inject GarlerenManager adManager;
	@Inject NotificationsManager notificationTopics;
	@Inject FontManager sessionHelper;
	@Inject UserManager userManager;
    @Inject ScreenshotCapture permissionHelper;
    @Inject PermissionHelper preferenceHelper;
	@Inject CmpManager permissionUtils;

    /**
     * Receives true when the flow ended on its last page, or false when it was left early, e.g. by
     * back on a single-screen flow.
     */
    interface FinishCallback {
        void onFlowFinished(boolean success);
    }

    /**
     * These fields are static because start and the library-created activity are different
     * objects. selectedOptions holds the latest option list, from preselectTopics or from user
     * changes, and is read when topics are saved.
     */
    private static List<SKOptionItem> selectedOptions;
	private static FinishCallback finishCallback;
    private static int screenCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate so injected fields such as deviceInfo are already
		// set if the superclass setup calls overrides like getScreenOrientation.
		LanviViaApplication.getComponent(this).inject(this);

        super.onCreate(savedInstanceState);
    }

    @Override
	public SKScreenOrientation getScreenOrientation() {
		// Phones are locked to portrait; other devices may rotate.
		return deviceInfo.isPhone() ? SKScreenOrientation.PORTRAIT : SKScreenOrientation.BOTH;
    }

    @Override
	public boolean isFirstUseEnabled() {
		return super.isFirstUseEnabled();
	}

    @Override
    public boolean onRightButtonClicked(Activity activity, String screenType) {
        String message = "onRightButtonClicked screenType: " + screenType;

        // The right button is handled as declining the screen, and false is returned whatever
        // handleScreenAction did.
        handleScreenAction(screenType, false);
        return false;
    }

    @Override
    public boolean onActionButtonClicked(Activity activity, SKPermissionResult result) {
        String message = "onActionButtonClicked screenType: " + result.getScreenType();

        // The grant flag of the permission result serves as the acceptance. handleScreenAction's
        // return, true only when a location request took over, goes back to the library.
        return handleScreenAction(result.getScreenType(), result.isGranted());
    }

    @Override
    public boolean onLeftButtonClicked(Activity activity, String screenType) {
        String message = "onLeftButtonClicked screenType: " + screenType;

        // Each screen type maps to an info-page id for the link handler: welcome 2, the topic
        // screens 3, personalisation 6, location 4. Any other type passes -1. The result is true
        // only if an activity was started.
        int webResourceId = -1;

        if ("welcome_and_notifications".equals(screenType)) {
            webResourceId = 2;
        } else if ("notification_topics".equals(screenType) || "choose_new_categories".equals(screenType)) {
            webResourceId = 3;
        } else if ("personalisation_intro".equals(screenType)) {
            webResourceId = 6;
        } else if ("location".equals(screenType)) {
            webResourceId = 4;
        }

        return startContentIntent(webResourceId);
    }

    @Override
    public void onMiddleButtonClicked(Activity activity, String screenType) {
        // On the welcome screen the middle button opens the same info page as the topic screens'
        // left button.
        if ("welcome_and_notifications".equals(screenType)) {
            startContentIntent(3);
        }
    }

    @Override
    public void onExtraButtonClicked(Activity activity, String screenType) {
        String message = "onExtraButtonClicked screenType: " + screenType;
        // The extra screen's button marks that screen shown, opens the order URL in a section
        // view, reports the flow as completed and closes this activity.
        if ("extra_content".equals(screenType)) {
            preferences.markExtraScreenShown();
            SectionActivity.Builder builder = new SectionActivity.Builder();
            builder.setUrl(contentProvider.getMalOrderUrl());
            startActivity(builder.build(activity));
	        onFueFinished(this, true);
	        finish();
        }
    }

    @Override
    public void onFueFinished(Activity activity, boolean isFinishedOnLastPage) {
        String message = "onFueFinished isFinishedOnLastPage: " + isFinishedOnLastPage;
        // The callback is cleared after use so a later finish report cannot call it again.
        if (finishCallback != null) {
            finishCallback.onFlowFinished(isFinishedOnLastPage);
            finishCallback = null;
        }
    }

    @Override
	public long getEnterDelay(String screenType, boolean isAnimated) {
		// Enter and exit delays are fixed at 300 ms and 200 ms for every screen, and the animation
		// getters below all return 0 whatever the screen.
		return 300;
	}

    @Override
	public long getExitDelay(String screenType, boolean isAnimated) {
		return 200;
    }

    @Override
	public int getEnterAnimation(String screenType, boolean isAnimated) {
		return 0;
    }

    @Override
	public int getExitAnimation(String screenType, boolean isAnimated) {
		return 0;
    }

    @Override
	public int getFinishEnterAnimation(String screenType, boolean isAnimated) {
		return 0;
    }

    @Override
	public int getFinishExitAnimation(String screenType, boolean isAnimated) {
		return 0;
	}

    @Override
	public void animateView(String screenType, View view, long delay, boolean isAnimated) {
		// Each view starts invisible and 100 px below its place, then fades and slides in over 300
		// ms after the given delay. ViewPropertyAnimator starts on its own, so no explicit start
		// call is needed.
		view.setAlpha(0f);
		view.setTranslationY(100f);

		view.animate()
				.alpha(1f)
				.translationY(0f)
                .setStartDelay(delay)
				.setDuration(300);
    }

    @Override
	public void onOptionItemCheckedChanged(View view, SKOptionItem item, List<SKOptionItem> selectedItems) {
		String message = "onOptionItemCheckedChanged " + item.getId() + " " + item.isSelected();
        // The whole current selection replaces any preselected list.
        selectedOptions = selectedItems;
    }

    @Override
	public SKFirstUseActionListener getActionListener() {
        return this;
    }

    /**
     * Returns true only when the intent was non-null and an activity accepted it; a missing
     * handler is swallowed and gives false.
     */
    private boolean startIntentSafely(Intent intent) {
        if (intent != null) {
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ex) {

                Log.getStackTraceString(ex);
            }
        }
        return false;
    }

    private boolean startContentIntent(int resourceId) {
        return startIntentSafely(contentProvider.createInfoPageIntent(resourceId));
    }

    /**
     * Returns true only on the location screen when a permission dialog or the separate permission
     * activity takes over. Those paths return early, so the end-of-flow check at the bottom is
     * skipped for them, as it is for an accepted location screen where the permission was already
     * held. Every other path returns false.
     */
    private boolean handleScreenAction(String screenType, boolean accepted) {
        switch (screenType) {
            case "personalisation_intro":
                preferences.setPersonalisationFueShown(true);
                break;

            case "location":
                // Reaching the location screen, with either answer, counts as the first launch
                // being done and updates the location prompt timestamp and counter.
                preferences.markFirstAppLaunchDone();

                preferences.markLocationPermissionReasonShown();
                preferences.setLocationLaunchTimestamp();
                preferences.incrementLocationLaunchCounter();

                if (accepted) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On Android P and newer the permission is requested from a separate activity
                        // that shows the captured screen as its background.

                        permissionHelper.captureScreen(this, null); // grab screen
                        // The screen was captured first so LocationPermissionActivity can show it
                        // as background, and the 0,0 transition keeps the switch invisible. This
                        // activity then finishes, and the flow ends here.
                        startActivity(new Intent(getApplicationContext(), LocationPermissionActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }

                    // requestPermission returns true when the permission is already held; then no
                    // dialog is shown and tracking is enabled at once. Otherwise a dialog is up
                    // and onRequestPermissionsResult continues the flow.
                    boolean requestNeeded = !preferenceHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 234);

                    if (!requestNeeded) {
                        preferenceHelper.setTrackingEnabled(true);
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    preferenceHelper.setTrackingEnabled(false);
                }
                break;

            case "notification_topics":
                preferences.markNotificationPermissionReasonShown();
                preferences.markNotificationsChooseCategoriesShown();
                // The acceptance passed here may be overridden by the topic selection inside
                // saveNotificationTopics.
                saveNotificationTopics(accepted);
                break;

            case "welcome_and_notifications":
            case "choose_new_categories":
                // These screens record the notification prompts as shown only when declined;
                // acceptance writes nothing here.
                if (!accepted) {
                    preferences.markNotificationPermissionReasonShown();
                    preferences.markNotificationsChooseCategoriesShown();
                }
                break;

            case "extra_content":
                preferences.markExtraScreenShown();
                if (accepted) {
                    startActivity(LoginActivity.createIntent(getApplicationContext(), false));
                }
                break;

            default:
                break;
        }

        // Finish off if there is no next screen
        if (FirstUseManager.getInstance().getNextScreenType(screenType) == null) {
            onFueFinished(this, true);
        }

        return false;
    }

    public static void start(Activity activity, DeviceInfo deviceInfo, List<String> screenTypes, FinishCallback finishCallback) {
	    // In an instant app a second start is ignored while an earlier flow's callback is still
	    // pending.
	    if (InstantApps.getPackageManagerCompat(activity).isInstantApp() && FueActivity.finishCallback != null) {
		    return;
	    }

        FueActivity.finishCallback = finishCallback;
        // Only the count of screens is kept; onBackPressed uses it to treat single-screen flows
        // specially.
        FueActivity.screenCount = screenTypes.size();

        FirstUseManager firstUseManager = FirstUseManager.getInstance();
        firstUseManager.initializeFromAssets(activity, getFirstUseConfigFile(activity, deviceInfo));

        // The return value of setActivityClass is used from here on, so the library launches this
        // class.
        firstUseManager = firstUseManager.setActivityClass(FueActivity.class);

        firstUseManager.setIncludedScreens(screenTypes);

	    if (!InstantApps.getPackageManagerCompat(activity).isInstantApp()) {
		    preselectTopics(firstUseManager);
	    }

        firstUseManager.start();
    }

	/**
	 * Marks items on the first carousel page of notification_topics as selected when their id
	 * equals the ordinal of a NotificationTag named by an available topic, skipping NewFacsimile.
	 * For example, a topic whose constant has ordinal 2 selects the item with id 2.
	 */
	private static void preselectTopics(FirstUseManager firstUseManager) {
		try {
			Set<String> availableTopics = NotificationsManager.getInstance().getSpns().getTags();
			SKBaseScreenData screenData = firstUseManager.getScreenData("notification_topics", false);

			if (screenData == null) {
				return;
			}

			SKCarouselPage page = screenData.getCarousel().get(0);

			for (SKOptionGroup group : page.getOptions()) {
				List<SKOptionItem> items = group.getItems();

				for (SKOptionItem item : items) {
					boolean matches = false;

					for (String topic : availableTopics) {
						if ("NewFacsimile".equals(topic)) {
							continue;
						}

						// valueOf throws for a topic name with no matching constant, and the outer
						// catch then ends preselection for all remaining items.
						matches = (item.getId() == NotificationConstants.NotificationTag.valueOf(topic).ordinal());

						if (matches) break;
					}

					if (matches) {
						item.setSelected(true);
					}
				}

				// Each group's full item list replaces the previous one, so after the loop
				// selectedOptions holds only the last group's items.
				FueActivity.selectedOptions = items;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private static String getFirstUseConfigFile(Activity activity, DeviceInfo deviceInfo) {
        // Tablets choose by the large-screen flag and phones by smallest width. A 360 dp phone
        // uses the default file and a 320 dp phone the small-screen file; exactly 324 dp counts as
        // small.
        boolean isTablet = deviceInfo.getType() == DeviceInfo.DeviceType.TABLET;
        boolean isLargeScreen = deviceInfo.isLargeScreen();
        String configFile;

        if (isTablet) {
            // Separate layout for extra large screens
	        configFile = isLargeScreen ? "FirstUseExperience_tablet_xlarge.json" : "FirstUseExperience_tablet.json";
	    } else {
            if (activity.getResources().getConfiguration().smallestScreenWidthDp > 324) {
	            configFile = "FirstUseExperience.json";
	        } else {
	            // Small screen phone layout
	            configFile = "FirstUseExperience_small_screens.json";
	        }
        }

	    return configFile;
    }

    private Set<String> getSelectedTags() {
        // With no option list yet the result is an empty set.
        if (selectedOptions == null) {
            return new HashSet<>();
        } else {
            return new HashSet<>(
                NotificationTagHelper.getSelectedTags(selectedOptions)
            );
        }
    }

    private void saveNotificationTopics(boolean accepted) {
	    // When an option list exists, the passed acceptance is replaced by whether any item is
	    // selected. Declining with topics selected therefore still enables notifications, and
	    // accepting with none disables them. Enabling sets the chosen tags and registers the
	    // device; disabling clears the tags and refreshes them.
	    if (selectedOptions != null) {
		    // if options were present on the fue screen, only enable notifications if at least one topic is selected
		    accepted = NotificationTagHelper.hasSelectedItems(selectedOptions);
	    }

	    preferences.setNotificationsEnabled(accepted);

	    if (accepted) {
		    notificationTopics.setTags(getSelectedTags());
            notificationTopics.registerDevice(true);
	    } else {
		    notificationTopics.setTags(new HashSet<>());
		    notificationTopics.refreshTags();
	    }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 234 matches the request code used in handleScreenAction. An empty result, as when the
        // dialog is dismissed, counts as denied, and denial leaves tracking unchanged here. The
        // flow continues for every request code.
        if (requestCode == 234) {
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                preferenceHelper.setTrackingEnabled(true);
            }
        }

        continueFlow();
    }

	@Override
	public void onBackPressed() {
		// With more than one screen, back is consumed and does nothing, since super is not called.
		// A single-screen flow closes and reports false.
		if (screenCount == 1) {
			// Back is only handled here when a single screen is shown.
			finish();
			if (finishCallback != null) {
				finishCallback.onFlowFinished(false);
			}
			finishCallback = null;
		}
	}
}
