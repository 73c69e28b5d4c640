/*
 * ViewPager whose page 0 acts as a back gesture: when scrolling settles on the first page, the
 * registered BackSwipeListener is called, so swiping back to page 0 can close the screen.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SwipeBackViewPager extends CustomViewPager {

    private BackSwipeListener backSwipeListener;

    public SwipeBackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDirection = SwipeDirection.ALL;

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state, so the check runs once the swipe animation
                // has finished.
                if (state == 0) {
                    if (getCurrentItem() == 0 && backSwipeListener != null) {
                        backSwipeListener.onBackSwipe();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    public void setBackSwipeListener(BackSwipeListener backSwipeListener) {
        // May be null; page 0 then triggers nothing.
        this.backSwipeListener = backSwipeListener;
    }

    public interface BackSwipeListener {
        void onBackSwipe();
    }
}
