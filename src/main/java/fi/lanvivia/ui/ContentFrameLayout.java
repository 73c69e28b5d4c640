/*
 * Frame that answers horizontal scroll queries from the bottom bar's touch state and the
 * activity's current web view. While intercepting, it tells its parent to keep out whenever a move
 * is more vertical than horizontal. initBottomBar must run after the children exist; until then
 * the bottom bar check is skipped.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import fi.lanvivia.R;
import fi.lanvivia.activities.BaseActivity;
import fi.lanvivia.ui.bottombar.ArticleBottomBar;

public class ContentFrameLayout extends FrameLayout {
    private ArticleBottomBar bottomBar;

    private double downX;
    private double downY;

    public ContentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBottomBar() {
        bottomBar = findViewById(R.id.bottomNavigation);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // While the bottom bar has an active touch, this view claims it can scroll in both
        // directions.
        if (bottomBar != null && bottomBar.isTouchActive()) {
            return true;
        }
        // Outside a BaseActivity, or without a current web view, the answer is false.
        if (getContext() instanceof BaseActivity) {
            SwipeableWebView currentWebView = ((BaseActivity) getContext()).getCurrentWebView();
            return currentWebView != null && currentWebView.canScrollHorizontally(direction);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the down point: from (100,100) to (110,130) gives 10
                // and 30, so the parent is told not to intercept; equal deltas let it intercept.
                double deltaX = Math.abs(downX - ev.getX());
                double deltaY = Math.abs(downY - ev.getY());
                // if user intends to scroll vertically then prevent parent touch listeners from interfering
                getParent().requestDisallowInterceptTouchEvent(deltaY > deltaX);
                break;
        }
        // Interception itself is left to FrameLayout; this override only records and signals.
        return super.onInterceptTouchEvent(ev);
    }
}
