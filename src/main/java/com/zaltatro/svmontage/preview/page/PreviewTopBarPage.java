/*
 * Builds the preview screen's top bar: a transparent bar with a title and a back icon, plus a
 * rounded yellow publish button on the right that forwards taps to the presenter. A back tap runs
 * the base back handling and then reports a statistics event. A publish tip is also shown once.
 * The constructor reads a stored preference flag, and each resume while the flag is set schedules
 * the tip. The handler fades it in, stores the flag as false so later instances skip it, and fades
 * it out. Pausing cancels whatever step is still pending.
 */
package com.zaltatro.svmontage.preview.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.util.DrawableBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.preview.PreviewContract;
import com.nineoldandroids.animation.ObjectAnimator;

public class PreviewTopBarPage extends TopBarDelegate implements PreviewContract.PreviewViewBase{
    private TextView publishButton;
    private PreviewContract.PreviewPresenterContract presenter;
    private boolean shouldShowTip;
    private View publishTipView;
    /**
     * Runs on the handler's thread and drives the tip in two steps. Message 500 makes the tip
     * visible, fades its alpha from 0.3 to 1 over 600, clears the flag in memory and in
     * preferences, and queues 501 to run 4000 later. Message 501 fades the alpha back to 0.
     */
    private Handler tipHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 500){
                publishTipView.setVisibility(View.VISIBLE);
                ObjectAnimator showAnim = ObjectAnimator.ofFloat(publishTipView, "alpha", new float[]{0.3f, 1.0f});
                showAnim.setDuration(600);
                showAnim.start();
                shouldShowTip = false;
                PreferenceUtil.putBoolean2("show_bunch_video_publish_tip", false);
                sendEmptyMessageDelayed(501, 4000);
            } else if(msg.what == 501){
                ObjectAnimator showAnim = ObjectAnimator.ofFloat(publishTipView, "alpha", new float[]{1.0f, 0.0f});
                showAnim.setDuration(600);
                showAnim.start();
            }
            super.handleMessage(msg);
        }
    };

    public PreviewTopBarPage(Activity activity, boolean adjustPadding){
        super(activity,adjustPadding);
        // The default of true makes the tip show when no value has been stored yet. Once message
        // 500 has run, the stored false stops it for good.
        shouldShowTip = PreferenceUtil.getBoolean("show_bunch_video_publish_tip", true);
    }

    @Override
    public void bindPresenter(Object presenter) {
        // The cast throws ClassCastException if anything but a preview presenter is bound.
        setPresenter((PreviewContract.PreviewPresenterContract)presenter);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        setBackgroundColorRes(R.color.dk_transparent);
        setTitle("视频预览");
        setTitleColor(R.color.fx_white);
        setTopLeftIconRes(R.drawable.dk_pub_topbat_icon_return_white_40x40);
        setBackgroundColorRes(R.color.dk_transparent);

        // The button is created in code rather than inflated. Its corner radius of 45dp is larger
        // than its 30dp height, which gives it fully rounded ends.
        publishButton = new TextView(getActivity());
        publishButton.setTextColor(0xff1f1f1f);
        publishButton.setTextSize(13);
        publishButton.setText("发布");
        Drawable drawable = new DrawableBuilder()
                .setCornerRadius(ScreenUtils.dpToPx(getActivity(),45))
                .setSolidColor(0xffffdd22).build();
        publishButton.setBackground(drawable);
        publishButton.setMinWidth(ScreenUtils.dpToPx(getActivity(),70));
        publishButton.setGravity(Gravity.CENTER);
        addTopRightView(publishButton);
        // The cast assumes addTopRightView has placed the button inside a LinearLayout and given
        // it layout params. Anything else would throw here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) publishButton.getLayoutParams();
        params.height = ScreenUtils.dpToPx(getActivity(), 30);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = ScreenUtils.dpToPx(getActivity(),10);
        publishButton.setLayoutParams(params);
        publishButton.setOnClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too fast, or that arrive before a presenter is bound, do nothing.
                if(!ClickGuard.isFastClick() && presenter!=null){
                    presenter.publish();
                }
            }
        });
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the publish tap, this reads the presenter's session without a null check.
                onBackClicked();
                StatisticsReporter.report("dk_lv_preview_backup_click", StatisticsParams.getCommonParams(), "",
                        StatsReporter.buildPgcUsedParams(SMLvSession.getPGCUsedCount(presenter.getLvSession())));
            }
        });

        publishTipView = view.findViewById(R.id.sv_video_public_tip);
        // Tapping the tip hides it at once. Any fade still queued then only changes the alpha of a
        // view that is gone.
        publishTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishTipView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first message fires 30000 after each resume, for as long as the tip has not been
        // shown.
        if(shouldShowTip) {
            tipHandler.sendEmptyMessageDelayed(500, 30000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both messages means a pause stops the tip from appearing or fading while the
        // page is not in front.
        if(tipHandler!=null){
            tipHandler.removeMessages(500);
            tipHandler.removeMessages(501);
        }
    }

    @Override
    public boolean onMessage(Message message){
        return false;
    }

    @Override
    public Context getContext(){
        return getActivity();
    }

    @Override
    public boolean isPageActive(){
        return isInvalid();
    }

    public void setPresenter(PreviewContract.PreviewPresenterContract presenter) {
        this.presenter = presenter;
    }
}
