package com.zaltatro.shortvideo.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe-to-close container of an activity: the page content sits on a {@link CustomViewAbove}
 * above a menu view; swiping the page fully to the right "opens" the menu, which the activity
 * takes as the signal to close.
 */
public class SlidingMenu extends FrameLayout {

    /** Menu on the left. */
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = CustomViewAbove.TOUCHMODE_MARGIN;
    public static final int TOUCHMODE_FULLSCREEN = CustomViewAbove.TOUCHMODE_FULLSCREEN;
    public static final int TOUCHMODE_NONE = CustomViewAbove.TOUCHMODE_NONE;
    /** attachToActivity: wrap the whole window content (decor child). */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: wrap only the content view. */
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final CustomViewAbove above;
    private View menu;
    private int mode = LEFT;
    private boolean fadeEnabled = true;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new CustomViewAbove(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above.setOpenedCallback(new Runnable() {
            @Override
            public void run() {
                if (openedListener != null) {
                    openedListener.onOpened();
                }
            }
        });
        above.setClosedCallback(new Runnable() {
            @Override
            public void run() {
                if (closedListener != null) {
                    closedListener.onClosed();
                }
            }
        });
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        menu = view;
        if (view != null) {
            behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getMenu() {
        return menu;
    }

    public void setContent(View view) {
        above.setContent(view);
    }

    public View getContent() {
        return above.getContent();
    }

    /**
     * Only {@link #LEFT} is supported: the page slides to the right.
     */
    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalStateException("SlidingMenu mode must be LEFT");
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchMode) {
        above.setTouchMode(touchMode);
    }

    public int getTouchModeAbove() {
        return above.getTouchMode();
    }

    public void setSlidingEnabled(boolean enabled) {
        above.setSlidingEnabled(enabled);
    }

    public boolean isSlidingEnabled() {
        return above.isSlidingEnabled();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        above.setOnPageChangeListener(listener);
    }

    public void addIgnoredView(View view) {
        above.addIgnoredView(view);
    }

    public void removeIgnoredView(View view) {
        above.removeIgnoredView(view);
    }

    public void clearIgnoredViews() {
        above.clearIgnoredViews();
    }

    public boolean isMenuShowing() {
        return above.getCurrentItem() == 0;
    }

    public void showMenu() {
        above.setCurrentItem(0, true);
    }

    public void showContent() {
        above.setCurrentItem(1, true);
    }

    public CustomViewAbove getAbove() {
        return above;
    }

    /**
     * Moves the activity's content into this container: with {@link #SLIDING_WINDOW} the whole
     * decor child (title bars included), with {@link #SLIDING_CONTENT} the content views.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        if (slideStyle == SLIDING_CONTENT) {
            ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            if (contentParent == null) {
                return;
            }
            FrameLayout holder = new FrameLayout(activity);
            while (contentParent.getChildCount() > 0) {
                View child = contentParent.getChildAt(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                contentParent.removeViewAt(0);
                holder.addView(child, lp != null ? lp
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setContent(holder);
        } else {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            if (decorChild == null) {
                return;
            }
            decor.removeView(decorChild);
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setContent(decorChild);
        }
    }
}
