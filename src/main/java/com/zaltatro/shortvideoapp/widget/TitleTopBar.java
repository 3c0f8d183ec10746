/*
 * A title bar that inflates its own layout holding a title and back, filter and more icons, and
 * exposes click setters and getters for them. Only the XML constructors exist. The children are
 * looked up in onFinishInflate, so the setters and getters need that call to have run; before it,
 * the fields are null.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

public class TitleTopBar extends RelativeLayout {

    private TextView titleText;
    private ImageView backIcon;
    private ImageView filterIcon;
    private ImageView moreIcon;

    public TitleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        inflate(context, R.layout.sv_widget_title_top_bar, this);
        // Being clickable makes the bar consume taps on its empty area, so those taps do not reach
        // views behind it.
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The IDs are looked up on this view, so each must exist in the inflated layout or in
        // children added by the XML that uses this bar; a missing ID leaves its field null.
        titleText = findViewById(R.id.fx_common_title_text);
        backIcon = findViewById(R.id.fx_common_title_back);
        moreIcon = findViewById(R.id.fx_common_title_more);
        filterIcon = findViewById(R.id.fx_common_title_filter_image);
    }

    /**
     * 设置 标题 监听
     */
    public void setTitleClickListener(OnClickListener titleClick) {
        titleText.setOnClickListener(titleClick);
    }

    /**
     * 设置 返回 监听
     */
    public void setBackClickListener(OnClickListener backClick) {
        backIcon.setOnClickListener(backClick);
    }

    /**
     * 设置 筛选 监听
     */
    public void setFilterClickListener(OnClickListener filterClick) {
        filterIcon.setOnClickListener(filterClick);
    }

    /**
     * 设置 更多 监听
     */
    public void setMoreClickListener(OnClickListener moreClick) {
        moreIcon.setOnClickListener(moreClick);
    }

    public TextView getTitleTv() {
        return titleText;
    }

    public ImageView getBackIv() {
        return backIcon;
    }

    public ImageView getMoreIv() {
        return moreIcon;
    }

    public ImageView getFilter() {
        return filterIcon;
    }
}
