package com.zaltatro.fanxing.shortvideo.musicmv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.shortvideoapp.R;

/**
 * A card of a MV list: a cover on top and lines of text under it. The views are made in code.
 */
abstract class MvItemViewBase extends LinearLayout {

    protected final SimpleDraweeView coverIv;

    MvItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        coverIv = new SimpleDraweeView(context);
        // The home tab's new-user guide looks the first card's cover up by this id.
        coverIv.setId(R.id.dk_category_day_mv_cover_photo_layout);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                getResources().getDisplayMetrics());
        addView(coverIv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    protected TextView addLine(float textSizeSp, int color, int maxLines) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        tv.setTextColor(color);
        tv.setMaxLines(maxLines);
        tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        addView(tv, lp);
        return tv;
    }

    public SimpleDraweeView getCoverIv() {
        return coverIv;
    }

    static final int PRIMARY = Color.rgb(0x22, 0x22, 0x22);
    static final int SECONDARY = Color.rgb(0x99, 0x99, 0x99);
}
