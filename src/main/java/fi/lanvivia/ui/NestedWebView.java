/*
 * WebView that takes part in nested scrolling as a child, so an enclosing scrolling parent (for
 * example a collapsing toolbar) can consume vertical drag before and after the page scrolls. Each
 * NestedScrollingChild method delegates to a NestedScrollingChildHelper, which keeps the parent
 * found by startNestedScroll. onTouchEvent starts the nested scroll on down, on each move offers
 * the delta to the parent before and after the WebView handles it, and stops on up or cancel.
 * Because the parent can move this view on screen, the touch position is corrected by the
 * accumulated window offset so the WebView sees a steady coordinate.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Reused output arrays for the helper: how far the view moved in its window, and how much
     * scroll the parent consumed; index 1 is the vertical value.
     */
    private final int[] windowOffset = new int[2];
    private final int[] consumedOffset = new int[2];

    private NestedScrollingChildHelper nestedScrollHelper;
    private int lastTouchY;
    /**
     * Total vertical distance this view has been moved by the parent during the current gesture;
     * added to every event so coordinates stay in the view's original frame.
     */
    private int nestedScrollOffset;

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy so the offsets applied below do not alter the caller's event; the copy
        // is recycled before returning.
        event = MotionEvent.obtain(event);

        final int action = event.getActionMasked();
        boolean result = false;

        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no accumulated offset.
            nestedScrollOffset = 0;
        }

        // Read before the offset is applied, so lastTouchY and dy stay in raw, uncorrected
        // coordinates.
        int y = (int) event.getY();

        event.offsetLocation(0, nestedScrollOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                result = super.onTouchEvent(event);
                lastTouchY = y;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up; for example lastTouchY 500 and y 480 give dy
                // 20 pixels of downward content scroll.
                int dy = lastTouchY - y;

                if (dispatchNestedPreScroll(0, dy, consumedOffset, windowOffset)) {
                    // If the parent pre-consumed 15 of those 20 pixels, 5 remain; the view's move
                    // in its window is subtracted from the touch so it does not count as finger
                    // motion.
                    dy -= consumedOffset[1];
                    lastTouchY = y - windowOffset[1];
                    event.offsetLocation(0, -windowOffset[1]);
                    nestedScrollOffset += windowOffset[1];
                }

                result = super.onTouchEvent(event);

                // The parent is told what it consumed before and is offered the remaining dy as
                // unconsumed scroll.
                if (dispatchNestedScroll(0, consumedOffset[1], 0, dy, windowOffset)) {
                    event.offsetLocation(0, windowOffset[1]);
                    nestedScrollOffset += windowOffset[1];
                    lastTouchY -= windowOffset[1];
                }

                break;
            }
            // Ending the gesture releases the nested scrolling parent.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }

        // Actions other than down, move, up and cancel are not passed to the WebView and return
        // false.
        event.recycle();
        return result;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
