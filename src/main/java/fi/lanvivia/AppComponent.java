/*
 * Declares one inject method for each class that needs dependencies, and each call fills the
 * members of the object passed in. LanviViaApplication builds the single instance from AppModule
 * and ApiModule and injects itself. Other classes reach the instance through
 * getComponent(Context): activities, fragments, views, receivers, widgets and notification classes
 * all use it to get shared services.
 */
package fi.lanvivia;

import fi.lanvivia.activities.AppLinkActivity;
import fi.lanvivia.activities.ArticleActivity;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.activities.FacebookShareActivity;
import fi.lanvivia.activities.FacsimilesModuleLoadingActivity;
import fi.lanvivia.activities.FeedbackActivity;
import fi.lanvivia.activities.FueActivity;
import fi.lanvivia.activities.LanviViaActivity;
import fi.lanvivia.activities.ImageSlideActivity;
import fi.lanvivia.activities.LocationPermissionActivity;
import fi.lanvivia.activities.LoginActivity;
import fi.lanvivia.activities.PreferencesActivity;
import fi.lanvivia.activities.SearchActivity;
import fi.lanvivia.activities.SupersaaActivity;
import fi.lanvivia.activities.WebActivity;
import fi.lanvivia.activities.WidgetPreferencesActivity;
import fi.lanvivia.adapters.AnalyticsPagerAdapter;
import fi.lanvivia.fragments.FontSizeDialogFragment;
import fi.lanvivia.fragments.InjectableFragment;
import fi.lanvivia.fragments.NotificationPreferencesFragment;
import fi.lanvivia.notifications.BasePushNotificationBuilder;
import fi.lanvivia.notifications.NotificationBuilderSelector;
import fi.lanvivia.notifications.NotificationsScreen;
import fi.lanvivia.preferences.PreferencesFragment;
import fi.lanvivia.receivers.BootLoadedBroadcastReceiver;
import fi.lanvivia.receivers.PinnedShortcutBroadcastReceiver;
import fi.lanvivia.ui.ISWebView;
import fi.lanvivia.ui.NotificationsBadgeProvider;
import fi.lanvivia.ui.PersonalizedFrontpageSwitch;
import fi.lanvivia.ui.SwipeableWebView;
import fi.lanvivia.ui.bottombar.ArticleBottomBar;
import fi.lanvivia.widgets.BaseWidgetProvider;
import fi.lanvivia.widgets.WidgetRemoteViewsFactory;

/**
 * Members injection follows the declared parameter type. A new injectable class therefore needs
 * its own inject method here, because passing it to a supertype's method fills only the
 * supertype's fields.
 */
public interface AppComponent {
    /**
     * Called first thing in LanviViaApplication.onCreate. The application's fields are null
     * before that.
     */
    void inject(LanviViaApplication application);

    void inject(PreferencesActivity preferencesActivity);

    void inject(AppLinkActivity appLinkActivity);

    void inject(FacebookShareActivity facebookShareActivity);

    void inject(FeedbackActivity feedbackActivity);

    void inject(ImageSlideActivity imageSlideActivity);

    void inject(SearchActivity searchActivity);

    void inject(WebActivity webActivity);

    void inject(PreferencesFragment preferencesFragment);

    void inject(ISWebView iswebView);

    void inject(NotificationBuilderSelector notificationBuilderSelector);

    void inject(BasePushNotificationBuilder basePushNotificationBuilder);

    void inject(ArticleActivity articleActivity);

    void inject(SwipeableWebView swipeableWebView);

    void inject(LanviViaActivity lanviViaActivity);

    /**
     * Broadcast receivers are created by the Android framework rather than by this graph, so their
     * fields are filled by passing them in here.
     */
    void inject(BootLoadedBroadcastReceiver bootLoadedBroadcastReceiver);

    void inject(BaseWidgetProvider baseWidgetProvider);

    void inject(PersonalizedFrontpageSwitch personalizedFrontpageSwitch);

    void inject(PinnedShortcutBroadcastReceiver pinnedShortcutBroadcastReceiver);

    void inject(LoginActivity loginActivity);

    /**
     * Any subclass passed here receives only the fields declared on BaseActivity, not its own.
     */
    void inject(BaseActivity baseActivity);

    void inject(FueActivity fueActivity);

    /**
     * A fragment passed as InjectableFragment likewise gets only the members that
     * InjectableFragment itself declares.
     */
    void inject(InjectableFragment injectableFragment);

    void inject(SupersaaActivity supersaaActivity);

    void inject(WidgetRemoteViewsFactory widgetRemoteViewsFactory);

    void inject(AnalyticsPagerAdapter analyticsPagerAdapter);

    void inject(LocationPermissionActivity locationPermissionActivity);

    void inject(FontSizeDialogFragment fontSizeDialogFragment);

    void inject(NotificationPreferencesFragment notificationPreferencesFragment);

    void inject(NotificationsBadgeProvider notificationsBadgeProvider);

    void inject(NotificationsScreen notificationsScreen);

    void inject(ArticleBottomBar articleBottomBar);

    void inject(WidgetPreferencesActivity widgetPreferencesActivity);

    void inject(FacsimilesModuleLoadingActivity facsimilesModuleLoadingActivity);
}
