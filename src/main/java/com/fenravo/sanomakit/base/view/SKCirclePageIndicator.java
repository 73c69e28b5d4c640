/*
 * Draws one light circle per page of a ViewPager and a dark circle over the current page, which
 * slides between circles while the pager scrolls unless snapping is on. setViewPager registers the
 * view as the pager's page-change listener and takes its starting page. After that, the pager's
 * callbacks update currentPage and pageOffset and trigger redraws. onMeasure and onDraw use the
 * same spacing of three radii per circle and both read the page count live from the pager's
 * adapter.
 */
package com.fenravo.sanomakit.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenravo.sanomakit.base.BoolResources;
import com.fenravo.sanomakit.base.IntegerResources;

/**
 * Row (or column) of circles, one per page of a {@link ViewPager}, with the current page filled.
 * Centering, snapping and orientation default to the default_circle_indicator_* resources.
 */
public class SKCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final boolean centered;
    private final boolean snap;
    private final int orientation;

    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public SKCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        centered = res.getBoolean(BoolResources.default_circle_indicator_centered);
        snap = res.getBoolean(BoolResources.default_circle_indicator_snap);
        orientation = res.getInteger(IntegerResources.default_circle_indicator_orientation);
        // A 4dp radius in pixels: at density 2 it is 8px, so each circle is 16px wide with 8px
        // gaps.
        radius = 4 * res.getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.DKGRAY);
    }

    /** Follows the pages of the given pager, which must already have its adapter. */
    public void setViewPager(ViewPager pager) {
        // Detaches from any previous pager, so that pager's scrolls no longer move this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // A null pager throws here.
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // The page count may differ from the previous pager's, so the size is measured again as
        // well as redrawn.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Zero without a pager or adapter, which makes onMeasure reserve only padding plus one
        // pixel and onDraw draw nothing.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    private boolean isHorizontal() {
        return orientation == LinearLayout.HORIZONTAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // circles of 2r with r between them along the row, one circle across it
        int along = (int) (count * 2 * radius + Math.max(0, count - 1) * radius) + 1;
        int across = (int) (2 * radius) + 1;
        int width = (isHorizontal() ? along : across) + getPaddingLeft() + getPaddingRight();
        int height = (isHorizontal() ? across : along) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec is exact or its at-most limit
        // is smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = isHorizontal();
        int length = horizontal ? getWidth() : getHeight();
        int startPadding = horizontal ? getPaddingLeft() : getPaddingTop();
        int endPadding = horizontal ? getPaddingRight() : getPaddingBottom();
        float step = 3 * radius;
        // The first circle's centre sits one radius past the start padding.
        float start = startPadding + radius;
        if (centered) {
            // Shifts the row by half the spare room, where count * step - radius is the row's
            // drawn length: 3 pages at radius 8 span 64px, so in a 100px view without padding the
            // first centre moves to 8 + 18 = 26.
            start += (length - startPadding - endPadding - (count * step - radius)) / 2f;
        }
        // Circles sit one radius past the top (or left) padding and are not centred across the
        // view.
        float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + radius;
        for (int i = 0; i < count; i++) {
            drawCircle(canvas, horizontal, start + i * step, across, pagePaint);
        }
        // Without snapping, the fill moves by the scroll fraction: page 1 with offset 0.5 lands
        // halfway between the circles for pages 1 and 2.
        float fill = snap ? currentPage : currentPage + pageOffset;
        // Drawn after the page circles so the dark fill covers the light circle beneath it.
        drawCircle(canvas, horizontal, start + fill * step, across, fillPaint);
    }

    private void drawCircle(Canvas canvas, boolean horizontal, float along, float across, Paint paint) {
        canvas.drawCircle(horizontal ? along : across, horizontal ? across : along, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a scroll with the page at the start of the scroll and an offset
        // from 0 up to but not including 1.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Without snapping, a selection made mid-scroll is left to onPageScrolled so the fill does
        // not jump ahead of the scroll.
        if (snap || pageOffset == 0) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
