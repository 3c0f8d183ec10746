package com.zaltatro.shortvideoapp.module.distinguishsong.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;

/**
 * The tip of the edit screen that asks whether the recognised song is the one in the video, with
 * "yes" (onTrackSongSelected) and "no" (onDistinguishFailed).
 */
public class DistinguishController extends BaseLifecycle {

    private DistinguishListener listener;
    private PopupWindow popup;
    private boolean answered;

    public DistinguishController(Activity activity) {
        super(activity);
    }

    public void setListener(DistinguishListener listener) {
        this.listener = listener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Shows the question next to target (under anchor when target is not laid out).
     */
    public void showTips(View anchor, View target, String content) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissTips();
        answered = false;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(12), dp(10), dp(12), dp(10));
        root.setBackgroundColor(Color.argb(230, 0, 0, 0));
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(content);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        TextView no = button("不是");
        TextView yes = button("是的");
        buttons.addView(no);
        buttons.addView(yes);
        root.addView(buttons);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                dismissTips();
                if (listener != null) {
                    listener.onDistinguishFailed();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                dismissTips();
                if (listener != null) {
                    listener.onTrackSongSelected();
                }
            }
        });
        popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        View at = target != null && target.getWindowToken() != null ? target : anchor;
        if (at != null && at.getWindowToken() != null) {
            popup.showAsDropDown(at);
        }
    }

    private TextView button(String label) {
        TextView view = new TextView(getActivity());
        view.setText(label);
        view.setTextColor(Color.rgb(255, 64, 129));
        view.setPadding(dp(12), dp(8), dp(4), 0);
        return view;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void dismissTips() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /** Back to the state before the question. */
    public void resetState() {
        dismissTips();
        answered = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissTips();
    }
}
