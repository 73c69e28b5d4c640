/*
 * Draws the drawable through a single Matrix. fitImage sets the matrix to centre-fit the image,
 * pinch, double-tap and scroll gestures post scales and translations onto it, and applyMatrix then
 * shifts the image so it covers the view or stays centred. scale holds the zoom relative to the
 * fitted size, kept from 1 to MAX_SCALE, and reaching 1 goes through reset, which refits and tells
 * the listener. onTouchEvent passes every event to both detectors and, while zoomed, stops the
 * parent from intercepting.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the gallery that zooms with a pinch or a double tap and pans while zoomed. The
 * image is fitted to the view at scale 1. The zoom listener hears when the image leaves or
 * returns to scale 1.
 */
public class TouchImageView extends AppCompatImageView {

    public interface ZoomListener {
        void onZoomChanged(boolean zoomed);
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ZoomListener zoomListener;
    /**
     * This is the zoom relative to the fitted image, where 1 means unzoomed, and it alone decides
     * whether the view counts as zoomed.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: a zoomed image returns to fit, and a fitted one
                // zooms 2.5 times around the tapped point.
                if (scale > 1f) {
                    reset();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the previous position minus the new one, so they are
                    // negated to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /** Back to the fitted image at scale 1. */
    public void reset() {
        boolean wasZoomed = scale > 1f;
        scale = 1f;
        fitImage();
        if (wasZoomed && zoomListener != null) {
            zoomListener.onZoomChanged(false);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refits directly instead of going through reset, so the zoom listener isn't called here.
        scale = 1f;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change drops the zoom, because the fitted matrix depends on the view's width
        // and height.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the parent (pager, swipe-back layout) must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        // Consumes every event so that both detectors keep receiving the whole gesture.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        boolean wasZoomed = scale > 1f;
        // From scale 2, a factor of 3 gives 6, which is held at 4; a factor of 0.4 gives 0.8,
        // which is held at 1 and handled as a reset.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == 1f) {
            reset();
            return;
        }
        // The matrix already holds the earlier zoom, so it is scaled by the ratio; going from 2 to
        // 4 scales by 2 around the focus point.
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        applyMatrix();
        if (!wasZoomed && zoomListener != null) {
            zoomListener.onZoomChanged(true);
        }
    }

    /** Keeps the zoomed image over the view: no empty border while it is larger than the view. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the drawable's own bounds through the matrix to find where the image now lies,
            // in view pixels.
            zoomMatrix.mapRect(bounds);
            zoomMatrix.postTranslate(clampShift(bounds.left, bounds.right, getWidth()),
                    clampShift(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(zoomMatrix);
    }

    private static float clampShift(float start, float end, int viewSize) {
        // An image no larger than the view is centred; an 800 px image starting at 50 in a 1000 px
        // view is shifted by (1000 - 800) / 2 - 50 = 50.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        // For a larger image, a gap at the start is closed by moving the start to 0, and a gap at
        // the end by moving the end to the view size; spanning -300 to 900 in 1000 px shifts it by
        // 100.
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        zoomMatrix.reset();
        // Drawables without an intrinsic size, or a view not yet laid out, keep the identity
        // matrix; onSizeChanged refits the image once the view has a size.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            zoomMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(zoomMatrix);
    }
}
