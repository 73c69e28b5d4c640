/*
 * Base for tasks that run a Google Play services location request. call hands the fused location
 * client to the subclass's createLocationTask and returns that task with listeners attached, so it
 * does not wait for the outcome. The constructor takes GeoPreferences, and getPreferences returns
 * them with that type.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

/**
 * A base class for location-based tasks.
 */
abstract class LocationTask extends BaseCallableTask<Task<Void>> {
  LocationTask(@NonNull final Context context, @NonNull final GeoPreferences preferences) {
    super(context, preferences);
  }

  private static void logLocationResult(@NonNull final Task locationResult) {
    if (LogSettings.LOG_ENABLED) {
      // Runs only when LOG_ENABLED, and records only whether the task succeeded.
      String.format("Location task performed with the following result: %s",
          locationResult.isSuccessful());
    }
  }

  private static void logLocationError(@NonNull final Exception locationError) {
  }


  /**
   * The subclass builds the task from LocationServices.getFusedLocationProviderClient(getContext()).
   * The two logging methods are attached as method references on the returned chain.
   */
  @Override
  public Task<Void> call() throws SPNSException {
    // Listeners are attached to the task built by the subclass; any SPNSException thrown while
    // building it propagates before any listener exists.
    return createLocationTask(LocationServices.getFusedLocationProviderClient(getContext()))
        .addOnCompleteListener(LocationTask::logLocationResult)
        .addOnFailureListener(LocationTask::logLocationError);
  }

  @Override
  public @NonNull GeoPreferences getPreferences() {
    // The cast holds because the constructor passes only GeoPreferences to the base class.
    return (GeoPreferences) super.getPreferences();
  }

  protected abstract Task<Void> createLocationTask(FusedLocationProviderClient locationClient)
      throws SPNSException;
}
