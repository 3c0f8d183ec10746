/*
 * Runs the picker's title bar: a back button, a title, a search button and a merge button whose
 * look and action depend on how full the selection is. It follows a MaterialDataSource and, on
 * each selection change, refreshes the merge button and hands the data source's MV session to the
 * draft store unless selectMode is 2. onDataChanged must come before attachView, since attachView
 * calls updateMergeState, which reads the data source. A merge tip shows once, guarded by a stored
 * preference, and a pulse on the merge button starts two seconds after the selection is full,
 * stopped in onStop and released in onDestroy.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PreviewContract;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.selection.CheckStateListener;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.session.DraftHelper;

public class TitleBarDelegate extends BaseLifecycle implements View.OnClickListener, PreviewContract.PreviewListener, CheckStateListener {
    private View titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private View searchButton;
    private TextView mergeButton;
    private MaterialDataSource dataProvider;
    private PreviewContract.PreviewController presenter;
    private TipsAnimator searchHelper;
    private View mergeTipLayout;
    /**
     * Read from preferences at construction; set false and stored the first time the selection is
     * full, so the merge tip appears only once.
     */
    private boolean showMergeTip = false;

    public TitleBarDelegate(Activity hostActivity) {
        super(hostActivity);
        showMergeTip = PreferenceUtil.getBoolean("show_bunch_video_merge_tip", true);
    }

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        titleLayout = root.findViewById(R.id.material_title_layout);
        backButton = (ImageView) root.findViewById(R.id.iv_back);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        searchButton = root.findViewById(R.id.iv_search);
        mergeButton = (TextView) root.findViewById(R.id.tv_merge);
        searchButton.setOnClickListener(this);
        mergeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mergeTipLayout = root.findViewById(R.id.sv_merge_material_tip);
        // Tapping the tip hides it before its timer does.
        mergeTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeTipLayout.setVisibility(View.GONE);
            }
        });
        // In selectMode 2 the merge button is hidden, and saveSession skips the draft store in the
        // same mode.
        if (SelectionSpec.getInstance().selectMode == 2) {
            mergeButton.setVisibility(View.GONE);
        }
        searchHelper = new TipsAnimator(mergeButton);
        updateMergeState();
    }

    @Override
    public void onDataChanged(MaterialDataSource dataSource) {
        dataProvider = dataSource;
        dataProvider.setOnChangeListener(this);
    }

    @Override
    public void onLoadingChanged(boolean isShow) {
        // Shows the return icon while loading and the close icon otherwise.
        backButton.setImageResource(isShow ? R.drawable.dk_pub_topbat_icon_return_white_40x40 : R.drawable.dk_edit_icon_close);
    }

    @Override
    public void onTitleChanged(String title) {
        if (titleText != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isHostInvalid() {
        return isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (PreviewContract.PreviewController) presenter;
    }

    @Override
    public void onSelectionChanged() {
        updateMergeState();
        saveSession();
    }

    private void saveSession() {
        if (dataProvider != null && SelectionSpec.getInstance().selectMode != 2) {
            SMLvSession session = dataProvider.getMvSession();

            // Each selection change passes the current MV session to DraftHelper.
            DraftHelper.getInstance().putSession(session);
        }
    }

    private void updateMergeState() {
        int curSelectedCount = dataProvider.getSelectedCount();
        int maxSelectedCount = dataProvider.getTrackCount();
        // The merge button stays dimmed until getSelectedCount() reaches getTrackCount().
        if (curSelectedCount < maxSelectedCount) {
            // For example, 5 of 8 selected gives alpha 0.3, while 8 of 8 gives full opacity.
            mergeButton.setAlpha(0.3f);
        } else {
            mergeButton.setAlpha(1f);
            if (showMergeTip) {
                showMergeTip = false;
                PreferenceUtil.putBoolean("show_bunch_video_merge_tip", showMergeTip);
                mergeTipLayout.setVisibility(View.VISIBLE);
                // The tip hides itself after 4000 ms.
                ThreadExecutor.MAIN.schedule(new Runnable() {
                    @Override
                    public void run() {
                        mergeTipLayout.setVisibility(View.GONE);
                    }
                }, 4000L);
            }
            // Scheduled on every call that finds the selection full; it checks isInvalid() first
            // because the host may be gone after the 2000 ms wait.
            ThreadExecutor.MAIN.schedule(new Runnable() {
                @Override
                public void run() {
                    if (!isInvalid() && searchHelper != null) {
                        searchHelper.startPulse();
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (searchHelper != null) {
            searchHelper.stopPulse();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchHelper != null) {
            searchHelper.release();
        }
    }

    @Override
    public void onItemStateChanged(VideoMaterialItem item, boolean selected) {
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // While playing, back stops playback instead of leaving the screen.
            if (presenter.isPlaying()) {
                presenter.stop();
            } else {
                getActivity().onBackPressed();
            }
        } else if (v == mergeButton) {
            // ClickGuard drops a rapid second tap so the preview is not started twice.
            if (ClickGuard.isFastDoubleClick()) {
                return;
            }
            int curSelectedCount = dataProvider.getSelectedCount();
            int maxSelectedCount = dataProvider.getTrackCount();
            // An incomplete selection resumes the preview, while a full one calls start().
            if (curSelectedCount < maxSelectedCount) {
                presenter.resumePreview();
            } else {
                presenter.start();
            }
            mergeTipLayout.setVisibility(View.GONE);
            // The event's recommended-material parameters are built from getMaxCount().
            StatisticsReporter.onEvent("dk_lv_preview_merge_btn_click", StatisticsParams.getDefault(), "", StatsReporter.buildPgcUsedParams(dataProvider.getMaxCount()));
        } else if (v == searchButton) {
            if (ClickGuard.isFastDoubleClick()) {
                return;
            }
            StatsReporter.reportCcMaterialSearchClick();
            // Opening search pauses the preview.
            presenter.pausePreview();
        }
    }
}
