package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;

import java.util.Set;

/**
 * Main class of Android SPNS library. This class enables application developers to perform various
 * push notification subscription management tasks as well as other tasks such as sending usage statistics data.
 * To acquire an instance, one needs to invoke {@link SPNS#getInstance(android.content.Context, SPNSConfiguration)}
 * and similar methods and save the result in a local variable or a field.
 */
public abstract class SPNS {

    /**
     * The assets file that built the current instance, or null when the instance came from a
     * configuration object.
     */
    private static String usedPropertiesFileName;
    private static SPNS instance;

    /**
     * Method for acquiring an instance of SPNS object. Initialization is done based on the settings found in
     * spns.properties file which must be in assets directory.
     *
     * @param context currently active context
     * @return an instance of a class which implements {@link SPNS} interface
     * @throws SPNSConfigurationException if there is an error with the spns.properties file
     */
    public static synchronized SPNS getInstance(Context context) throws SPNSConfigurationException {
        // An existing instance is returned whichever file or configuration created it;
        // "spns.properties" is read only when there is none.
        if (instance == null) {
            return getInstance(context, "spns.properties");
        }

        return instance;
    }

    /**
     * Method for acquiring an instance of SPNS object. Initialization is done based on the settings found in
     * the named spns properties file which must be in assets directory.
     *
     * @param context    currently active context
     * @param configName name of the spns properties file
     * @return an instance of a class which implements {@link SPNS} interface
     * @throws SPNSConfigurationException if there is an error with the spns.properties file
     */
    public static synchronized SPNS getInstance(Context context, String configName) throws SPNSConfigurationException {
        // If the currently cached instance was created using a different spns.properties file,
        // we need to create a new instance.

        if (instance == null || !configName.equals(usedPropertiesFileName)) {
            // The file is loaded before the fields change, so if loading throws, the previous
            // instance and file name stay in place.
            SPNSConfiguration configuration = SPNSConfiguration.loadFromAssets(context, configName);
            usedPropertiesFileName = configName;
            instance = new SPNSClientImpl(context, configuration);
        }

        return instance;
    }

    /**
     * Method for acquiring an instance of SPNS object. This method needs an instance of {@link SPNSConfiguration} object as a mandatory parameter.
     * Passed in configuration is compared to the persisted configuration for differences.
     * If there is no instance yet or the configurations are not equal, a new instance is created with the passed in configuration.
     * Otherwise a currently alive instance is returned.
     *
     * @param context               currently active context
     * @param spnsServerConfiguration an instance of {@link SPNSConfiguration}
     * @return an instance of a class which implements {@link SPNS} interface
     * @throws SPNSConfigurationException if there is an error with the configuration
     */
    public static synchronized SPNS getInstance(Context context, SPNSConfiguration spnsServerConfiguration) throws SPNSConfigurationException {
        // The new configuration is compared with the one saved in preferences, not with the one
        // held by the cached instance.
        SPNSPreferencesBase preferences = SPNSPreferences.getInstance(context);
        if (instance == null || !spnsServerConfiguration.equals(preferences.getSpnsConfiguration())) {
            // When a new configuration is passed we may not do any assumptions about the name.
            usedPropertiesFileName = null;
            instance = new SPNSClientImpl(context, spnsServerConfiguration);
        }
        return instance;
    }


    /**
     * Starts editing the registration of this SPNS client.
     *
     * @return {@link PushSettingsEditor} instance for further settings configuration
     */
    public abstract PushSettingsEditor editRegistration();


    /**
     * Disables location gathering.
     */
    @Deprecated
    public abstract void disableLocation();


    /**
     * Deprecated counterpart of disableLocation.
     */
    @Deprecated
    public abstract void enableLocation();


    /**
     * Get the registration id for which this client was registered
     *
     * @return registration id
     */
    public abstract String getRegistrationId();


    /**
     * Returns the device secret which is used to authenticate this application instance.
     *
     * @return device secret
     */
    public abstract String getDeviceSecret();


    /**
     * Check if this client is currently enabled to receive any messages from the server
     *
     * @return true if push notifications can be received
     */
    public abstract boolean isPushEnabled();


    /**
     * Check if this SDK can gather location information
     *
     * @return true if location gathering is enabled
     */
    public abstract boolean isLocationEnabled();


    /**
     * Enables automatic location reporting to the backend server in background.
     */
    public abstract void enableAutomaticBackgroundLocationReporting();


    /**
     * Check if this client is currently enabled to report location automatically
     * in background.
     *
     * @return true if automatic background location reporting is enabled.
     */
    public abstract boolean isAutomaticBackgroundLocationReportingEnabled();


    /**
     * Disables automatic location reporting to the backend server in background.
     */
    public abstract void disableAutomaticBackgroundLocationReporting();


    /**
     * Check if in-app messaging is enabled for this client
     *
     * @return true if in-app messaging is enabled
     */
    public abstract boolean isInAppEnabled();


    /**
     * Get the current registered tags for this client
     *
     * @return set containing current tags
     */
    public abstract Set<String> getTags();


    /**
     * Get the current registered tags for this client from SPNS server asynchronously.
     * This method returns current tags for this client from the server in a callback object,
     * which can be used to handle the tags.
     *
     * @param callback for handling the response, must implement {@link TagsCallback}
     */
    public abstract void getServerTags(TagsCallback callback);


    /**
     * Get the current version code for this application.
     *
     * @return the versionCode
     */
    public abstract int getVersionCode();


    /**
     * Get the current version name for this application.
     *
     * @return the versionName
     */
    public abstract String getVersionName();


    /**
     * Sends current location to SPNS server.
     *
     * @param location location to provide
     */
    public abstract void sendLocation(Location location);


    /**
     * Sets location accuracy for this application.
     *
     * @param decimals accuracy of location information platform can be aware of.
     */
    public abstract void setLocationAccuracy(int decimals);


    /**
     * Sets the geotag privacy level to use for this application. This determines which geotags, if any, will be sent to the server.
     * {@link SPNSGeotagPrivacy} provides details on different privacy levels.
     *
     * @param geotagPrivacy the geotag privacy level of the application
     */
    public abstract void setLocationGeotagPrivacy(SPNSGeotagPrivacy geotagPrivacy);


    /**
     * Sets the location privacy level as the number of decimals kept on the coordinate values.
     *
     * @param decimals number of decimals that will be kept on the
     *                 coordinate values.
     */
    public abstract void setLocationPrivacyDecimals(int decimals);


    /**
     * Enables the Quiet Time feature. SPNS server does not deliver
     * push notifications during the active time window.
     *
     * @param timeWindow Desired time window.
     */
    public abstract void enableQuietTime(TimeWindow timeWindow);


    /**
     * Disables the quiet time feature.
     */
    public abstract void disableQuietTime();


    /**
     * A test ping to SPNS server to ensure communication lines are open.
     */
    public abstract void ping();


    /**
     * A test ping to SPNS server to ensure communication lines are open.
     * <p>
     * Asynchronous version of {@link #ping} method.
     *
     * @param callback the callback object to be notified after platform receives the ping
     */
    public abstract void ping(SuccessCallback callback);

    /**
     * Sets a geotag provider for the SDK to use as default.
     * <p/>
     * Set this to a class extending {@link SPNSGeotagProvider} to use a custom provider.
     * Set this to {@link SPNSAndroidGeocoderGeotagProvider} to use Android framework's built-in Geocoder.
     *
     * @param clazz a class extending the {@link SPNSGeotagProvider} class or null.
     */
    public abstract void setGeotagProvider(Class<? extends SPNSGeotagProvider> clazz);


    /**
     * Returns the geotag provider class for the SDK.
     *
     * @return The geotag provider class.
     */
    public abstract Class<? extends SPNSGeotagProvider> getGeotagProvider();


    /**
     * Sets notification builder class to be used by the SDK.
     * @param clazz Class that will build the notifications.
     */
    public abstract void setNotificationBuilder(Class<? extends PushNotificationBuilder> clazz);


    /**
     * Gets the notification builder class to be used by the SDK.
     * @return Class that will build the notifications.
     */
    public abstract Class<? extends PushNotificationBuilder> getNotificationBuilder();


    /**
     * Gets an {@link InboxManager} instance to fetch and manage messages.
     *
     * @return {@link InboxManager} instance.
     */
    public abstract InboxManager getInboxManager();


    /**
     * Report a user action tied to a notification
     *
     * @param pushRequestId Push notification request id
     * @param event         user action to send
     */
    public abstract void sendDeliveryStatistics(Long pushRequestId, SPNSDeliveryStatisticsEvent event);

}
