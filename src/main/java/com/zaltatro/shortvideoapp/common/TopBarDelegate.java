/*
 * Wraps a CustomTopBar found in an attached view: it pads the bar for the status bar when asked,
 * wires the back button, and sets the title, colors, icons and right-hand actions. Every setter
 * needs attachView first and does nothing while no top bar was found. The back button calls the
 * listener given to setBackClickListener if one is set, and otherwise calls onBackClicked, which
 * calls the activity's onBackPressed. The first, second and third actions are aliases over the
 * action menu view, the action more view and an icon view this class adds to the right-hand
 * container.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class TopBarDelegate extends BaseLifecycle {
    private CustomTopBar topBar;

    private OnBackClickListener backClickListener;

    /**
     * Made by the first setThirdAction call and reused by every later call.
     */
    private ImageView thirdAction;

    private int titleBarHeight;

    /**
     * Set in the constructor; attachView reads it to decide whether to pad the bar for the status
     * bar.
     */
    private boolean needAdjustStatusBar;

    public interface OnBackClickListener extends View.OnClickListener {
    }

    public TopBarDelegate(Activity activity, boolean needAdjustStatusBar) {
        super(activity);

        titleBarHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
        this.needAdjustStatusBar = needAdjustStatusBar;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);

        topBar = view.findViewById(R.id.top_bar_layout);
        // Runs before the back button is wired; it does nothing if the bar is missing or
        // needAdjustStatusBar is false.
        applyStatusBarPadding();

        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(View.VISIBLE);
            topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setBackClickListener works whether it
                    // is called before or after attachView.
                    if (backClickListener != null) {
                        backClickListener.onClick(v);
                    } else {
                        onBackClicked();
                    }
                }
            });
        }
    }

    private void applyStatusBarPadding() {
        //需要给状态栏留出高度
        if (topBar != null && needAdjustStatusBar && activity != null) {
            ScreenUtils.adjustForStatusBar(topBar, activity);
        }
    }

    public void setBackgroundColorRes(int color) {
        if (topBar != null) {
            topBar.setBackgroundResource(color);
            // Both the outer layout and its title bar get the resource.
            topBar.getTitleBar().setBackgroundResource(color);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (topBar != null) {
            topBar.setBackground(drawable);
        }

    }


    public void setTitle(String title) {
        if (topBar != null) {
            topBar.getTitleTextView().setText(title);
        }
    }

    public void setActionMoreIcon(int iconRes, View.OnClickListener clickListener) {
        if (topBar != null) {
            // A 0 id clears the icon but leaves visibility as it is; any other id also makes the
            // view visible. setActionMenuIcon and setThirdAction follow the same rule.
            Drawable drawable = iconRes == 0 ? null : getActivity().getResources().getDrawable(iconRes);
            ImageView more = topBar.getActionMore();
            if (more != null) {
                more.setScaleType(ImageView.ScaleType.CENTER);
                more.setImageDrawable(drawable);
                more.setOnClickListener(clickListener);
                if (iconRes != 0) {
                    more.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setActionMoreVisibility(int v) {
        if (topBar != null) {
            View actionMore = topBar.getActionMore();
            if (actionMore != null) {
                actionMore.setVisibility(v);
            }
        }
    }

    public void setActionMenuVisibility(int v) {
        if (topBar != null) {
            View more = topBar.getActionMenu();
            if (more != null) {
                more.setVisibility(v);
            }
        }
    }

    public void setActionMenuIcon(int iconRes, View.OnClickListener clickListener) {
        if (topBar != null) {
            Drawable drawable = iconRes == 0 ? null : getActivity().getResources().getDrawable(iconRes);
            ImageView more = topBar.getActionMenu();
            if (more != null) {
                more.setImageDrawable(drawable);
                more.setOnClickListener(clickListener);
                if (iconRes != 0) {
                    more.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setTopLeftIcon(int iconRes, View.OnClickListener clickListener) {
        if (topBar != null) {
            Drawable drawable = iconRes == 0 ? null : getActivity().getResources().getDrawable(iconRes);
            ImageView homeAsUpView = topBar.getTopLeftImage();
            // Unlike the action setters, this does not null-check the image view.
            homeAsUpView.setImageDrawable(drawable);
            homeAsUpView.setOnClickListener(clickListener);
        }
    }


    public void setTopLeftIconRes(int iconRes) {
        if (topBar != null) {
            Drawable drawable = iconRes == 0 ? null : getActivity().getResources().getDrawable(iconRes);
            ImageView homeAsUpView = topBar.getTopLeftImage();
            homeAsUpView.setImageDrawable(drawable);
        }
    }

    public void setHomeAsUpVisibility(int visible) {
        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(visible);
        }
    }


    public void setTitleColor(int color) {
        if (topBar != null) {
            // Takes a color resource id and resolves it to a color value.
            int c = getActivity().getResources().getColor(color);
            topBar.getTitleTextView().setTextColor(c);
        }

    }

    public void addTopRightView(View customView) {
        if (topBar != null && customView != null) {
            ViewGroup oldParent = (ViewGroup) customView.getParent();

            // A view may have only one parent, so it is removed from any old one first; this also
            // lets the same view be moved into the bar again.
            if (oldParent != null) {
                oldParent.removeView(customView);
            }
            customView.setMinimumWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.fx_common_50dp));
            LinearLayout llContainer = topBar.getTopRightLayout();
            // Fills the height of the right-hand container, with the minimum width set above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llContainer.addView(customView, layoutParams);
        }

    }

    public void addRedPoint(View pointView) {
        if (topBar != null && pointView != null) {
            ViewGroup oldParent = (ViewGroup) pointView.getParent();

            if (oldParent != null) {
                oldParent.removeView(pointView);
            }

            LinearLayout llContainer = topBar.getTopRightLayout();
            //补上layoutParams,用于控制marginLeft,marginTop
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The size and margins come from dimension resources and replace the wrap-content
            // values above.
            layoutParams.width = getActivity().getResources().getDimensionPixelSize(R.dimen.fx_common_25dp);
            layoutParams.height = getActivity().getResources().getDimensionPixelSize(R.dimen.fx_common_15dp);
            layoutParams.setMargins(getActivity().getResources().getDimensionPixelSize(R.dimen.fx_main_red_point_count_margin_left), getActivity().getResources().getDimensionPixelSize(R.dimen.fx_main_red_point_count_margin_top), 0, 0);
            llContainer.addView(pointView, layoutParams);
        }

    }

    /**
     * 返回事件
     */
    protected void onBackClicked() {
        // Skips the back press when isInvalid() reports true.
        if (isInvalid()) {
            return;
        }

        getActivity().onBackPressed();
    }

    /** Shows or hides the whole bar. */
    public void setTopBarVisibility(int visibility) {
        if (topBar != null) {
            topBar.setVisibility(visibility);
        }
    }

    /** The icon of the back button. */
    public void setBackIcon(int iconRes) {
        setTopLeftIconRes(iconRes);
    }

    /** The same as setBackClickListener. */
    public void setOnBackClickListener(OnBackClickListener backClickListener) {
        setBackClickListener(backClickListener);
    }

    /** The first right-hand action (the action menu view). */
    public void setFirstAction(int iconRes, View.OnClickListener clickListener) {
        setActionMenuIcon(iconRes, clickListener);
    }

    public void setFirstActionVisibility(int v) {
        setActionMenuVisibility(v);
    }

    /** The second right-hand action (the action more view). */
    public void setSecondAction(int iconRes, View.OnClickListener clickListener) {
        setActionMoreIcon(iconRes, clickListener);
    }

    public void setSecondActionVisibility(int v) {
        setActionMoreVisibility(v);
    }

    /**
     * A third right-hand action: an icon view of its own in the right-hand container, made on the
     * first call.
     */
    public void setThirdAction(int iconRes, View.OnClickListener clickListener) {
        if (topBar == null) {
            return;
        }
        // Made once and appended after any views already in the right-hand container.
        if (thirdAction == null) {
            thirdAction = new ImageView(getActivity());
            thirdAction.setScaleType(ImageView.ScaleType.CENTER);
            addTopRightView(thirdAction);
        }
        thirdAction.setImageDrawable(iconRes == 0 ? null : getActivity().getResources().getDrawable(iconRes));
        thirdAction.setOnClickListener(clickListener);
        if (iconRes != 0) {
            thirdAction.setVisibility(View.VISIBLE);
        }
    }

    public void setThirdActionVisibility(int v) {
        // Does nothing before the first setThirdAction call.
        if (thirdAction != null) {
            thirdAction.setVisibility(v);
        }
    }

    public void setBackClickListener(OnBackClickListener backClickListener) {
        // A non-null listener replaces the default back behavior; passing null restores
        // onBackClicked.
        this.backClickListener = backClickListener;
    }

    public CustomTopBar getTopBar() {
        return topBar;
    }
}
