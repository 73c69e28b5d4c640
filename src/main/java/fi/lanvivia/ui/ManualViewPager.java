/*
 * ViewPager that never intercepts touches from its children; it still gets events that no child
 * consumes, through ViewPager's own onTouchEvent.
 */
package fi.lanvivia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ManualViewPager extends ViewPager {

    public ManualViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
