/*
 * Shows a one-time hint over the edit screen and hides it again after three seconds. Whether it
 * may appear comes from a stored preference flag, read once when the object is built, and from the
 * edit mode, which attachView copies from the data provider. So setDataProvider must run before
 * attachView. show() clears the flag, both in memory and in preferences, before making the hint
 * visible. It then posts a delayed hide task, which onDestroy cancels.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zaltatro.res.R;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideoapp.module.videoedit.contract.tip.TipPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.tip.TipView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

/**
 * Description: 长按滑动排序
 */

public class VideoEditLongPressTipPanel extends BaseLifecycle implements TipView {

    private TipPresenter tipPresenter;
    private View tipView;
    private InterceptLayout interceptLayout;
    private VideoEditView dataProvider;
    /**
     * Starts at 1 but is overwritten in attachView with the provider's filter index; a value of 2
     * suppresses the tip in show().
     */
    private int editMode = 1;
    /**
     * Read once at construction and defaults to true when the key is absent; after show() has
     * stored false, later instances start with false and the tip stays hidden.
     */
    private boolean tipShown = PreferenceUtil.getBoolean("show_videoedit_long_press_swip_tip", true);

    public VideoEditLongPressTipPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    public void setPresenter(Presenter presenter) {
        this.tipPresenter = (TipPresenter) presenter;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        tipView = rootView.findViewById(R.id.sv_long_press_swip_tip);
        interceptLayout = (InterceptLayout) rootView.findViewById(R.id.sv_video_edit_root_layout);
        // dataProvider is dereferenced here, so calling attachView before setDataProvider throws a
        // NullPointerException.
        editMode = dataProvider.getFilterIndex();
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void show() {
        if (editMode != 2
                && tipShown) {
            tipShown = false;
            // The flag is persisted before the view is shown, so the hint counts as seen even if
            // the screen closes before the hide task runs.
            PreferenceUtil.putBoolean2("show_videoedit_long_press_swip_tip", false);
            tipView.setVisibility(View.VISIBLE);
            // Posted on interceptLayout so that onDestroy can cancel it through the same view;
            // 1000 * 3 gives a 3000 ms delay.
            interceptLayout.postDelayed(hideTipTask, 1000 * 3);
        }
    }

    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            // Checks visibility first, so running after the tip is already gone does nothing.
            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                tipView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interceptLayout is still null if attachView never ran.
        if (interceptLayout != null) {
            interceptLayout.removeCallbacks(hideTipTask);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isActive() {
        return isInvalid();
    }
}
