/*
 * Draws one dot for each adapter page and tracks the selected page by making itself the pager's
 * page-change listener. currentPage, which onDraw reads, changes through setCurrentItem and
 * onPageSelected, each followed by invalidate, and every pager callback is then forwarded to the
 * optional listener. setViewPager must be called before setCurrentItem. The page count is read
 * from the adapter at measure time and at draw time.
 */
package net.evneza.instapoker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of its ViewPager, centred in the view: the current page's dot is
 * filled, the others are rings. It follows the pager's page changes and passes them on to the
 * listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator
{
    public ViewPager viewPager;
    /**
     * Optional second listener: the pager's own listener slot is taken by this view, so other code
     * registers here instead.
     */
    public ViewPager.OnPageChangeListener listener;
    public int currentPage;
    public float radius;
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context)
    {
        this(context, null, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // 4 dp. Dots sit 3 radii apart, so each page takes 12 dp of width.
        radius = 4 * density;
        fillPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A ring stroke 1 dp wide.
        ringPaint.setStrokeWidth(density);
    }

    @Override
    public void setViewPager(ViewPager view)
    {
        viewPager = view;
        // Replaces any listener already set on the pager with this view.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition)
    {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item)
    {
        // Needs a pager: if this runs before setViewPager, viewPager is null and this line throws
        // NullPointerException.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        invalidate();
    }

    public int pageCount()
    {
        // 0 with no pager or no adapter, so the view then measures to its padding alone and draws
        // nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Worked example: density 2 gives radius 8, so 5 pages want 5 x 24 = 120 px of width and
        // 24 px of height, plus padding; resolveSize then fits both into the parent's specs.
        int width = (int) (pageCount() * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = pageCount();
        // Dots are 3 radii apart, the row centred on the view.
        float spacing = 3 * radius;
        // With width 120, 5 dots and spacing 24, left is (120 - 96) / 2 = 12, which puts the
        // centres at 12, 36, 60, 84 and 108. Padding is not taken into account here.
        float left = (getWidth() - (count - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * spacing, y, radius, i == currentPage ? fillPaint : ringPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Updated before forwarding, so a redraw for the new page is already requested when the
        // listener hears of it.
        currentPage = position;
        invalidate();
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
