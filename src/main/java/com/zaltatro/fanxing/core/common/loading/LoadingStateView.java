package com.zaltatro.fanxing.core.common.loading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The state overlay of a list screen: loading (a spinner), empty, failure and network error (a
 * text; a tap retries). attach() puts it over the root view; showContent()/hide() take it away.
 * While it shows a state the content view (if given) is hidden.
 */
public class LoadingStateView {

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_FAILURE = 3;
    public static final int STATE_NETWORK_ERROR = 4;

    private final Context context;
    private FrameLayout overlay;
    private ProgressBar progress;
    private TextView message;
    private View contentView;
    private View.OnClickListener retryListener;
    private int state = STATE_NONE;

    public LoadingStateView(Context context) {
        this.context = context;
    }

    /** Puts the overlay over root (a ViewGroup); content is hidden while a state shows. */
    public void attach(View root, View content) {
        this.contentView = content;
        if (!(root instanceof ViewGroup)) {
            return;
        }
        if (overlay == null) {
            overlay = new FrameLayout(context);
            overlay.setClickable(true);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            progress = new ProgressBar(context);
            message = new TextView(context);
            message.setGravity(Gravity.CENTER);
            box.addView(progress);
            box.addView(message);
            overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((state == STATE_FAILURE || state == STATE_NETWORK_ERROR) && retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
        }
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        ((ViewGroup) root).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        apply();
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public View.OnClickListener getRetryAction() {
        return retryListener;
    }

    public CharSequence getDefaultFailText() {
        return "加载失败，点击重试";
    }

    public int getState() {
        return state;
    }

    public void showLoading() {
        state = STATE_LOADING;
        apply();
    }

    public void hideLoading() {
        if (state == STATE_LOADING) {
            hide();
        }
    }

    public void showEmpty() {
        state = STATE_EMPTY;
        apply();
    }

    public void showFailure() {
        showFailure(null, retryListener);
    }

    public void showFailure(String text, View.OnClickListener retry) {
        if (retry != null) {
            retryListener = retry;
        }
        state = STATE_FAILURE;
        apply();
        if (message != null && text != null) {
            message.setText(text);
        }
    }

    public void showError() {
        showFailure();
    }

    public void showNetworkError() {
        state = STATE_NETWORK_ERROR;
        apply();
    }

    public void showContent() {
        hide();
    }

    public void hide() {
        state = STATE_NONE;
        apply();
    }

    /** Takes the overlay out of the screen. */
    public void release() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        retryListener = null;
    }

    private void apply() {
        if (contentView != null) {
            contentView.setVisibility(state == STATE_NONE ? View.VISIBLE : View.GONE);
        }
        if (overlay == null) {
            return;
        }
        overlay.setVisibility(state == STATE_NONE ? View.GONE : View.VISIBLE);
        progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_EMPTY:
                message.setText("暂无内容");
                break;
            case STATE_FAILURE:
                message.setText(getDefaultFailText());
                break;
            case STATE_NETWORK_ERROR:
                message.setText("网络不给力，点击重试");
                break;
            default:
                message.setText("");
                break;
        }
        message.setVisibility(state == STATE_LOADING || state == STATE_NONE ? View.GONE : View.VISIBLE);
    }
}
