/*
 * Groups Android view helpers used across screens: unit conversion, snackbars, bitmap shaping,
 * asynchronous image loading, web view refresh wiring and the instant-app install prompt. The
 * constructor's dependencies are shared by several methods. deviceInfo's density scales rounded
 * corners, fontUtils supplies the install card's title typeface, imageManager feeds the install
 * card's image, and analyticsManager records shown prompts. Image loading runs through RxJava: the
 * loader's observable is subscribed on a background scheduler and the bitmap is applied on the
 * main thread. The install card's button calls launchInstantApp, which builds an AppLinkActivity
 * intent through createInstantAppIntent and then either tracks an analytics event or shows a
 * toast.
 */
package fi.lanvivia.utils

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import androidx.core.content.ContextCompat
import com.google.android.gms.instantapps.InstantApps
import rx.android.schedulers.AndroidSchedulers

import fi.lanvivia.R
import fi.lanvivia.activities.AppLinkActivity
import fi.lanvivia.analytics.AnalyticsManager
import fi.lanvivia.api.ImageLoader
import fi.lanvivia.model.Page
import fi.lanvivia.ui.Callback2
import fi.lanvivia.ui.ISWebView
import fi.lanvivia.ui.SectionWebView

import rx.functions.Action1
import rx.schedulers.Schedulers

class UiUtils(
        private val deviceInfo: DeviceInfo,
        private val imageManager: ImageLoader,
        private val analyticsManager: AnalyticsManager,
        private val fontUtils: FontManager
) {

    /**
     * Serves as the error handler of loadImage's subscription, so errors from the image observable
     * end here instead of being rethrown by RxJava for lacking an onError handler.
     */
    object ErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            val message = "Something went bad: " + t.message
        }
    }

    /**
     * Serves as the error handler of loadImageWithTag's subscription.
     */
    object ThrowableLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            val message = "Something went bad: " + throwable.message
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap. The resource must
     * resolve and have a positive intrinsic width and height, because createBitmap rejects
     * non-positive dimensions such as a ColorDrawable's -1.
     */
    private fun drawableToBitmap(context: Context, @DrawableRes drawableId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableId)

        val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // Drawables start with empty bounds, so without this call draw would paint nothing onto
        // the canvas.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Builds the post-install intent for launchInstantApp. It targets AppLinkActivity with the
     * parsed link as data, carries the VIEW action plus the DEFAULT and BROWSABLE categories, and
     * adds extras that mark the start as coming from the instant app along with the caller's
     * context name.
     */
    private fun createInstantAppIntent(context: Context,
                                       appLinkUrl: String,
                                       contextName: String): Intent {
        // Create the Intent that starts the Activity.
        val getIntent = Intent(context, AppLinkActivity::class.java)
        getIntent.setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse(appLinkUrl))
                .putExtra("installed_from_instant_app", true)
                .putExtra("context_name", contextName)

        return getIntent
    }

    /**
     * Wraps the drawable's bitmap in a RoundedBitmapDrawable. The radius is given in dp and
     * multiplied by deviceInfo.density, so 5f at density 2.0 gives 10 px corners.
     */
    private fun createRoundedDrawable(context: Context, @DrawableRes drawableId: Int, radius: Float): RoundedBitmapDrawable {
        val spannedDrawable: RoundedBitmapDrawable

        val bitmap = drawableToBitmap(context, drawableId)

        spannedDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)

        spannedDrawable.setCornerRadius(radius * deviceInfo.density)
        // Anti-aliasing smooths the edges of the clipped corners.
        spannedDrawable.setAntiAlias(true)

        return spannedDrawable
    }

    /**
     * Animates a ColorDrawable through its setColor property for 200 ms. ArgbEvaluator
     * interpolates each channel separately, whereas plain int interpolation of packed ARGB values
     * would pass through unrelated colors.
     */
    fun animateColor(drawable: ColorDrawable, from: Int, to: Int) {
        val colorAnimation = ObjectAnimator.ofInt(drawable, "color", from, to)
        colorAnimation.duration = 200
        colorAnimation.setEvaluator(ArgbEvaluator())
        colorAnimation.start()
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero, so 3 dp at
     * density 1.5 gives 4.5 and returns 4.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val r = context.resources

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.displayMetrics
        ).toInt()
    }

    /**
     * Reads the theme's actionBarSize as pixels and returns 0 when the theme defines none.
     */
    fun getActionBarHeight(context: Context): Int {
        val tv = context.theme.obtainStyledAttributes(
                intArrayOf(android.R.attr.actionBarSize),
        )
        val actionBarHeight = tv.getDimension(0, 0f).toInt()
        // The TypedArray must be recycled and not touched afterward, which is why the value is
        // copied out first.
        tv.recycle()
        return actionBarHeight
    }

    /**
     * Decodes the image and fits it to the platform's large notification icon size. When that size
     * is square, a non-square image is first center-cropped to its shorter side. Otherwise one
     * target side is recomputed from the image's aspect ratio. The data must decode successfully,
     * since a null bitmap is not handled.
     */
    fun createNotificationIcon(context: Context, imageData: ByteArray): Bitmap {
        val b = BitmapFactory
                .decodeByteArray(imageData, 0, imageData.size)

        val resources = context.resources
        var height = resources
                .getDimension(android.R.dimen.notification_large_icon_height).toInt()
        var width = resources
                .getDimension(android.R.dimen.notification_large_icon_width).toInt()

        val isSquare = width == height

        var notificationIcon = b
        if (isSquare) {
            if (notificationIcon.width != notificationIcon.height) {
                // Example: a 300x200 image is cropped starting at x = (300 - 200) / 2 = 50, which
                // keeps a 200x200 center.
                if (notificationIcon.width > notificationIcon.height) {
                    notificationIcon = Bitmap.createBitmap(notificationIcon,
                            (notificationIcon.width - notificationIcon.height) / 2, 0, notificationIcon.height, notificationIcon.height)
                } else {
                    notificationIcon = Bitmap.createBitmap(notificationIcon, 0,
                            (notificationIcon.height - notificationIcon.width) / 2, notificationIcon.width, notificationIcon.width)
                }
            }
        }

        // Example: a 128x64 target with a 200x100 image keeps height 64 and sets width to 200 * 64
        // / 100 = 128. Integer division truncates any remainder.
        if (!isSquare) {
            if (width > height) {
                width = notificationIcon.width * height / notificationIcon.height
            } else {
                height = notificationIcon.height * width / notificationIcon.width
            }
        }

        // With filtering off, scaling uses nearest-neighbor sampling, which can look blocky when
        // enlarging.
        notificationIcon = Bitmap
                .createScaledBitmap(notificationIcon, width, height, false)

        return notificationIcon
    }

    /**
     * Shared builder behind the public snackbar methods. Color resource IDs are resolved through
     * the view's context, and the message text always uses colorSnackbarText, whatever colors are
     * passed.
     */
    private fun makeStyledSnackbar(
            view: View,
            message: String,
            duration: Int,
            @ColorRes actionColor: Int,
            @ColorRes backgroundColor: Int): Snackbar {

        val snackbar = Snackbar.make(view, message, duration)

        val snackbarView = snackbar.view

        snackbar.setActionTextColor(
                ContextCompat.getColor(view.context, actionColor))

        // The cast assumes the Material snackbar layout contains a TextView with this ID.
        val snackText = snackbarView.findViewById<View>(
                R.id.snackbar_text) as TextView
        snackText.setTextColor(ContextCompat.getColor(view.context, R.color.colorSnackbarText))

        snackbarView.setBackgroundColor(ContextCompat.getColor(view.context, backgroundColor))

        return snackbar

    }

    /**
     * Uses the default action and background colors.
     */
    fun makeSnackbar(parent: View, text: String, duration: Int): Snackbar {
        return makeStyledSnackbar(parent, text, duration,
                R.color.colorSnackbarAction,
                R.color.colorSnackbarBackground)
    }

    /**
     * Differs from makeSnackbar only in the action color; the background stays the default.
     */
    fun makeSnackbarWithActionColor(parent: View,
                                    text: String,
                                    duration: Int,
                                    @ColorRes actionColor: Int): Snackbar {
        return makeStyledSnackbar(
                parent,
                text,
                duration,
                actionColor,
                R.color.colorSnackbarBackground)

    }

    /**
     * Builds the install-app card. It shows the title in the black typeface, the description and
     * an asynchronously loaded image, and its button starts launchInstantApp with the same link
     * and context name.
     */
    fun inflateInstallAppView(activity: Activity,
                              title: String,
                              description: String,
                              imageUrl: String,
                              appLinkUrl: String,
                              contextName: String): View {
        val layoutInflater = activity.layoutInflater

        // The layout is inflated without a parent, so its root layout params are dropped and the
        // caller must attach the view itself.
        val view = layoutInflater.inflate(R.layout.layout_install_app, null)

        val titleView = view.findViewById<TextView>(R.id.title) as TextView

        titleView.typeface = fontUtils.blackTypeface
        titleView.text = title

        val descriptionView = view.findViewById<TextView>(R.id.description) as TextView
        descriptionView.text = description

        val imageView = view.findViewById<ImageView>(R.id.install_image) as ImageView

        // Uses the injected imageManager. The image appears only after the fetch completes.
        loadImage(imageView, imageUrl, imageManager)

        val button = view.findViewById<View>(R.id.button_install)!!
        button.setOnClickListener {
            launchInstantApp(activity, appLinkUrl, contextName)
        }

        return view
    }

    /**
     * Fetches on a new thread and applies the bitmap on the main thread. A null result leaves the
     * view unchanged, and errors from the observable go to ErrorLogger.
     */
    fun loadImage(imageView: ImageView, url: String, imageManager: ImageLoader) {
        imageManager.observeImageDefault(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { cachedImage ->
                            try {
                                // An OutOfMemoryError from decoding or scaling is caught below,
                                // and the view keeps its current drawable.
                                if (cachedImage != null) {
                                    val imageBytes = cachedImage.bytes
                                    val loadedImage = BitmapFactory
                                            .decodeByteArray(imageBytes, 0, imageBytes.size)

                                    // The image is never scaled below its decoded width. For
                                    // example, a 400x300 image in a 1000 px view becomes 1000x750,
                                    // while in a 200 px or unmeasured view it stays 400x300.
                                    val maxResizeWidth = Math.max(loadedImage.width, imageView.width)
                                    val resizedHeight = loadedImage.height * maxResizeWidth / loadedImage.width

                                    val scaledBitmap = Bitmap.createScaledBitmap(
                                            loadedImage,
                                            maxResizeWidth,
                                            resizedHeight,
                                            false)

                                    imageView.setImageBitmap(scaledBitmap)
                                }
                            } catch (e: OutOfMemoryError) {
                            }
                        },
                        UiUtils.ErrorLogger)
    }

    /**
     * Fetches and decodes on the IO scheduler. It posts to the main thread only if the view's tag
     * still equals this url, so a view reused for another url before the fetch finishes is not
     * overwritten with this image. The callback, if given, runs on the main thread right after the
     * bitmap is set.
     */
    fun loadImageWithTag(imageView: ImageView,
                         url: String,
                         imageManager: ImageLoader,
                         callback: Callback2?) {
        // The tag must be set before subscribing, because it is the marker compared in the result
        // handler.
        imageView.tag = url

        imageManager.observeFetchImage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ cachedImage ->
                    if (cachedImage != null) {
                        val imageBytes = cachedImage!!.bytes
                        val loadedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                        if (imageView.tag == url) {
                            AndroidSchedulers.mainThread().createWorker().schedule {
                                imageView.setImageBitmap(loadedImage)
                                callback?.run()
                            }
                        }
                    }
                },
                        ThrowableLogger)
    }

    /**
     * Show shadow while loading.
     */
    fun showLoadingPlaceholder(context: Context, view: ImageView?) {

        // A null view makes this method a no-op.
        if (view == null) {
            return
        }

        // Uses a shadow drawable with 5 dp corners, which createRoundedDrawable scales by density.
        val pendingDrawable = createRoundedDrawable(context, R.drawable.ic_is_square_shadow, 5f)
        view.setImageDrawable(pendingDrawable)

        val pulse = AnimationUtils.loadAnimation(context, R.anim.pulse)
        view.startAnimation(pulse)
    }

    /**
     * Expects the view to contain an ISWebView with id webview and a SwipeRefreshLayout with id
     * swipe_refresh_layout. Pulling to refresh calls forceReload.
     */
    fun setupWebView(view: View): ISWebView {
        val webview = view.findViewById<View>(R.id.webview) as ISWebView
        val layout = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout

        layout.setColorSchemeColors(ContextCompat.getColor(view.context, R.color.colorPrimary))

        layout.setOnRefreshListener { webview.forceReload() }

        return webview
    }

    /**
     * Uses the same wiring as setupWebView, but the webview must be a SectionWebView because the
     * cast throws otherwise. It receives the page's placeholder key, and page.color is used
     * directly as a color int rather than as a resource ID.
     */
    fun setupSectionWebView(page: Page, layout: View): ISWebView {
        val webview = layout.findViewById<View>(R.id.webview) as ISWebView

        (webview as SectionWebView).setPlaceholderKey(page.placeholder)
        val refreshLayout = layout.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout

        refreshLayout.setColorSchemeColors(page.color)

        refreshLayout.setOnRefreshListener { webview.forceReload() }

        return webview
    }

    /**
     * Shows the instant-app install prompt with a post-install intent from createInstantAppIntent,
     * request code 0 and the referrer string. The flag becomes true only when showInstallPrompt
     * returns without throwing. Any exception, including one raised while building the intent,
     * therefore leads to the error toast instead of the analytics event.
     */
    fun launchInstantApp(activity: Activity, appLinkUrl: String, contextName: String) {
        var installActivityStarted = false
        try {

            // Create the Intent that starts the Activity.
            val postInstallIntent = createInstantAppIntent(activity, appLinkUrl, contextName)

            InstantApps.showInstallPrompt(activity, postInstallIntent, 0, "is-instant-app")

            installActivityStarted = true
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }

        if (installActivityStarted) {
            val category = activity.getString(R.string.analytics_category_instant_app)
            val action = activity.getString(R.string.analytics_event_action_prompt_shown)

            // contextName is passed along with the category and action, so each prompt event
            // records where it was shown.
            analyticsManager.trackAction(category, action, contextName)

        } else {
            Toast.makeText(activity, R.string.error_install_app, Toast.LENGTH_LONG).show()
        }
    }

    companion object {

        private val TAG = UiUtils::class.java!!.getSimpleName()
    }
}
