/*
 * Draws one dot for each page of a support ViewPager and fills the dot of the selected page.
 * setViewPager registers the indicator as the pager's page-change listener; onPageSelected then
 * records the page and redraws, and all three callbacks are passed on to the optional listener.
 * The page count is read from the pager's adapter on each measure and draw, so with no pager or
 * adapter nothing is drawn.
 */
package com.cyvorio.rc.widgets.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one a page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicatorListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 density-independent pixels, e.g. 8 pixels at density 2.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        pagePaint.setColor(0x66ffffff);
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again returns early, so the indicator is never added twice as its
        // listener.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // Starts from the pager's current page; a null pager keeps the old page but draws no
            // dots.
            currentPage = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Set directly as well, so the fill moves even without a pager.
        currentPage = item;
        invalidate();
    }

    /** The colour of the dot of the current page. */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /** The colour of the dots of the other pages. */
    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Dots of diameter 2r with gaps of 2r, e.g. 3 pages take 6r + 4r = 10r plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Centres are 4r apart, with the first placed so the row is centred in the view's width,
        // e.g. width 100, radius 4 and 3 pages give step 16 and centres 34, 50 and 66.
        float step = radius * 4;
        float left = (getWidth() - (count - 1) * step) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are not drawn; the fill moves only when a page is selected.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
