/*
 * Builds a horizontal row of equal-width tappable labels from the pipe-separated segmentTexts
 * attribute and highlights one of them. The layout's own colour shows through its 1px padding as a
 * border. A tap passes the label's index to setSelectIndex, which recolours every child, and then
 * reports that index to the listener. The first label is selected at construction.
 */
package com.tortelin.extremely.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.util.Utility;

/**
 * 横向分段选择控件，分段文字来自 app:segmentTexts="A|B|C"
 */
public class SegmentControl extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#2196F3");

    private int mSelectIndex;
    private OnSegmentControlClickListener mListener;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(COLOR_SELECTED); // 露出的 1px 作为边框
        setPadding(1, 1, 1, 1);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String texts = a.getString(R.styleable.SegmentControl_segmentTexts);
        a.recycle();
        // Without the attribute no labels are added and setSelectIndex is never called, leaving an
        // empty bordered strip.
        if (texts == null) {
            return;
        }
        // split takes a regex, so the pipe must be escaped; "A|B|C" gives three labels.
        String[] labels = texts.split("\\|");
        for (int i = 0; i < labels.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(labels[i]);
            tv.setGravity(Gravity.CENTER);
            int pad = Utility.dip2px(context, 8);
            tv.setPadding(pad * 2, 0, pad * 2, 0);
            // The tag stores the label's own index, which the shared click handler reads back.
            tv.setTag(i);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectIndex((Integer) v.getTag());
                    if (mListener != null) {
                        mListener.onSegmentControlClick(mSelectIndex);
                    }
                }
            });
            // A width of 0 with weight 1 gives each label an equal share of the row's width.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectIndex(0);
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
        // Each child is cast to TextView. An index outside the range highlights none of them.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setBackgroundColor(i == index ? COLOR_SELECTED : Color.WHITE);
            tv.setTextColor(i == index ? Color.WHITE : COLOR_SELECTED);
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }
}
