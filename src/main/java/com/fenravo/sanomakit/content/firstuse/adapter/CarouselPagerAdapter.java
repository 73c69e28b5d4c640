/*
 * Supplies one CarouselPageFragment per carousel page model to a ViewPager host, with the page
 * count taken directly from the list passed in.
 */
package com.fenravo.sanomakit.content.firstuse.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenravo.sanomakit.content.firstuse.carousel.CarouselPageFragment;
import com.fenravo.sanomakit.content.firstuse.model.SKCarouselPage;

import java.util.List;

/**
 * Adapter for carousel pages.
 */
public class CarouselPagerAdapter extends FragmentStatePagerAdapter {

    public List<SKCarouselPage> pages;

    public CarouselPagerAdapter(FragmentManager fm, List<SKCarouselPage> pages) {
        super(fm);

        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        SKCarouselPage page = null;
        // Positions at or past the end of the list yield no fragment instead of an exception.
        if (pages != null && !pages.isEmpty() && pages.size() > position) {
            page = pages.get(position);
        }

        return page != null ? CarouselPageFragment.newInstance(page) : null;
    }

}
