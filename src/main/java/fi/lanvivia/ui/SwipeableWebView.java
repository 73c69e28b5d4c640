/*
 * Reports the web view as horizontally scrollable only while the current touch lies inside one of
 * the rectangles that the page's script returns, so a parent checking canScrollHorizontally leaves
 * that drag to the web content. The rectangles are fetched through JavaScript when the content
 * height changes during drawing. They are also fetched after a scroll goes idle, which
 * ScrollIdleChecker detects by polling every 50 ms after the finger lifts. The touch handler, the
 * draw and scroll callbacks and the checker share the scroll flag, the last scroll time and
 * swipeBounds.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fi.lanvivia.LanviViaApplication;
import fi.lanvivia.utils.DeviceInfo;

import java.lang.ref.WeakReference;

public class SwipeableWebView extends NestedWebView {
    DeviceInfo deviceInfo;
    private boolean horizontalScrollBlocked = false;
    private float density;
    protected boolean scrolled = false;
    private long lastScrollTime = 0L;
    private int lastContentHeight = 0;
    /**
     * The script must return comma-separated numbers, four per element, in the order parseBounds
     * reads them.
     */
    private String boundsScript = "window.mal.getSwipeableElementsPositions()";
    private double[][] swipeBounds;
    private ScrollIdleChecker scrollIdleChecker;

    public SwipeableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    private void parseBounds(String boundsList) {
        // coordinate tuples by their y1,y2,x1,x2 values
        try {
            // evaluateJavascript returns a JSON-encoded value, so quotes are stripped before
            // splitting. For example, "\"10,50,0,300\"" yields one element spanning y 10 to 50 and
            // x 0 to 300.
            String[] fields= boundsList.replaceAll("\"", "").split(",");
            double[][] parsed = new double[fields.length / 4][];
            int idx = 0;

            for (int i = 0; i < fields.length - 1; i += 4) {
                double[] element = {Double.parseDouble(fields[i]), Double.parseDouble(fields[i + 1]),
                        Double.parseDouble(fields[i + 2]), Double.parseDouble(fields[i + 3])};
                parsed[idx++] = element;
            }
            swipeBounds = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInRange(float p, double i1, double i2) {
        // Both limits are exclusive, so a touch exactly on an edge is outside.
        return i1 < p && p < i2;
    }

    private void updateHorizontalBlock(float x, float y) {
        // preset
        horizontalScrollBlocked = false;
        if (swipeBounds == null) {
            // no bounds known yet
            return;
        }

        // get touch coordinates normalised against screen density, do checks
        x /= density;
        // Touch coordinates are divided by density before comparison: at density 2.0, a touch at
        // (400, 100) is tested as (200, 50).
        y /= density;

        for (double[] bounds: swipeBounds) {
            if (isInRange(x, bounds[2], bounds[3]) && isInRange(y, bounds[0], bounds[1])) {
                // in bounds, block horizontal scrolling
                horizontalScrollBlocked = true;
                break;
            }
        }
    }

    /**
     * Direction is ignored, so it reports both ways or neither, depending on the last touch.
     */
    public boolean canScrollHorizontally(int direction) {
        return horizontalScrollBlocked;
    }

    protected void requestSwipeBounds() {
        SwipeableWebView webView = this;
        evaluateJavascript(boundsScript, res -> webView.parseBounds(res));
    }

    private void onScrollSettled() {
        // Clearing the flag stops the next finger lift from starting another idle check.
        scrolled = false;
        requestSwipeBounds();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int currentHeight = getContentHeight();
        // Comparing heights refetches bounds only when the content height changes, not on every
        // frame.
        if (lastContentHeight != currentHeight) {
            // page height changed, get scroll item stats
            requestSwipeBounds();
            lastContentHeight = currentHeight;
        }
    }

    protected void onScrollChanged(int l, int t, int ol, int ot) {
        super.onScrollChanged(l, t, ol, ot);
        // we don't know when scrolling stops - don't call js here
        scrolled = true;
        // ScrollIdleChecker measures idle time from this timestamp.
        lastScrollTime = System.currentTimeMillis();
    }

    public SwipeableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor, injection and device info are unavailable, so setup stops here.
        if (this.isInEditMode()) {
            return;
        }
        // Injection fills deviceInfo, which the density read below needs, so it must come first.
        LanviViaApplication.getComponent(getContext()).inject(this);
        // Enable JavaScript execution
        getSettings().setJavaScriptEnabled(true);
        density = deviceInfo.getDensity();
        scrollIdleChecker = new ScrollIdleChecker(this);
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (scrolled) {
                // The idle check runs only after a scroll, and its first run is 50 ms after the
                // finger lifts.
                postDelayed(scrollIdleChecker, 50);
            }
            // reset
            horizontalScrollBlocked = false;
        } else {
            // check whether the touch is on a swipeable element
            updateHorizontalBlock(e.getX(), e.getY());
        }

        return super.onTouchEvent(e);
    }

    /**
     * Holds the view weakly, so a pending post does not keep the view strongly reachable.
     */
    private static class ScrollIdleChecker implements Runnable {
        private WeakReference<SwipeableWebView> viewRef;

        public ScrollIdleChecker(SwipeableWebView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            SwipeableWebView view = viewRef.get();
            if (view != null) {
                long idleDuration = System.currentTimeMillis() - view.lastScrollTime;
                // More than 100 ms since the last scroll change counts as settled. If the last
                // change was 60 ms ago, the check reschedules; at 120 ms, it refreshes the bounds.
                if (idleDuration > 100) {
                    view.onScrollSettled();
                } else {
                    // still scrolling, reschedule
                    view.postDelayed(this, 50);
                }
            }
        }
    }
}
