package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Responsible for registering the app with Firebase Cloud Messaging.
 */
class CloudMessagingRegistrar {

	// -------------------------------------------------------------------------
	// Data members
	// -------------------------------------------------------------------------

	private final Context         context;
	private final SPNSPreferences preferences;
	private final String senderId;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param context
	 *     The target context.
	 */
	CloudMessagingRegistrar(Context context, SPNSPreferences preferences)
			throws SPNSCloudMessagingException, SPNSConfigurationException {
		this.context = context;
		this.preferences = preferences;
		// The sender ID is read once, so a later change needs a new registrar.
		this.senderId = preferences.getGCMSender();

		// Construction fails when Play services is unusable, so an existing registrar passed this
		// check when it was built.
		checkPlayServices();
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	/**
	 * Checks that the Google Play services SDK is linked with the application and that Google
	 * Play services is available.
	 *
	 * @throws SPNSCloudMessagingException
	 *     If the Google Play services SDK is not linked with the application
	 * @throws SPNSPlayServicesUnavailableException
	 *     If Google Play services isn't available or it has an error
	 */
	void checkPlayServices() throws SPNSCloudMessagingException {
		int result;

		try {
			result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		} catch (NoClassDefFoundError e) {
			throw createAndLogException(
					"The Google Play Services SDK is not linked with the application.", e);
		}

		if (result != ConnectionResult.SUCCESS) {
			throw new SPNSPlayServicesUnavailableException(result);
		}
	}

	/**
	 * Gets an instance ID token for Firebase Cloud Messaging and stores it as the registration ID.
	 *
	 * @return The token, or an empty string if the token is not valid.
	 *
	 * @throws SPNSCloudMessagingException
	 *     If the token cannot be obtained or stored.
	 */
	synchronized String register() throws SPNSCloudMessagingException {
		String token;

		try {
			// getToken is a blocking call and must not run on the main thread.
			token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
		} catch (IOException e) {
			throw createAndLogException(
					"Failed to get Instance ID token for Firebase Cloud Messaging.", e);
		}

		// An excluded token is not stored, so the previously stored registration ID stays. Callers
		// get an empty string.
		if (RegistrationConstants.EXCLUDED_SOURCES.contains(token)) {

			return "";
		}

		try {
			// Storage failures are wrapped so callers handle one exception type.
			preferences.setRegistrationId(token);
		} catch (RuntimeException e) {
			throw createAndLogException("Failed to perform book-keeping after registration.", e);
		}


		return token;
	}

	private static SPNSCloudMessagingException createAndLogException(String message,
																  Throwable cause) {
		return new SPNSCloudMessagingException(message, cause);
	}
}
