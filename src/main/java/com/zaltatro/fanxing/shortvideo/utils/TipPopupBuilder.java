/*
 * A configurable version of the same tip. Its setters return this, so text, layout, padding and
 * display time can be chained before show. show creates the popup on its first call, measures it,
 * centres it above the anchor and starts an auto-hide countdown. Layout and padding are read only
 * when the popup is first created, so changing them after the first show has no effect, while the
 * text is applied on every show. The dismiss listener clears the timer so each showing gets a new
 * one with the current duration.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;

public class TipPopupBuilder {
    private SafePopupWindow popupWindow;
    private CountDownTimer countDownTimer;
    private String hintText;
    private int layoutResId;
    /**
     * Only the right and bottom padding have setters, so the left and top stay 0.
     */
    private int paddingLeft,paddingTop,paddingRight,paddingBottom;
    /**
     * The default of 2000 ms equals the minimum that startAutoDismiss allows.
     */
    private long showDurationMs = 2 * 1000;

    private int contentHeight;//内容高
    private int contentWidth;//内容宽

    public TipPopupBuilder setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public TipPopupBuilder setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    /**
     * 显示时长（毫秒），到时自动关闭
     */
    public TipPopupBuilder setShowDurationMs(long showDurationMs) {
        // Values below 2000 are raised to 2000 when the tip is shown.
        this.showDurationMs = showDurationMs;
        return this;
    }

    public TipPopupBuilder setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public TipPopupBuilder setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    public void show(View attchView) {
        if(attchView == null){
            return;
        }

        if(popupWindow == null){
            createPopup(attchView.getContext(),layoutResId);
        }

        TextView textView = (TextView) popupWindow.getContentView().findViewById(R.id.text_tv);
        // A null hintText shows as empty text.
        textView.setText(hintText);

        if(!popupWindow.isShowing()) {
            View view = popupWindow.getContentView();
            view.measure(0,0);
            contentHeight = view.getMeasuredHeight();
            contentWidth = view.getMeasuredWidth();

            int[] location = new int[2];
            attchView.getLocationInWindow(location);

            // Subtracting 0.5 before truncating to int moves half-pixel positions to the lower
            // pixel. For example, 80.5 gives 80, and 80.0 gives 79.
            popupWindow.showAtLocation(attchView,Gravity.NO_GRAVITY,
                    (int) (location[0] + attchView.getWidth() / 2 - contentWidth / 2f - 0.5),
                    location[1] - contentHeight);
            startAutoDismiss(showDurationMs, 1000);
        }
    }

    private void startAutoDismiss(long val, long interval) {
        // Durations below 2000 ms are raised to 2000, and ticks below 1000 ms are raised to 1000.
        if(val < 2000){
            val = 2000;
        }

        if(interval < 1000){
            interval = 1000;
        }

        if(countDownTimer == null) {
            countDownTimer = new CountDownTimer(val,interval) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    hide();
                }
            };
        }
        countDownTimer.start();
    }

    public void hide(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private void createPopup(Context context, int layoutId) {
        if(popupWindow == null){
            popupWindow = new SafePopupWindow();
            popupWindow.setAnimationStyle(R.style.fx_dialog_show_fade);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));

            View contentView = LayoutInflater.from(context)
                    .inflate(layoutId == 0 ? R.layout.dk_record_same_style_popup_layout : layoutId, null, false);
            // The padding is set before measuring in show, so it counts toward the size used to
            // centre the tip.
            contentView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);

            popupWindow.setContentView(contentView);

            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the timer here lets the next show build a timer with the current
                    // showDurationMs.
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });
        }
    }

    public void dismiss(){
        // Unlike hide, this calls dismiss without first checking whether the popup is showing.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
}
