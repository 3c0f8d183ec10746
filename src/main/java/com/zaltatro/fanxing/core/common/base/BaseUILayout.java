/*
 * Root layout that, under a translucent status bar, inserts a colored placeholder view as tall as
 * the top inset and moves the top bar below it. Callers set the flags through
 * setWindowTranslucentStatus and setFitsSystemWindows, plus an optional color. The work happens
 * when the system delivers insets after inflation has finished.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.R;

public class BaseUILayout extends RelativeLayout {

    private FrameLayout contentContainer;
    private CustomTopBar topBar;

    private boolean fitSystemWindowsEnabled;
    private boolean windowTranslucentStatus;
    /**
     * Set in onFinishInflate. Before that the child lookups have not run and insets take the
     * default path.
     */
    private boolean inflated;
    private int statusBarColor;

    public BaseUILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        contentContainer = (FrameLayout) findViewById(R.id.ui_container);
        topBar = (CustomTopBar) findViewById(R.id.top_bar_layout);
    }

    public void setWindowTranslucentStatus(boolean windowTranslucentStatus) {
        this.windowTranslucentStatus = windowTranslucentStatus;
    }

    public void setStatusBarColor(int resId) {
        // Takes a color resource id and stores the resolved color; 0 means none was set, and black
        // is used.
        this.statusBarColor = getResources().getColor(resId);
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
        this.fitSystemWindowsEnabled = fitSystemWindows;
    }

    /**
     * 沉浸式状态栏时在顶部插入状态栏占位 View，并忽略顶部 inset
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // All four conditions are required; otherwise inset handling is left entirely to the
        // superclass.
        if (inflated && insets != null && fitSystemWindowsEnabled && windowTranslucentStatus) {

            View statusView = findViewById(R.id.fx_status_bar);
            // The placeholder is added once and found again by its id on later inset passes. It is
            // removed when the top inset drops to zero or below.
            if (statusView == null) {
                if (insets.top > 0) {
                    View view = new View(getContext());
                    view.setId(R.id.fx_status_bar);
                    int color = Color.BLACK;
                    if (statusBarColor != 0) {
                        color = statusBarColor;
                    }
                    view.setBackgroundColor(color);

                    LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT, insets.top);
                    layoutParams.addRule(ALIGN_PARENT_TOP);
                    addView(view, layoutParams);

                    // A BELOW rule on the placeholder makes the top bar start under the status-bar
                    // area instead of overlapping it.
                    layoutParams = (LayoutParams) topBar.getLayoutParams();
                    layoutParams.addRule(BELOW, R.id.fx_status_bar);
                    topBar.setLayoutParams(layoutParams);
                }
            } else if (insets.top <= 0) {
                removeView(statusView);
            }
            // The top inset is zeroed before passing the insets on, since the placeholder already
            // fills that space. For example, insets (0,72,0,0) become (0,0,0,0) beside a 72 px
            // placeholder. Returning true marks them consumed.
            insets = new Rect(insets.left, 0, insets.right, insets.bottom);
            super.fitSystemWindows(insets);
            return true;
        }
        return super.fitSystemWindows(insets);
    }

}
