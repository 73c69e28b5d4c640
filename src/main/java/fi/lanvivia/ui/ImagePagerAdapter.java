/*
 * Builds one page per Picture for a ViewPager. Each page is inflated from a layout and filled with
 * page number, caption and photographer text. It shows its image in the zoomable TouchImageView
 * or, for SVG sources, in a WebView inserted as the page's first child. A tap toggles the text
 * section and passes the same visibility to the listener, so the host can match its other
 * controls. Zoom changes from either kind of view go to the shared ZoomListener, and destroyItem
 * resets the image view and destroys any WebView before removing the page.
 */
package fi.lanvivia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import fi.lanvivia.R;
import fi.lanvivia.api.ImageLoader;
import fi.lanvivia.model.Picture;
import fi.lanvivia.utils.UiUtils;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Receives the visibility a tap just gave the text section, either View.VISIBLE or
     * View.INVISIBLE.
     */
    public interface ControlsVisibilityListener {
        void setControlsVisibility(int visibility);
    }

    private final Context context;
    private List<Picture> pictures;
    private UiUtils imageLoader;
    private TouchImageView.ZoomListener zoomListener;
    /**
     * Decides which format a source is (SVG, PNG, JPEG) and is also handed to the load call.
     */
    private ImageLoader imageFormatHelper;
    private ControlsVisibilityListener visibilityListener;

    public ImagePagerAdapter(Context context,
                             TouchImageView.ZoomListener zoomListener,
                             List<Picture> pictures,
                             ImageLoader imageFormatHelper,
                             UiUtils imageLoader) {
        this.context = context;
        this.pictures = pictures;
        this.imageLoader = imageLoader;
        this.zoomListener = zoomListener;
        this.imageFormatHelper = imageFormatHelper;
    }

    private void onPageTapped(LinearLayout textViewSection, View v) {
        toggleVisibility(textViewSection);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTapToggle(LinearLayout textViewSection, View view) {
        // For a WebView, taps come from a GestureDetector fed by a touch listener. Only a
        // confirmed single tap toggles, so a double tap used for zooming does not.
        if (view instanceof WebView) {
            final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    toggleVisibility(textViewSection);
                    return super.onSingleTapConfirmed(e);
                }
            });
            view.setOnTouchListener((v, event) -> {
                tapDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // zooms itself.
                return false;
            });
        } else {
            view.setOnClickListener(v -> onPageTapped(textViewSection, v));
        }
    }

    @SuppressLint("DefaultLocale")
    private void bindPageInfo(View rootView, int position) {
        TextView pageNumber = (TextView) rootView.findViewById(R.id.textViewPageNumber);
        // Page numbers are 1-based: position 0 of 5 pictures shows 1/5.
        pageNumber.setText(String.format("%d/%d", position + 1, pictures.size()));
        TextView caption = (TextView) rootView.findViewById(R.id.textViewCaption);
        String captionString = pictures.get(position).getCaption();
        // A null caption shows empty text; only a present caption is set in bold.
        if (captionString == null) {
            caption.setText("");
        }
        else {
            caption.setText(captionString);
            caption.setTypeface(null, Typeface.BOLD);
        }

        TextView photographer = (TextView) rootView.findViewById(R.id.textViewPhotographer);
        String photographerString = pictures.get(position).getPhotographer();
        if (photographerString == null) {
            photographer.setText("");
        }
        else {
            // The name is formatted into the photographer_prefix string resource.
            photographer.setText(context.getString(R.string.photographer_prefix, photographerString));
        }
    }

    private void loadImage(String imageSource, LinearLayout textViewSection,
                           TouchImageView imageView, View loadingProgressBar) {
        setupTapToggle(textViewSection, imageView);
        imageView.setZoomListener(zoomListener);
        // Sources the helper reports as PNG or JPEG are requested in WebP form, so a source s is
        // loaded as s + ".webp"; any other source is loaded as given.
        String imageAddress = (imageFormatHelper.isPng(imageSource) || imageFormatHelper.isJpeg(imageSource)) ?
            imageSource + ".webp" : imageSource;
        // The completion callback swaps the progress bar for the image view.
        imageLoader.loadImageWithTag(imageView, imageAddress, imageFormatHelper, () -> {
            loadingProgressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        });
    }

    private void loadHtmlImage(String imageSource, RelativeLayout container, LinearLayout textViewSection,
                               TouchImageView imageView, View loadingProgressBar) {
        // SVG pages show a WebView built here instead, so the TouchImageView is hidden and gets no
        // zoom listener or tap handling.
        imageView.setVisibility(View.GONE);
        // One-element array so the anonymous client can write to it; it holds the first scale
        // reported, used as the unzoomed baseline.
        float[] previousScale = new float[1];
        WebView webView = new WebView(context);
        webView.setBackgroundColor(context.getResources().getColor(R.color.black));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // A value of 0 means no scale has been seen yet, so the first report becomes the
                // baseline. Later, any scale that differs counts as zoomed: with a baseline of
                // 1.5, a scale of 3.0 reports true and a return to 1.5 reports false.
                if (previousScale[0] == 0) {
                    previousScale[0] = newScale;
                }
                zoomListener.onZoomChanged(previousScale[0] != newScale);
            }
        });
        // Pinch zoom works without on-screen buttons, and the page opens zoomed out to fit its
        // wide viewport.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Inserted at index 0 so destroyItem finds it as the first child; this also draws it
        // beneath the page's other children.
        container.addView(webView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The source is placed into the svg_image_html_template resource with String.format.
        String html = String.format(context.getString(R.string.svg_image_html_template), imageSource);
        webView.loadData(html, "text/html", "UTF-8");
        setupTapToggle(textViewSection, webView);
    }

    @SuppressLint("InflateParams")
    private View createPageView(int position) {
        String imageSource = pictures.get(position).getUrl();
        // Inflated with no parent, because instantiateItem attaches it to the pager container.
        RelativeLayout pageView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_slide_page, null);
        bindPageInfo(pageView, position);
        LinearLayout textViewSection = (LinearLayout) pageView.findViewById(R.id.textViewSection);
        TouchImageView imageView = pageView.findViewById(R.id.touchImageView);
        View loadingProgressBar = pageView.findViewById(R.id.loading_progress_bar);
        if (imageFormatHelper.isSvg(imageSource)) {
            loadHtmlImage(imageSource, pageView, textViewSection, imageView, loadingProgressBar);
        } else {
            loadImage(imageSource, textViewSection, imageView, loadingProgressBar);
        }

        return pageView;
    }

    /**
     * A VISIBLE section becomes INVISIBLE and any other state becomes VISIBLE. visibilityListener
     * must be set through setVisibilityListener before the first tap, because it is called here
     * without a null check.
     */
    private void toggleVisibility(LinearLayout textViewSection) {
        if (textViewSection.getVisibility() == View.VISIBLE) {
            textViewSection.setVisibility(View.INVISIBLE);
            visibilityListener.setControlsVisibility(View.INVISIBLE);
        } else {
            textViewSection.setVisibility(View.VISIBLE);
            visibilityListener.setControlsVisibility(View.VISIBLE);
        }
    }

    public void setVisibilityListener(ControlsVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        RelativeLayout pageView = (RelativeLayout) object;
        TouchImageView imageView = pageView.findViewById(R.id.touchImageView);
        imageView.reset();

        // explicitly destroy the page's WebView when the page is removed
        if (pageView.getChildAt(0) instanceof WebView) {
            ((WebView) pageView.getChildAt(0)).destroy();
        }

        container.removeView(pageView);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = createPageView(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
