/*
 * Drives a shared empty or error placeholder: attachView finds the layout, icon, message and
 * action button, then hides the layout. The show methods set the icon, the text and whether the
 * area takes taps, but they do not change visibility; setVisible shows or hides the layout and
 * starts or stops the icon animation. attachView must run first, since the other methods use the
 * found views without null checks.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.R;

public class EmptyStateDelegate extends BaseLifecycle {
    private View refreshLayout;

    private ImageView iconView;

    private TextView messageText;

    private TextView actionButton;

    /**
     * Icon used by showEmptyMessage, replaceable with setEmptyIcon.
     */
    private int emptyIconRes = R.drawable.dk_pub_empty_img_empty_240x240;

    public EmptyStateDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);

        refreshLayout = view.findViewById(R.id.fx_common_refresh_layout);
        iconView = view.findViewById(R.id.fx_common_refresh_img);
        messageText = view.findViewById(R.id.fx_common_refresh_text);
        actionButton = view.findViewById(R.id.fx_common_refresh_btn);
        setVisible(false);
    }

    public void setEmptyIcon(int emptyIconResId) {
        emptyIconRes = emptyIconResId;
    }

    public void showNetError() {
        getRefreshLayout().setClickable(true); // 设置刷新区域可以点击
        updateIconAndText(R.drawable.sv_list_empty_anim, R.string.fx_common_loading_net_error);
    }

    public void showLoadFailed() {
        getRefreshLayout().setClickable(true); // 设置刷新区域可以点击
        updateIconAndText(R.drawable.dk_pub_empty_img_empty_240x240, R.string.fx_common_loading_fail);
    }

    public void showState(int img, int text) {
        getRefreshLayout().setClickable(false); // 设置刷新区域不拦截点击事件
        updateIconAndText(img, text);
    }

    public void setVisible(boolean visible) {
        refreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only the icon's current drawable is animated, so set the icon before calling
        // setVisible(true); an icon changed later is not started unless toggleAnimation(true) runs
        // again.
        toggleAnimation(visible);
    }

    public View getRefreshLayout() {
        return refreshLayout;
    }

    public void toggleAnimation(boolean show) {
        // 没数据的时候播动画
        if (iconView != null) {
            AnimationDrawable animationDrawable;
            if (show) {
                if (iconView.getDrawable() instanceof AnimationDrawable) {
                    animationDrawable = (AnimationDrawable) iconView.getDrawable();
                    animationDrawable.start();
                }
            } else {
                if (iconView.getDrawable() instanceof AnimationDrawable) {
                    animationDrawable = (AnimationDrawable) iconView.getDrawable();
                    animationDrawable.stop();
                }
            }
        }
    }

    private void updateIconAndText(int imgState, int textState) {
        // An id of 0 or below leaves the current icon or text in place, so showState(0, text)
        // changes only the text.
        if (imgState > 0) {
            iconView.setImageResource(imgState);
        }
        if (textState > 0) {
            messageText.setText(textState);
        }
    }

    public void showEmptyMessage(int resId) {
        // An id of 0 or below does nothing and leaves the previous state showing.
        if (resId > 0) {
            showState(emptyIconRes, resId);
        }
    }

    public void setActionVisible(boolean enabled) {
        actionButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public TextView getActionButton() {
        return actionButton;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
