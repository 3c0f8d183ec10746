/*
 * Top bar view that inflates the shared action-bar layout into itself, takes its background from
 * the current theme, and exposes the inflated child views through getters. The background is
 * applied in the constructor. The child lookups run in onFinishInflate, which the framework calls
 * when the bar is inflated from XML, so until then the getters return null.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.R;

public class CustomTopBar extends RelativeLayout {

    /**
     * Theme attributes read through obtainStyledAttributes: index 0 is the status-bar background
     * and index 1 the top-bar background.
     */
    public static final int[] attrs = {R.attr.fx_statusBarBackground,
            R.attr.fx_topBarBackground};

    protected boolean skinEnabled = true;
    private TextView titleTextView;
    private LinearLayout topRightLayout;
    private LinearLayout topCenterLayout;
    private ImageView topLeftImage;
    private ImageView actionMoreView;
    private ImageView actionMenuView;
    private View titleBar;
    private View homeAsUpView;

    public CustomTopBar(Context context) {
        this(context, null);
    }

    public CustomTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutResId = R.layout.fx_common_actionbar_title;
        // Inflates with this view as parent, so the layout's children become children of the top
        // bar.
        inflate(context, layoutResId, this);
        applyBackgroundFromStyle(context);
    }

    private void applyBackgroundFromStyle(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        // Reads index 1, fx_topBarBackground, and falls back to a default drawable when the theme
        // does not set it; index 0 is not read here.
        int backgroundId = typedArray.getResourceId(1, R.drawable.sv_top_lr_round_title_bar_bg);
        setBackgroundResource(backgroundId);
        // The TypedArray goes back to the framework pool and must not be used after this.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        homeAsUpView = findViewById(R.id.top_home_as_up_layout);
        titleTextView = (TextView) findViewById(R.id.title_text);
        topRightLayout = (LinearLayout) findViewById(R.id.top_right_layout);
        topCenterLayout = (LinearLayout) findViewById(R.id.top_center_layout);
        topLeftImage = (ImageView) findViewById(R.id.top_left_image);
        actionMoreView = (ImageView) findViewById(R.id.fx_common_action_more);
        actionMenuView = (ImageView) findViewById(R.id.fx_common_action_menu);
        titleBar = findViewById(R.id.sv_title_bar);
        // The inner title bar is made transparent so the background set on this view shows
        // through.
        if (titleBar != null) {
            titleBar.setBackgroundResource(R.color.dk_transparent);
        }
    }

    public View getHomeAsUpView() { return homeAsUpView; }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getTopRightLayout() {
        return topRightLayout;
    }
    
    public LinearLayout getTopCenterLayout() {
        return topCenterLayout;
    }
    
    public ImageView getTopLeftImage() {
        return topLeftImage;
    }

    public ImageView getActionMore() {
        return actionMoreView;
    }

    public ImageView getActionMenu() {
        return actionMenuView;
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void setSkinEnable(boolean enable) { skinEnabled = enable; }

}
