/*
 * Pages a ViewPager between two views already present in the activity's layout. Position 0 maps to
 * the backFakeView view and position 1 to the coordinator view; each is looked up by id rather
 * than inflated or added to the pager.
 */
package fi.lanvivia.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import fi.lanvivia.R;

public class CoordinatorPagerAdapter extends PagerAdapter {

    Activity activity;

    public CoordinatorPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // getCount allows only positions 0 and 1, so the switch covers every page the pager asks
        // for.
        int resId = 0;
        switch (position) {
            case 0:
                resId = R.id.backFakeView;
                break;
            case 1:
                resId = R.id.coordinator;
                break;
        }
        return activity.findViewById(resId);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself, so the key is compared by identity.
        return view == (View) o;
    }

    public int getCount() {
        return 2;
    }
}
