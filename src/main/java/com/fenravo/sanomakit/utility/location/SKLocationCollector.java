/*
 * Collects device location through Google Play services, using one shared instance that initialize
 * creates and getInstance returns. The constructor builds a GoogleApiClient only when Play
 * services reports success. activate connects that client. onConnected, or activate when the
 * client is already connected, checks opt-in and location permission, reads the last known
 * location asynchronously and registers this object for fused location updates. Each update lands
 * in onLocationResult, which caches it in lastLocation and passes it to every registered listener.
 * setOptedIn drives the lifecycle: true calls activate, and false calls deactivate, which removes
 * the update registration.
 */
package com.fenravo.sanomakit.utility.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.fenravo.sanomakit.utility.logger.SKLogger;
import com.fenravo.sanomakit.utility.logger.SKLogger.LogType;

import common.utility.location.permission.LocationPermissionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SKLocationCollector extends LocationCallback implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Set by initialize; getInstance throws until then.
	 */
	public static SKLocationCollector instance;
	/**
	 * Held weakly so the collector doesn't keep the Context alive. Each method that needs a
	 * Context checks that it is still reachable, and logs an error and returns when it is not.
	 */
	public static WeakReference<Context> contextRef;
	/**
	 * Checked by activate and onConnected before any collection starts. Write it through
	 * setOptedIn so that the change also starts or stops updates.
	 */
	public boolean optedIn = false;
	/**
	 * Listeners are notified in list order on each update. The list is a plain ArrayList, so
	 * adding or removing a listener from inside onLocationChanged throws
	 * ConcurrentModificationException.
	 */
	public List<LocationUpdateListener> listeners = new ArrayList<>();
	/**
	 * Null until the last-known lookup or an update delivers a location.
	 */
	public Location lastLocation = null;
	/**
	 * Stays null when Play services is unavailable; activate and deactivate test for that.
	 */
	public GoogleApiClient apiClient;
	/**
	 * Built lazily by startLocationUpdates and reused on later calls.
	 */
	public LocationRequest locationRequest;

	public interface LocationUpdateListener {
		public void onLocationChanged(Location location);
	}

	public SKLocationCollector(Context context) {
		// A result of 0 is ConnectionResult.SUCCESS. Any other code leaves the client unbuilt, so
		// apiClient remains null.
		int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		String message;
		LogType type;
		if (errorCode != 0) {
			// Google Play service is not available
			type = LogType.ERROR;
			message = "Google Play service is not available (status=" + errorCode + ")";

		} else {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
			builder.addApi(LocationServices.API);
			// Registering this as both connection and failure listener routes the outcome of
			// connect into onConnected or onConnectionFailed. The client is only built here;
			// connect is called from activate.
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			apiClient = builder.build();
			type = LogType.DEBUG;
			message = "Location collector initialized.";
		}
		SKLogger.logMessage(type, message);
	}

	public static class LocationCollectorInitializationException extends Exception {

		public LocationCollectorInitializationException(String message) {
			super(message);
		}
	}

	public static SKLocationCollector getInstance() throws LocationCollectorInitializationException {

		if (instance == null) {
			throw new LocationCollectorInitializationException(
					"Location collector wasn't initialized properly before getting instance");
		}
		return instance;
	}

	/**
	 * Initialize singleton instance.
	 */
	public static void initialize(Context context) {

		// A repeated call keeps the first instance and its context, and the new context is
		// ignored.
		if (instance != null) {
			SKLogger.logMessage(LogType.INFO, "Location Collector already initialized.");
			return;
		}

		instance = new SKLocationCollector(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public void onConnected(Bundle bundle) {

		// onConnected arrives asynchronously after connect, so the weakly held context may have
		// been collected by then.
		if (contextRef == null || contextRef.get() == null) {
			SKLogger.logMessage(LogType.ERROR, "Location collector not initialized.");
			return;
		}

		Context context = contextRef.get();
		SKLogger.logMessage(LogType.VERBOSE, "Location collector connected.");

		// Opt-out can change between connect and this callback, so it is checked again here.
		if (!optedIn) {
			SKLogger.logMessage(LogType.DEBUG, "Location collection is opted out. Won't start location collection.");
			return;
		}

		if (!LocationPermissionManager.isAnyPermissionsGranted(context)) {
			SKLogger.logMessage(LogType.WARNING, "Location access is not granted by User! Won't start location collection.");
			return;
		}

		// The lookup completes later, and storeLastLocation writes lastLocation at that point.
		LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnCompleteListener(this::storeLastLocation);

		SKLogger.logMessage(LogType.DEBUG, "Location changed, LAST location: " + lastLocation);
		startLocationUpdates(context);
	}

	private void storeLastLocation(Task<Location> task) {
		try {
			// getResult throws when the task failed, and the catch keeps that from escaping the
			// completion listener. A successful task can still yield null when no location is
			// known.
			lastLocation = task.getResult();
		} catch (Exception e) {
			SKLogger.logWithThrowable(SKLogger.LogType.ERROR, "Failed to use getResult from getLastLocation task", e);
		}
	}

	public final void startLocationUpdates(Context context) {
		// Checked again because activate can reach this method without passing through
		// onConnected.
		if (!LocationPermissionManager.isAnyPermissionsGranted(context)) {
			SKLogger.logMessage(LogType.WARNING, "Location access is not granted by User! Won't start location update.");
			return;
		}

		SKLogger.logMessage(LogType.INFO, "Start location updates");
		if (locationRequest == null) {
			locationRequest = LocationRequest.create();
			// 600 seconds becomes 600000 ms between regular updates. Locations requested by others
			// may arrive as often as every 5000 ms.
			locationRequest.setInterval(TimeUnit.SECONDS.toMillis(600));
			locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(5));
			locationRequest.setPriority(104);
			// Updates are delivered only after the device has moved at least 150 metres.
			locationRequest.setSmallestDisplacement(150f);
		}
		// Results are posted on the main looper, so onLocationResult and all listeners run on the
		// main thread.
		LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, this, Looper.getMainLooper());
	}

	@Override
	public void onConnectionSuspended(int i) {
		SKLogger.logMessage(LogType.DEBUG, "Connection is suspended in location collector: " + i);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		SKLogger.logMessage(LogType.DEBUG, "Connection is failed in location collector: " + connectionResult);
	}

	@Override
	public void onLocationResult(LocationResult locationResult) {
		super.onLocationResult(locationResult);
		// Results without a location are ignored, leaving lastLocation and the listeners
		// untouched.
		if (locationResult != null && locationResult.getLastLocation() != null) {
			lastLocation = locationResult.getLastLocation();
			SKLogger.logMessage(LogType.DEBUG, "Location changed, location: " + lastLocation);
			if (listeners.isEmpty()) {
				return;
			}
			for (LocationUpdateListener locationListener : listeners) {
				locationListener.onLocationChanged(locationResult.getLastLocation());
			}
		}
	}

	public void activate() {
		SKLogger.logMessage(LogType.DEBUG, "Activate location collection.");
		if (!optedIn) {
			SKLogger.logMessage(LogType.DEBUG, "Location collection is opted out. Won't start location collection.");
			return;
		}

		// apiClient is null when the constructor found Play services unavailable.
		if (apiClient == null) {
			SKLogger.logMessage(LogType.ERROR, "Failed to activate location collection. Google Play service is not available");
			return;
		}

		// When isConnected() is false, connect() is called instead, and updates are then started only from
		// onConnected.
		if (apiClient.isConnected()) {
			if (contextRef != null && contextRef.get() != null) {
				startLocationUpdates(contextRef.get());
			} else {
				SKLogger.logMessage(LogType.ERROR, "Location collector not initialized.");
			}
		} else {
			apiClient.connect();
		}
	}

	public void deactivate() {
		SKLogger.logMessage(LogType.DEBUG, "Deactivate location collection.");
		// Removal needs the context to reach the fused provider, so nothing is removed without it.
		if (contextRef == null || contextRef.get() == null) {
			SKLogger.logMessage(LogType.ERROR, "Location collector not initialized.");
		} else if (apiClient == null) {
			SKLogger.logMessage(LogType.ERROR, "Failed to deactivate location collection. Google Play service is not available");
		} else {
			// When the client is not connected, nothing is removed; the client itself is not
			// disconnected here.
			if (apiClient.isConnected()) {
				LocationServices.getFusedLocationProviderClient(contextRef.get()).removeLocationUpdates(this);
			}
		}
	}

	/**
	 * May return null before any location has arrived.
	 */
	public Location getLastLocation() {
		return lastLocation;
	}

	public void setOptedIn(boolean optedIn) {
		// The flag is stored before activate runs because activate and onConnected both refuse to
		// start while it is false.
		this.optedIn = optedIn;
		if (optedIn) {
			activate();
		} else {
			deactivate();
		}
	}

}
