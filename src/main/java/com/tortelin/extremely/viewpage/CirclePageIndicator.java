/*
 * Shows the position of a bound ViewPager. It draws one circle per page and fills the current one,
 * or draws centred "current/total" text when indicator_type is 1. The view registers itself as the
 * pager's page-change listener and stores the selected page in mCurrentPage. Each change triggers
 * a redraw, and every callback is forwarded to an optional outer listener. setViewPager must run
 * before setCurrentItem; until then nothing is drawn.
 */
package com.tortelin.extremely.viewpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melsalia.slidepageindicator.R;

/**
 * 页面指示器：每页一个圆点，当前页实心；indicator_type 为 fraction(1) 时显示 "当前/总数"
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final int TYPE_FRACTION = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private final int mType;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is fixed at 3dp; only the spacing and the display type come from XML
        // attributes.
        mRadius = 3 * density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        mSpacing = a.getDimension(R.styleable.CirclePageIndicator_indicator_spacing, 6 * density);
        mType = a.getInt(R.styleable.CirclePageIndicator_indicator_type, 0);
        a.recycle();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(density);
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float cy = getHeight() / 2f;
        if (mType == TYPE_FRACTION) {
            mPaint.setStyle(Paint.Style.FILL);
            // Subtracting half of ascent (negative) plus descent centres the glyphs vertically on
            // cy, instead of putting their baseline there.
            canvas.drawText((mCurrentPage + 1) + "/" + count, getWidth() / 2f, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            return;
        }
        float step = 2 * mRadius + mSpacing;
        // The row is count·step − spacing wide. This centres the row and then moves to the first
        // circle's centre. Example: width 100, radius 3, spacing 6 and 3 pages give step 12 and a
        // row 30 wide, so the first centre is (100 − 36 + 6)/2 + 3 = 38, and the next ones are 50
        // and 62.
        float x = (getWidth() - count * step + mSpacing) / 2f + mRadius;
        for (int i = 0; i < count; i++) {
            // Unselected pages are drawn as outlines, using the 1dp stroke width set in the
            // constructor.
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, cy, mRadius, mPaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // Detaching from the old pager keeps its page changes from overwriting mCurrentPage
            // after the switch.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Moving the pager to a different page also fires onPageSelected here, which sets the same
        // value.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only a redraw is needed, because onDraw reads the page count from the adapter every
        // time.
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
