/*
 * Reacts to the screen turning off by finishing the ad controller's tag update, if a controller
 * was given, and then pausing web view timers through the tracker.
 */
package fi.lanvivia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import fi.lanvivia.ads.GarlerenManager;
import fi.lanvivia.utils.AppLifecycleTracker;

public class ScreenOffReceiver extends BroadcastReceiver
{
	private GarlerenManager adController;
  private AppLifecycleTracker screenStateHandler;

	public ScreenOffReceiver(GarlerenManager adController, AppLifecycleTracker screenStateHandler)
	{
		// adController may be null; onReceive checks it before each use.
		this.adController = adController;
        this.screenStateHandler = screenStateHandler;
	}

	/**
	 * The screen-off broadcast reaches only receivers registered at runtime, so callers pass this
	 * filter to registerReceiver.
	 */
	public IntentFilter createScreenOffFilter()
	{
		return new IntentFilter(Intent.ACTION_SCREEN_OFF);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(adController != null)
		{
			adController.finishTagUpdate();
		}

		screenStateHandler.pauseWebViewTimers();
	}
}
