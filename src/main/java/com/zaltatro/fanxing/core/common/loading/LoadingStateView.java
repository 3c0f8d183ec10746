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
    private View.OnClickListener emptyListener;
    private int state = STATE_NONE;
    private View root;
    private CharSequence emptyText = "暂无内容";
    private CharSequence failText = "加载失败，点击重试";
    private CharSequence errorText = "网络不给力，点击重试";
    /** The text a showFailure was given, kept while that failure shows (setters re-apply the state). */
    private CharSequence shownFailText;
    private int emptyImage;
    private android.widget.ImageView image;

    public LoadingStateView(Context context) {
        this.context = context;
    }

    /** Puts the overlay over root (a ViewGroup); content is hidden while a state shows. */
    public void attach(View root, View content) {
        this.contentView = content;
        this.root = root;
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
            image = new android.widget.ImageView(context);
            box.addView(image);
            box.addView(progress);
            box.addView(message);
            overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((state == STATE_FAILURE || state == STATE_NETWORK_ERROR) && retryListener != null) {
                        retryListener.onClick(v);
                    } else if (state == STATE_EMPTY && emptyListener != null) {
                        emptyListener.onClick(v);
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
        return failText;
    }

    /** The state view itself, laid over the root (null before attach): callers size it. */
    public View getRootView() {
        return overlay;
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setOnRefreshClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    /** Tap on the empty state (e.g. to go and make something). */
    public void setEmptyListener(View.OnClickListener listener) {
        this.emptyListener = listener;
    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        this.emptyListener = listener;
    }

    public void setOnEmptyClickListener(View.OnClickListener listener) {
        this.emptyListener = listener;
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text == null ? "" : text;
        apply();
    }

    /** Text of the failure state. */
    public void setFailText(CharSequence text) {
        failText = text == null ? "" : text;
        apply();
    }

    /** Text of the network-error state (and of failures, which share the retry). */
    public void setErrorText(CharSequence text) {
        errorText = text == null ? "" : text;
        failText = errorText;
        apply();
    }

    /** Picture of the empty state (0: none). */
    public void setEmptyImage(int resId) {
        emptyImage = resId;
        apply();
    }

    public void setEmptyImageRes(int resId) {
        setEmptyImage(resId);
    }

    public int getEmptyImage() {
        return emptyImage;
    }

    /** Sets the state by number (STATE_NONE, STATE_LOADING, STATE_EMPTY, STATE_FAILURE, ...). */
    public void setViewState(int newState) {
        state = newState;
        apply();
    }

    public void showLoadingView() {
        showLoading();
    }

    public void showEmpty(CharSequence text, int imageRes) {
        emptyText = text == null ? "" : text;
        emptyImage = imageRes;
        showEmpty();
    }

    public void showFailureMessage(String text) {
        showFailure(text, retryListener);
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

    public void showFailure(String text) {
        showFailure(text, retryListener);
    }

    public void showFailure(String text, View.OnClickListener retry) {
        if (retry != null) {
            retryListener = retry;
        }
        state = STATE_FAILURE;
        shownFailText = text;
        apply();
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
        if (image != null) {
            if (state == STATE_EMPTY && emptyImage != 0) {
                image.setImageResource(emptyImage);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
        }
        switch (state) {
            case STATE_EMPTY:
                message.setText(emptyText);
                break;
            case STATE_FAILURE:
                message.setText(shownFailText != null ? shownFailText : failText);
                break;
            case STATE_NETWORK_ERROR:
                message.setText(errorText);
                break;
            default:
                message.setText("");
                break;
        }
        message.setVisibility(state == STATE_LOADING || state == STATE_NONE ? View.GONE : View.VISIBLE);
    }
}
