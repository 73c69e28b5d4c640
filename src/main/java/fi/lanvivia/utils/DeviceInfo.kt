package fi.lanvivia.utils

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import java.util.Collections
import java.util.Objects

/**
 * Simple container for various commonly needed device-related information.
 */
class DeviceInfo
{

	/**
	 * The diagonal length of the screen in inches.
	 */
	private val screenDiagonal: Double

	val type: DeviceType

	val density: Float

	/**
	 * Reasons for classifying the device as low-end, if any.
	 */
	val lowEndReasons: Set<String>
	private val isLowEnd: Boolean

	var flag = false

	// All values are computed once here; later display or configuration changes do not update
	// them.
	constructor(context: Context)
	{

		val displayMetrics = getDisplayMetrics(context)
		this.screenDiagonal = computeDiagonal(context, displayMetrics)
		this.type = if(isTablet(context, this.screenDiagonal)) DeviceType.TABLET else DeviceType.PHONE
		this.density = displayMetrics.density
		this.lowEndReasons = collectLowEndReasons(context)
		this.isLowEnd = lowEndReasons.isNotEmpty()
	}

	// A null context throws NullPointerException.
	private fun getDisplay(context: Context?): Display
	{
		val windowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager

		@Suppress("DEPRECATION")
		return Objects.requireNonNull(windowManager).defaultDisplay
	}

	private fun getDisplayMetrics(context: Context): DisplayMetrics
	{

		val displayMetrics = DisplayMetrics()
		getDisplay(context).getMetrics(displayMetrics)

		return displayMetrics
	}

	private fun getScreenSize(context: Context): Point
	{

		val display = getDisplay(context)

		val screenSize = Point()

		@Suppress("DEPRECATION")
		display.getSize(screenSize)

		return screenSize
	}

	// Real pixel size divided by physical dpi per axis. Example: 1080×2340 px at 400 dpi gives
	// √(2.7² + 5.85²) ≈ 6.44 inches.
	private fun computeDiagonal(context: Context, displayMetrics: DisplayMetrics): Double
	{
		val screenSize = Point()
		getDisplay(context).getRealSize(screenSize)

		val diagonal = Math.sqrt(
			Math.pow(screenSize.x.toDouble() / displayMetrics.xdpi, 2.0) +
				Math.pow(screenSize.y.toDouble() / displayMetrics.ydpi, 2.0),
		)

		return diagonal
	}

	private fun isTablet(context: Context, screenDiagonal: Double): Boolean
	{
		// Both must hold: a diagonal of at least 6 inches and a screen layout size of LARGE or
		// more. The infix `and` binds tighter than `>=`.
		return screenDiagonal >= 6.0 && context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
	}

	/**
	 * Check if the device should be classified as low-end.
	 *
	 * @return the reasons for the classification; empty if the device is not low-end.
	 */
	private fun collectLowEndReasons(context: Context): Set<String>
	{

		// Any single reason marks the device low-end. The density check reads the context
		// resources, not the display metrics taken in the constructor.
		val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val displayMetrics = context.resources.displayMetrics
		val configuration = context.resources.configuration

		val reasons = mutableSetOf<String>()
		if(activityManager.isLowRamDevice) reasons.add("lowRamDevice")
		if(activityManager.memoryClass < 32) reasons.add("memoryClass")
		if(displayMetrics.density < 1.5) reasons.add("displayDensity")
		if(configuration.smallestScreenWidthDp < 325) reasons.add("screenWidthDp") // In dp (device independent pixels)
		// Uses the app-usable size from getSize; e.g. 720×1280 gives 720, which is under 750.
		if(getShorterSide(context) < 750) reasons.add("screenWidthPx") // In px:s

		return Collections.unmodifiableSet(reasons)
	}

	/**
	 * Length of the longer side of the display. Orientation independent.
	 */
	fun getLongerSide(context: Context): Int
	{

		val screenSize = getScreenSize(context)
		val y = screenSize.y
		val x = screenSize.x

		return if(y > x) y else x
	}

	/**
	 * Length of the shorter side of the display. Orientation independent.
	 */
	fun getShorterSide(context: Context): Int
	{

		val screenSize = getScreenSize(context)
		val y = screenSize.y
		val x = screenSize.x

		return if(y < x) y else x
	}

	/**
	 * A multi-line string of processor and memory information.
	 */
	fun getSystemInfo(): String
	{
		// Values are read at call time, so each call reflects the current memory state.
		val builder = StringBuilder()

		builder
			.append("Available processors (cores): ${Runtime.getRuntime().availableProcessors()}")
			.append("\nFree memory (bytes): ${Runtime.getRuntime().freeMemory()}")
			.append("\nMaximum memory (bytes): ${Runtime.getRuntime().maxMemory()}")
			.append("\nTotal memory available to JVM (bytes): ${Runtime.getRuntime().totalMemory()}")

		return builder.toString()
	}

	val isLowEndDevice: Boolean
		get() = isLowEnd

	enum class DeviceType
	{

		PHONE,

		TABLET
	}

	// Any device that fails the tablet test counts as a phone.
	val isPhone: Boolean
		get() = this.type == DeviceType.PHONE

	/**
	 * Tells if the screen diagonal is at least 8.5 inches.
	 */
	val isLargeScreen: Boolean
		get() = this.screenDiagonal >= 8.5
}
