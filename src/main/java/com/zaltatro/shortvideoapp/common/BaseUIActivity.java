/*
 * Wraps an activity's content in a themed layout that can carry a top bar. The first call to any
 * content, top-bar or sliding method runs ensureTopBar once. It reads the theme flags and, when
 * the bar is on, inflates the wrapper (the drag variant when isDragEnabled returns true) and keeps
 * its inner container. setContentView and addContentView then route the caller's views into that
 * container, and the title, back button and side views are set on the bar. When the theme turns
 * the bar off, topBar and contentContainer stay null, views go to the window as usual and the bar
 * setters do nothing.
 */
package com.zaltatro.shortvideoapp.common;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SdkUtils;

/**
 * 
 * @Title: 自带UI的Activity
 * @Package com.zaltatro.shortvideoapp.common
 * <p/>
 */

public abstract class BaseUIActivity extends BaseActivity {

    /**
     * The view handed to the window: the inflated wrapper when the top bar is on, otherwise the
     * caller's own view from the last setContentView.
     */
    View contentView;
    /**
     * The wrapper's inner container (ui_container) that holds the caller's views; null until
     * ensureTopBar runs, and for good when the theme hides the bar.
     */
    ViewGroup contentContainer;
    private CustomTopBar topBar;
    /**
     * Root of the drag layout, set only when isDragEnabled returned true during ensureTopBar.
     */
    DragViewGroup dragRootLayout;
    /**
     * Makes ensureTopBar a one-time step; it turns true even when the theme hides the bar, so the
     * theme is read only once.
     */
    private boolean topBarInitialized;
    /**
     * The order here fixes the TypedArray indices read in ensureTopBar: 0 is fx_topBar and 1 is
     * fx_topBarOverlay. Reordering the entries would silently swap those flags.
     */
    private static final int[] TOP_BAR_ATTRS = {
            R.attr.fx_topBar,
            R.attr.fx_topBarOverlay,
            android.R.attr.windowBackground,
            android.R.attr.windowTranslucentStatus};

    @TargetApi(11)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkUtils.isAtLeastHoneycomb()) {
            // requestWindowFeature throws once content has been added, which is why it runs right
            // after super.onCreate and before any setContentView; a failure only drops the
            // feature.
            try {
                requestWindowFeature(10); // Window.FEATURE_ACTION_MODE_OVERLAY
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays the slide-right animations for the closing transition; finish calls it only when
     * sliding is enabled.
     */
    @Override
    protected void onSlideFinished() {
        overridePendingTransition(R.anim.fx_slide_right_in, R.anim.fx_slide_right_out);
    }

    @Override
    public void finish() {
        // overridePendingTransition applies to the transition that finish starts, so it has to
        // come after super.finish.
        super.finish();
        if (isSlideEnabled()) {
            onSlideFinished();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent, so the layout root's own layout params are dropped and the
        // MATCH_PARENT params from the one-view overload apply instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureTopBar();

        // Once ensureTopBar has inflated the themed wrapper, the caller's view goes inside its
        // container and the wrapper becomes the window content. Clearing the container first makes
        // a repeat call replace the content instead of stacking it. Without a top bar, the
        // caller's view itself becomes the content.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view, params);
        } else {
            contentView = view;
        }
        // The same params go to the window for contentView, so with a top bar both the caller's
        // view and the wrapper get them.
        super.setContentView(contentView, params);
        onContentAttached();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        ensureTopBar();
        // With the themed wrapper already the window content, the view goes into its container;
        // without it, the view is added to the window beside the content.
        if (contentContainer != null) {
            contentContainer.addView(view, params);
        } else {
            super.addContentView(view, params);
        }
        onContentAttached();
    }

    /**
     * Empty hook called after each setContentView and addContentView, once the views are in place.
     */
    protected void onContentAttached() {
    }

    /**
     * Read only by ensureTopBar on its first run to pick the layout; a result that changes later
     * has no effect.
     */
    public boolean isDragEnabled() {
        return false;
    }

    // 首次调用时按主题属性加载带标题栏的外层布局
    private void ensureTopBar() {
        if (!topBarInitialized) {
            TypedArray ta = obtainStyledAttributes(TOP_BAR_ATTRS);
            // Indices 0 and 1 follow TOP_BAR_ATTRS; when the theme leaves them unset the bar is
            // shown and not overlaid.
            boolean isTopBarShow = ta.getBoolean(0, true);
            boolean isTopBarOverlayout = ta.getBoolean(1, false);
            ta.getBoolean(3, false);
            ta.recycle();
            if (isTopBarShow) {
                // Both layouts must provide ui_container and top_bar_layout, since the lines below
                // read both without null checks.
                contentView = (ViewGroup) getLayoutInflater().inflate(isDragEnabled() ?
                                R.layout.fx_base_ui_drag_layout : R.layout.fx_base_ui_layout,
                        null);
                if (isDragEnabled()) {
                    dragRootLayout = (DragViewGroup) contentView.findViewById(R.id.ui_drag_root_layout);
                }
                ViewGroup contaier = (ViewGroup) contentView.findViewById(R.id.ui_container);
                topBar = (CustomTopBar) contentView.findViewById(R.id.top_bar_layout);
                // The home-as-up view acts as the back button through onBackPressed, so subclass
                // overrides of back handling apply.
                topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // Starts the bar with the title known now; later setTitle calls keep it in step.
                topBar.getTitleTextView().setText(getTitle());
                // Without overlay the container is placed below the bar, which needs
                // RelativeLayout params on it; with overlay the bar is drawn over the content.
                if (!isTopBarOverlayout) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contaier.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.top_bar_layout);
                    contaier.setLayoutParams(params);
                }
                ScreenUtils.applyStatusBarPadding(this.topBar, this);
                contentContainer = contaier;
            }
            topBarInitialized = true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void setTitle(CharSequence title) {
        // The bar follows the window title only after ensureTopBar has run; before that,
        // ensureTopBar copies getTitle when it builds the bar.
        super.setTitle(title);
        if (topBar != null) {
            topBar.getTitleTextView().setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (topBar != null) {
            topBar.getTitleTextView().setText(titleId);
        }
    }

    /**
     * colorId is a color resource id. This method does not call ensureTopBar, so it does nothing
     * until content or another bar method has built the bar.
     */
    public void setTopTitleColor(int colorId) {
        if (topBar != null) {
            topBar.getTitleTextView().setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Sets the image as a background resource; like setTopTitleColor it does not build the bar
     * itself.
     */
    public void setTopLeftImage(int resId) {
        if (topBar != null) {
            topBar.getTopLeftImage().setBackgroundResource(resId);
        }
    }

    /**
     * Slides the bar out over 200 ms, overriding the resource's duration; a bar already GONE is
     * left alone so the animation does not replay.
     */
    public void hideTopBar() {
        ensureTopBar();
        if (topBar != null && topBar.getVisibility() != View.GONE) {
            Animation animal = AnimationUtils.loadAnimation(this, R.anim.fx_hide_to_top);
            animal.setDuration(200);
            topBar.setAnimation(animal);
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of hideTopBar: animates in whenever the bar is not VISIBLE, so an INVISIBLE bar
     * animates too.
     */
    public void showTopBar() {
        ensureTopBar();
        if (topBar != null && topBar.getVisibility() != View.VISIBLE) {
            Animation animal;
            animal = AnimationUtils.loadAnimation(this, R.anim.fx_show_from_top);
            animal.setDuration(200);
            topBar.setAnimation(animal);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    public void setTopRightView(View trView) {
        setTopRightViewWithParams(trView, null);
    }

    /**
     * Replaces whatever is in the bar's right area. Without params the view gets wrap-content size
     * centred by LinearLayout gravity. A null view or a missing bar leaves the area unchanged.
     */
    public void setTopRightViewWithParams(View trView, ViewGroup.LayoutParams params) {
        ensureTopBar();
        if (trView != null && topBar != null) {
            if (params == null) {
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.gravity = Gravity.CENTER;
                params = linearLayoutParams;
            }

            topBar.getTopRightLayout().removeAllViews();
            topBar.getTopRightLayout().addView(trView, params);
        }
    }

    public void setTopCenterView(View view) {
        setTopCenterViewWithParams(view, null);
    }

    /**
     * Like the right-side setter, but the default params carry no centre gravity.
     */
    public void setTopCenterViewWithParams(View view, ViewGroup.LayoutParams params) {
        ensureTopBar();
        if (view != null && topBar != null) {
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            topBar.getTopCenterLayout().removeAllViews();
            topBar.getTopCenterLayout().addView(view, params);
        }
    }

    @Override
    public void setTouchMode(int mode) {
        // Each sliding method runs ensureTopBar before the base call, so the wrapper and drag root
        // exist by the time BaseActivity acts.
        ensureTopBar();
        super.setTouchMode(mode);
    }

    @Override
    public void setSlidingEnabled(boolean b) {
        ensureTopBar();
        super.setSlidingEnabled(b);
    }

    @Override
    public void addSlidingIgnoredView(View v) {
        ensureTopBar();
        super.addSlidingIgnoredView(v);
    }

    @Override
    public void removeIgnoredView(View v) {
        ensureTopBar();
        super.removeIgnoredView(v);
    }

    public void setHomeAsUpEnabled(boolean b) {
        ensureTopBar();
        if (topBar != null) {
            // GONE rather than INVISIBLE, so the hidden button frees its space in the bar.
            topBar.getHomeAsUpView().setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getMenuView() {
        // The container holding the caller's views when the wrapper exists, otherwise contentView,
        // which is null before any setContentView.
        return contentContainer != null ? contentContainer : contentView;
    }

    public CustomTopBar getTopBar() {
        // Unlike getTitleBarDelegate, this does not build the bar, so it is null before content is
        // set or when the theme hides the bar.
        return topBar;
    }

    /**
     * The top bar (title, back image, right area), or null when the activity has none.
     */
    public CustomTopBar getTitleBarDelegate() {
        ensureTopBar();
        return topBar;
    }

    public DragViewGroup getDragRootLayout() {
        // Null unless isDragEnabled was true when ensureTopBar ran.
        return dragRootLayout;
    }
}
