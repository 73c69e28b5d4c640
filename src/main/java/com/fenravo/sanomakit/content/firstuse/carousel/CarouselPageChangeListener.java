/*
 * Page-change listener for the first-use carousel: every page selection cancels the fragment's
 * pending auto-scroll step, and selecting the last page sets userScrolled, after which
 * startAutoScroll refuses to post.
 */
package com.fenravo.sanomakit.content.firstuse.carousel;

import androidx.viewpager.widget.ViewPager;

public class CarouselPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final FirstUseContentFragment fragment;

    public CarouselPageChangeListener(FirstUseContentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        // Page changes are ignored once onDestroyView has cleared the handler.
        if (fragment.handler != null) {
            fragment.handler.removeCallbacks(fragment.autoScrollRunnable);
            // stop auto scrolling once the last page has been reached
            if (!fragment.userScrolled) {
                if (position == fragment.viewPager.getAdapter().getCount() - 1) {
                    fragment.userScrolled = true;
                }
            }
        }
    }
}
