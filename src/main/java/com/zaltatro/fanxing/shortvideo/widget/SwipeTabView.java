package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs (titles from string resources) with an indicator line under the selected one
 * that follows the pager (updateIndicator with the page offset).
 */
public class SwipeTabView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabSelectedListener listener;
    private int currentItem;
    private int indicatorPosition;
    private float indicatorOffset;
    private int titleColorRes;

    public SwipeTabView(Context context) {
        this(context, null);
    }

    public SwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFFFF3B5C);
    }

    public void setTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * The titles' colour: a colour state list (or colour) resource; the selected tab's text is
     * selected.
     */
    public void setTitleColor(int colorRes) {
        titleColorRes = colorRes;
        for (int i = 0; i < getChildCount(); i++) {
            applyColor((TextView) getChildAt(i));
        }
    }

    private void applyColor(TextView tab) {
        if (titleColorRes != 0) {
            try {
                ColorStateList colors = getResources().getColorStateList(titleColorRes);
                tab.setTextColor(colors);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One tab per string resource.
     */
    public void setTabArrays(int... titleRes) {
        removeAllViews();
        for (int i = 0; i < titleRes.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titleRes[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            applyColor(tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentItem(Math.min(currentItem, Math.max(0, titleRes.length - 1)));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        updateIndicator(position, 0, 0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the indicator to the page position plus the offset (0..1) towards the next page.
     */
    public void updateIndicator(int position, float positionOffset, int positionOffsetPixels) {
        indicatorPosition = position;
        indicatorOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        float lineWidth = tabWidth / 3f;
        float height = 2 * getResources().getDisplayMetrics().density;
        float left = tabWidth * (indicatorPosition + indicatorOffset) + (tabWidth - lineWidth) / 2f;
        canvas.drawRect(left, getHeight() - height, left + lineWidth, getHeight(), indicatorPaint);
    }
}
