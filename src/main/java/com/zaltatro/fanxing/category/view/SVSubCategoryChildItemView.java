package com.zaltatro.fanxing.category.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One sub-category cell: its logo above its name.
 */
public class SVSubCategoryChildItemView extends LinearLayout {

    private SimpleDraweeView logoIv;
    private TextView titleTv;

    public SVSubCategoryChildItemView(Context context) {
        this(context, null);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        logoIv = new SimpleDraweeView(context);
        addView(logoIv, new LayoutParams(size, size));
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setSingleLine(true);
        titleTv.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = size / 6;
        addView(titleTv, lp);
    }

    public SimpleDraweeView getLogoIv() {
        return logoIv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }
}
