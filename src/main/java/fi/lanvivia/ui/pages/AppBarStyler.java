/*
 * Styles the activity's app bar for a selected page: toolbar background, a darker status bar, icon
 * tint, and a header. The header is the front-page logo, a downloaded page logo, or category and
 * title text. bind is the main entry point. It restyles only when asked to or when the page id
 * changes, then stores the page and expands the app bar; a null page that needs restyling returns
 * early instead. Logos are fetched on a new thread, scaled and kept in a static cache keyed by URL
 * and shared by every instance. lastColor and toolbarBackground carry the previous color so that
 * the next color change can be animated.
 */
package fi.lanvivia.ui.pages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;

import fi.lanvivia.R;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.api.PageRepository;
import fi.lanvivia.model.Page;
import fi.lanvivia.utils.FontManager;
import fi.lanvivia.utils.UiUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppBarStyler {

    /**
     * Static, so decoded logos outlive any one styler; nothing here removes entries, so the cache
     * grows with each distinct logo URL.
     */
    static private ConcurrentHashMap<String, BitmapDrawable> bitmapCache = new ConcurrentHashMap<>();

    FontManager typefaceProvider;

    ImageLoader imageRepository;

    PageRepository pageResolver;

    UiUtils colorAnimator;

    private ColorDrawable toolbarBackground;
    /**
     * 0 means no color has been applied yet, so the first applyTheme creates the background
     * directly instead of animating.
     */
    private int lastColor;
    /**
     * The most recent logo fetch, which cancelPendingLoad unsubscribes when bind restyles.
     */
    private Subscription subscription;
    /**
     * The page given to the last bind call that reached the end; isSameArticle compares new pages
     * against it.
     */
    private SelectedPage currentArticle;

    private boolean isSameArticle(SelectedPage article) {
        // Matches by page id only and returns false if either side is null, so a null page always
        // counts as a change in bind.
        return currentArticle != null && article != null && currentArticle.getPageId() == article.getPageId();
    }

    public void applyToolbarTint(BaseActivity activity, SelectedPage article) {
        int tintColor = pickTextColor(article, activity);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Tinting is posted to the toolbar's queue, so it runs later on the UI thread rather
            // than inside this call.
            toolbar.post(() -> tintToolbar(toolbar, tintColor));
        }
    }

    // Sets a solid color background on the support action bar.
    public ColorDrawable createToolbarBackground(AppCompatActivity activity, int color) {
        ColorDrawable drawable = new ColorDrawable(color);
        ActionBar toolbar = activity.getSupportActionBar();
        if (toolbar != null) {
            // With no support action bar the drawable is still returned, but nothing shows it.
            toolbar.setBackgroundDrawable(drawable);
        }
        return drawable;
    }

    public void applyColor(AppCompatActivity activity, int color) {
        createToolbarBackground(activity, color);
        updateStatusBarColor(activity, color);
    }

    public void expandAppBar(BaseActivity activity) {
        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar);
        appBarLayout.setExpanded(true, true);
    }

    public void expandToolbar(BaseActivity activity) {
        expandAppBar(activity);
    }

    public void setToolbarColor(AppCompatActivity activity, int color) {
        createToolbarBackground(activity, color);
    }

    public void updateMenu(BaseActivity activity, SelectedPage page) {
        applyToolbarTint(activity, page);
    }

    public void updateToolbar(BaseActivity activity, TextView categoryTextView, ImageView logoImageView,
                              TextView titleTextView, SelectedPage page, boolean resetBackground, boolean showLogo) {
        bind(activity, categoryTextView, logoImageView, titleTextView, page, resetBackground, showLogo);
    }

    public void collapseAppBar(BaseActivity activity) {
        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar);
        appBarLayout.setExpanded(false, true);
    }

    // Shows the logo action bar for the front page.
    // Returns true if the header was applied.
    private boolean applyArticleActionBar(
            BaseActivity activity, SelectedPage article, View title, View subtitle) {

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) {
            return false;
        }

        // Front page or not
        if (article == null || !article.isFrontPage()) {
            // A page that is not the front page turns the logo display off here and leaves the
            // title views to the caller.
            actionBar.setDisplayUseLogoEnabled(false);
            return false;
        }

        hide(title);
        hide(subtitle);
        actionBar.setLogo(R.drawable.ic_action_logo_lanvivia);
        actionBar.setDisplayUseLogoEnabled(true);
        return true;
    }

    private void applyTheme(BaseActivity activity, SelectedPage article) {
        applyToolbarTint(activity, article);

        // Apply static backgrounds
        int color = article == null ?
                ContextCompat.getColor(activity, R.color.colorPrimary) :
                article.getPageColor();

        // Animate background color (if needed)
        if (toolbarBackground == null || lastColor == 0 || lastColor == color) {
            toolbarBackground = createToolbarBackground(activity, color);
        } else {
            colorAnimator.animateColor(toolbarBackground, lastColor, color);
        }

        lastColor = color;
        updateStatusBarColor(activity, color);
    }

    public void bind(BaseActivity activity,
                     TextView categoryTextView,
                     ImageView logoImageView,
                     TextView titleTextView,
                     SelectedPage page,
                     boolean resetBackground,
                     boolean showLogo) {

        // Restyles when asked to or when the page id changed; otherwise only currentArticle is
        // stored and the app bar expanded.
        if (resetBackground || !isSameArticle(page)) {
            cancelPendingLoad();
            if (page == null) {
                // This early return leaves currentArticle unchanged and skips expanding the app
                // bar.
                return;
            }

            boolean hasFrontpageFixedActionbar =
                    applyArticleActionBar(
                            activity,
                            page,
                            categoryTextView,
                            titleTextView);

            // Apply header theme
            applyTheme(activity, page);

            if (hasFrontpageFixedActionbar) {
                // The front page's fixed action bar shows no category title
                hide(categoryTextView);
            } else {
                // A top-level page with a title background image shows that image as its logo; the
                // null page argument means no title is shown beside it.
                if (showLogo && isTopLevelPageWithImage(page)) {
                    loadLogo(
                            activity,
                            activity.getSupportActionBar(),
                            categoryTextView,
                            logoImageView,
                            titleTextView,
                            page.getTitleBackgroundImage(),
                            null);
                } else {
                    applyHeader(
                            activity,
                            activity.getSupportActionBar(),
                            categoryTextView,
                            titleTextView,
                            logoImageView,
                            page);
                }
            }
        }

        currentArticle = page;

        // Reveal the app bar
        expandAppBar(activity);
    }

    private boolean isTopLevelPageWithImage(SelectedPage article) {
        Page page = article.getPage();

        if (page == null){
            return false;
        }

        // Tag pages are not treated as top-level pages.
        boolean isTagPage = page.getUrl().contains("/tags/");

        // Top-level means no parent id; example: a page with no parent and an image, whose URL
        // contains /tags/, still gets the text header.
        return page.getParentId() == null && page.getTitleBackgroundImage() != null && !isTagPage;
    }

    private void applyHeader(Context context,
                             ActionBar actionBar,
                             TextView categoryTextView,
                             TextView titleTextView,
                             ImageView logoImageView,
                             SelectedPage page) {

        if (page == null) {
            return;
        }

        // The parent picks the header: with none, the page's own title shows in upper case; a
        // top-level parent with an image supplies its logo beside the page title; any other parent
        // shows as the category with the page title below.
        SelectedPage parent = page.getPage() == null ? null : SelectedPage.ofNullable(pageResolver.getParentPage(page.getPage()));

        // A null title view also falls back to showing only the page's own upper-case title.
        if (parent == null || titleTextView == null) {
            hide(logoImageView);
            applyTitle(categoryTextView, page);
            hide(titleTextView);
        } else if (isTopLevelPageWithImage(parent) && logoImageView != null) {
            loadLogo(context, actionBar, categoryTextView, logoImageView, titleTextView, parent.getTitleBackgroundImage(), page);
        } else {
            hide(logoImageView);
            applyTitle(categoryTextView, parent);

            titleTextView.setText(page.getTitle());
            titleTextView.setTextColor(pickTextColor(page, titleTextView.getContext()));
            show(titleTextView);
        }
    }

    private void applyTitle(TextView titleTextView, SelectedPage article) {
        show(titleTextView);
        titleTextView.setTypeface(typefaceProvider.getBoldTypeface());
        titleTextView.setText(article.getTitle().toUpperCase(Locale.getDefault()));
        titleTextView.setTextColor(pickTextColor(article, titleTextView.getContext()));
    }

    private int pickTextColor(SelectedPage article, Context context) {
        // Dark text only when the page exists and has a dark title; a null article or a missing
        // page gives white.
        boolean darkText = article != null && article.getHasPage() && article.hasDarkTitle();
        return ContextCompat.getColor(context, darkText ? R.color.black : R.color.white);
    }

    private void loadLogo(Context context,
            final ActionBar actionBar,
            final TextView categoryTextView,
            final ImageView logoImageView,
            final TextView titleTextView,
            final String url,
            final SelectedPage page) {

        hide(categoryTextView);
        hide(titleTextView);

        // A cache hit shows the logo at once, following the same layout rules as applyLogo.
        if (bitmapCache.containsKey(url)) {
            if (logoImageView != null) {
                logoImageView.setImageDrawable(bitmapCache.get(url));

                if (page != null) {
                    titleTextView.setText(page.getTitle());
                    titleTextView.setTextColor(pickTextColor(page, titleTextView.getContext()));

                    showLogoAndTitle(logoImageView, titleTextView);
                    resetActionBar(actionBar);
                } else {
                    // for top level pages we show only logo
                    show(logoImageView);
                }
            } else {
                // Without an image view the logo goes into the action bar itself.
                showActionBarLogo(actionBar, bitmapCache.get(url));
            }
        } else {

            // Only the latest subscription is kept, and cancelPendingLoad cancels that one. Errors
            // are printed and fall back to the text header, as for a missing image.
            subscription = imageRepository.observeFetchImage(url)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(image -> applyLogo(context, url, logoImageView, page, titleTextView, actionBar, categoryTextView, image),
                            throwable -> {
                                throwable.printStackTrace();
                                // The null image view keeps applyHeader off its logo branch, so a
                                // failed fetch is not started again from here.
                                applyHeader(context, actionBar, categoryTextView, titleTextView, null, page);
                            });
        }
    }

    private void applyLogo(Context context, final String imageUrl,
                           final ImageView logoImageView,
                           final SelectedPage page,
                           final TextView titleTextView,
                           final ActionBar actionBar,
                           final TextView categoryTextView,
                           ImageLoader.CachedImage image) {

        // A null image, or bytes that BitmapFactory cannot decode, leaves bitmap null and takes
        // the text header path below.
        Bitmap bitmap = decodeBitmap(image);

        if (bitmap != null) {
            // Scale logo to maximum allowed height.
            Resources resources = context.getResources();
            int maxHeight = resources.getDimensionPixelSize(R.dimen.appbar_logo_maximum_height);
            Bitmap createdBitmap = bitmap;
            if (bitmap.getHeight() > maxHeight) {
                // Keeps the aspect ratio: a 400x200 image with maxHeight 100 becomes 200x100;
                // integer division rounds the width down, and shorter images keep their size.
                int targetWidth = bitmap.getWidth() * maxHeight / bitmap.getHeight();
                createdBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, maxHeight, false);
            }

            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), createdBitmap);
            // The scaled drawable is what gets cached, so a cache hit needs no decoding or
            // scaling.
            bitmapCache.put(imageUrl, bitmapDrawable);

            if (logoImageView != null) {
                logoImageView.setImageDrawable(bitmapDrawable);

                if (page != null) {
                    titleTextView.setText(page.getTitle());
                    titleTextView.setTextColor(pickTextColor(page, titleTextView.getContext()));

                    showLogoAndTitle(logoImageView, titleTextView);
                    resetActionBar(actionBar);
                } else {
                    // for top level pages we show only logo
                    show(logoImageView);
                }
            } else {
                showActionBarLogo(actionBar, bitmapDrawable);
            }
        } else {
            // Passing a null image view makes applyHeader show text rather than try this logo
            // again.
            applyHeader(context, actionBar, categoryTextView, titleTextView, null, page);
        }
    }

    private void cancelPendingLoad() {

        // Safe to call with no fetch yet or one already finished.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private Bitmap decodeBitmap(ImageLoader.CachedImage image) {
        return image == null ?
                null :
                BitmapFactory.decodeByteArray(image.bytes, 0, image.bytes.length);
    }

    private void resetActionBar(ActionBar actionBar) {
        actionBar.setLogo(null);
        actionBar.setDisplayUseLogoEnabled(false);
    }

    private void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showActionBarLogo(ActionBar actionBar, BitmapDrawable
            bitmapDrawable) {

        actionBar.setLogo(bitmapDrawable);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    private void showLogoAndTitle(ImageView
            logoImageView, TextView titleTextView) {

        show(logoImageView);
        show(titleTextView);
    }

    private void tintToolbar(Toolbar toolbar, int tintColor) {
        tintDrawable(toolbar.getOverflowIcon(), tintColor);
        tintDrawable(toolbar.getNavigationIcon(), tintColor);

        // mutate gives each menu icon its own drawable state, so the tint does not spread to other
        // users of the same icon.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.getIcon() != null) {
                item.setIcon(item.getIcon().mutate());
            }
            tintDrawable(item.getIcon(), tintColor);
        }
    }

    private void tintDrawable(Drawable drawable, int tintColor) {

        if (drawable != null) {
            // Clear in case this is a reused icon which was tinted previously.
            drawable.clearColorFilter();
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void updateStatusBarColor(Activity activity, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: a color with HSV value 1.0 gets 0.8, keeping its hue and saturation.
        hsv[2] *= 0.8f; // Make slightly darker
        int statusBarColor = Color.HSVToColor(hsv);
        setStatusBarColor(activity, statusBarColor);
    }

    public void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw system bar backgrounds and not use a translucent status bar for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }
}
