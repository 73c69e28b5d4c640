/*
 * Samples the first moves of each gesture and, as soon as one is more horizontal than vertical,
 * disables the layout, cancels refreshing and raises the trigger distance out of reach. Defaults
 * are restored on the next down, and after up or cancel through a posted call.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Extension of SwipeRefreshLayout that disables the refresh gesture when
 * a drag starts out more horizontal than vertical
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startX;
    private float startY;
    /**
     * 64dp in pixels: at density 2.75 this is (int)176.0 = 176.
     */
    private int triggerDistance;
    /**
     * Counts vertical-dominant moves; after two, later moves are no longer compared.
     */
    private int moveCount;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeTriggerDistance(context);
    }

    private void restoreDefaults() {
        setEnabled(true);
        // Undoes the Integer.MAX_VALUE distance set when a horizontal drag is detected.
        setDistanceToTriggerSync(triggerDistance);
        moveCount = 0;
    }

    private void computeTriggerDistance(Context context){
        Resources r = getResources();
        triggerDistance = (int)(64 * r.getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float diffX, diffY;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                restoreDefaults();
                startX = ev.getX();
                startY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Posted, so the reset runs after the current event has been dispatched rather
                // than while it is still being handled.
                this.post(() -> restoreDefaults());
                break;

            case MotionEvent.ACTION_MOVE:
                if (moveCount < 2) {
                    diffX = Math.abs(ev.getX() - startX);
                    diffY = Math.abs(ev.getY() - startY);
                    // The start point moves to each sampled event, so successive moves are
                    // compared with each other, not with the down point.
                    startX = ev.getX();
                    startY = ev.getY();

                    if (diffX > diffY) {
                        this.setEnabled(false);
                        // Stops any refresh indicator that the gesture had already started.
                        this.setRefreshing(false);
                        this.setDistanceToTriggerSync(Integer.MAX_VALUE);
                    } else {
                        moveCount++;
                    }
                }
                // Every move returns false here, so SwipeRefreshLayout's own interception is not
                // consulted for moves.
                return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
