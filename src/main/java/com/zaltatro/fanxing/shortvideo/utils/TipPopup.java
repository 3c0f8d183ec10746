/*
 * Shows a short text tip in a popup centred above an anchor view and hides it automatically after
 * a countdown. The popup is created lazily on the first show, from the anchor's context, and then
 * reused. Its content is measured before each showing so the x and y can be computed. A
 * CountDownTimer drives the dismissal: it is made on demand, its onFinish calls hide, and the
 * popup's dismiss listener cancels and clears it, so the next showing builds a fresh timer. A call
 * made while the tip is already visible only replaces its text, without moving it or restarting
 * the timer.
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
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class TipPopup {

    private PopupWindow popupWindow;
    private CountDownTimer countDownTimer;
    private int contentHeight;//内容高
    private int contentWidth;//内容宽
    /**
     * 5dp in pixels, computed once per instance from the application's display density.
     */
    int margin = ScreenUtils.dip2px(AppGlobal.getApplication(), 5.0F);

    public void showTip(View v,int id){
        if(v == null){
            return;
        }

        if(popupWindow == null){
            createPopup(v.getContext());
        }

        // The layout must contain a text_tv TextView. Here id is a string resource id.
        TextView textView = (TextView) popupWindow.getContentView().findViewById(R.id.text_tv);
        textView.setText(id);

        if(!popupWindow.isShowing()) {
            View view = popupWindow.getContentView();
            // Measuring with 0 specs, which means UNSPECIFIED, lets the detached view report its
            // wrap-content size.
            view.measure(0,0);
            contentHeight = view.getMeasuredHeight();
            contentWidth = view.getMeasuredWidth();

            int[] location = new int[2];
            v.getLocationInWindow(location);
            // x is the anchor's left plus half its width minus half the content width. For
            // example, an anchor at 100 that is 80 wide, with content 120 wide, gives 100 + 40 -
            // 60 = 80. y puts the tip's bottom edge on the anchor's top, in window coordinates.
            popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,
                    (int) (location[0] + v.getWidth() / 2 - contentWidth / 2f) ,
                    location[1] - contentHeight);

            // The timer runs for 10 seconds with 1-second ticks.
            startAutoDismiss(10 * 1000, 1000);
        }
    }

    public void hide(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private void createPopup(Context context) {
        // A layout id of 0 selects the default tip layout.
        createPopupWithLayout(context,0);
    }

    private void createPopupWithLayout(Context context,int layoutId) {
        if(popupWindow == null){
            popupWindow = new SafePopupWindow();
            popupWindow.setAnimationStyle(R.style.fx_dialog_show_fade);
            popupWindow.setOutsideTouchable(true);
            // A transparent background is set alongside outside touch so that touches outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));

            View contentView = LayoutInflater.from(context)
                    .inflate(layoutId == 0 ? R.layout.dk_record_same_style_popup_layout : layoutId, null, false);
            popupWindow.setContentView(contentView);

            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the timer here makes the next startAutoDismiss build a new timer
                    // with the new duration. Without it, the old timer and its duration would be
                    // reused.
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });
        }
    }

    private void startAutoDismiss(long val,long interval) {
        // Durations below 2000 ms are raised to 2000, and ticks below 1000 ms are raised to 1000,
        // so showGuideTip's 500 becomes 1000.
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
        // start also restarts a timer that already exists, using the duration it was built with.
        countDownTimer.start();
    }

    public void cancelTip(){
        hide();
        if(countDownTimer != null){
            // This cancel runs even when the popup was not showing. The timer object is kept, not
            // cleared.
            countDownTimer.cancel();
        }
    }

    public void showGuideTip(View v, String text,long timeMs) {
        if(v == null){
            return;
        }

        if(popupWindow == null){
            createPopup(v.getContext());
            // The guide background is set only when this call creates the popup. A popup first
            // created by showTip keeps its default background.
            popupWindow.getContentView().setBackgroundResource(R.drawable.dk_recording_guide_bg);
        }

        TextView textView = (TextView) popupWindow.getContentView().findViewById(R.id.text_tv);
        textView.setText(text);

        if(!popupWindow.isShowing()) {
            View view = popupWindow.getContentView();
            view.measure(0,0);
            contentHeight = view.getMeasuredHeight();
            contentWidth = view.getMeasuredWidth();

            int[] location = new int[2];
            v.getLocationInWindow(location);
            popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,
                    (int) (location[0] + v.getWidth() / 2 - contentWidth / 2f),
                    location[1] - contentHeight);

            // timeMs below 2000 is shown for 2000 ms.
            startAutoDismiss(timeMs, 500);
        }
    }
}
