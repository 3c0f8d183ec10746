package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;

/**
 * 自带标题栏 UI 的 Activity（fanxing 模块的入口）。
 * The title bar, the content wrapper and sliding come from
 * {@link com.zaltatro.shortvideoapp.common.BaseUIActivity}; this class adds the short helpers the
 * fanxing screens call (title bar switches, click binding, host accessors).
 */
public abstract class BaseUIActivity extends com.zaltatro.shortvideoapp.common.BaseUIActivity {

    private boolean pageActive = true;

    // ---------------------------------------------------------------- host accessors

    public Activity getActivity() {
        return this;
    }

    public Activity getActivity2() {
        return this;
    }

    public Activity getHostActivity() {
        return this;
    }

    public Activity getHost() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    /** The activity is finishing or destroyed. */
    public boolean isActivityFinished() {
        if (isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
    }

    public boolean isHostDestroyed() {
        return isActivityFinished();
    }

    /** Root view of the content the screen set (inside the title bar wrapper). */
    public View getRootView() {
        View menu = getMenuView();
        if (menu != null) {
            return menu;
        }
        return getWindow().getDecorView();
    }

    public View getContentView() {
        return getRootView();
    }

    public DragViewGroup getDragViewGroup() {
        return getDragRootLayout();
    }

    public DragViewGroup findDragView() {
        return getDragRootLayout();
    }

    /** Time this screen has been in front, see BaseActivity#takeDuration. */
    public long getActiveDuration(boolean reset) {
        return takeDuration(reset);
    }

    public boolean isPageActive() {
        return pageActive;
    }

    public void setPageActive(boolean active) {
        this.pageActive = active;
    }

    /** The screen can no longer show results (finishing or destroyed). */
    public boolean isActivityInvalid() {
        return isActivityFinished();
    }

    public boolean isPageInvalid() {
        return isActivityFinished();
    }

    /** Whether the screen closes with a swipe to the right (default yes). */
    protected boolean supportsSwipeBack() {
        return true;
    }

    /** Screens that must not close with a swipe return false (as supportsSwipeBack). */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean isSlideEnabled() {
        return supportsSwipeBack() && isSwipeBackEnabled();
    }

    /** The enter animation of the screen, run when it is created. */
    protected void applyEnterAnimation() {
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEnterAnimation();
    }

    /** Called at the start of finish(). */
    protected void onBeforeFinish() {
    }

    /**
     * The exit animation of the screen, run right after finish() (after the default slide), so a
     * screen that overrides it replaces the slide.
     */
    protected void applyCloseAnimation() {
    }

    @Override
    public void finish() {
        onBeforeFinish();
        super.finish();
        applyCloseAnimation();
    }

    /** Keys the screen handles itself; true when handled. */
    protected boolean handleKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDownIntercept(keyCode, event);
    }

    @Override
    protected boolean onKeyDownIntercept(int keyCode, android.view.KeyEvent event) {
        return handleKeyDown(keyCode, event);
    }

    /** The user's info changed (UserInfoEvent type: 1 full, 2 login info, 3 extended info). */
    public void onUserStateChanged(int event) {
    }

    @Override
    public void onUserEvent(int event) {
        super.onUserEvent(event);
        onUserStateChanged(event);
    }

    /** Shows a failure message (a generic one when the message is empty). */
    public void showErrorToast(String message) {
        showToast(android.text.TextUtils.isEmpty(message) ? "操作失败，请稍后重试" : message);
    }

    // ---------------------------------------------------------------- title bar

    public CustomTopBar getTitleBar() {
        return getTopBar();
    }

    /** Shows or hides the title bar at once (no animation). */
    public void setTitleBarVisible(boolean visible) {
        setContentWrapperReady();
        CustomTopBar bar = getTopBar();
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void enableTitleBar(boolean enable) {
        setTitleBarVisible(enable);
    }

    public void setTitleBarEnabled(boolean enable) {
        setTitleBarVisible(enable);
    }

    public void setTopBarVisible(boolean visible) {
        setTitleBarVisible(visible);
    }

    public void showTitleBar() {
        showTopBar();
    }

    public void hideTitleBar() {
        hideTopBar();
    }

    public void setBackButtonVisible(boolean visible) {
        setHomeAsUpEnabled(visible);
    }

    public void setBackButtonEnabled(boolean enabled) {
        setHomeAsUpEnabled(enabled);
    }

    public void enableBack(boolean enabled) {
        setHomeAsUpEnabled(enabled);
    }

    public void setTopLeftIcon(int resId) {
        setTopLeftImage(resId);
    }

    public void setTitleLeftIcon(int resId) {
        setTopLeftImage(resId);
    }

    /** Adds a view at the right of the title bar, after the ones already there. */
    public void addTopRightView(View view, ViewGroup.LayoutParams params) {
        setContentWrapperReady();
        CustomTopBar bar = getTopBar();
        if (bar == null || view == null) {
            return;
        }
        LinearLayout right = bar.getTopRightLayout();
        if (params == null) {
            right.addView(view);
        } else {
            right.addView(view, params);
        }
    }

    public void addRightView(TextView view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    public void addTitleRightView(TextView view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    public void addRightTitleView(ImageView view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    public void addTitleBarView(View view, ViewGroup.LayoutParams params) {
        addTopRightView(view, params);
    }

    private void setContentWrapperReady() {
        // The wrapper with the title bar is built on first use; setting no right view builds it
        // and changes nothing else.
        if (getTopBar() == null) {
            setTopRightViewWithParams(null, null);
        }
    }

    // ---------------------------------------------------------------- window

    public void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private boolean immersionEnabled;

    public void setImmersionEnabled(boolean enabled) {
        this.immersionEnabled = enabled;
    }

    /** With immersion on, the content runs under a transparent status bar. */
    public void applyImmersion() {
        if (!immersionEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void setSwipeEnabled(boolean enabled) {
        setSlidingEnabled(enabled);
    }

    public void setSlideBackEnabled(boolean enabled) {
        setSlidingEnabled(enabled);
    }

    public void setSlideFinishEnabled(boolean enabled) {
        setSlidingEnabled(enabled);
    }

    // ---------------------------------------------------------------- clicks

    public View findViewAndSetClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public View setViewClickListener(int id, View.OnClickListener listener) {
        return findViewAndSetClick(id, listener);
    }

    public View setClickListener(int id, View.OnClickListener listener) {
        return findViewAndSetClick(id, listener);
    }

    public View bindClick(View root, int id, View.OnClickListener listener) {
        if (root == null) {
            return null;
        }
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /** Adds a view to the content area of the screen. */
    public void addView(View view, ViewGroup.LayoutParams params) {
        View root = getRootView();
        if (root instanceof ViewGroup) {
            if (params == null) {
                ((ViewGroup) root).addView(view);
            } else {
                ((ViewGroup) root).addView(view, params);
            }
        }
    }
}
