/*
 * Drives the bottom bar of the material picker: a horizontal strip of audio segments, a hint line
 * counting how many materials are still missing, and a button that switches to picking one whole
 * video for an MV. It follows a MaterialDataSource through onDataChanged and onSelectionChanged,
 * playback through onPlay, onPlayPause and onPlayStateChanged, and SelectionEvent, which schedules
 * a one-time guide tip. onDataChanged and attachPresenter have to run before attachView, because
 * building the views reads both the data source and the presenter. Segment clicks make the
 * presenter seek, and removing a recommended segment first asks for confirmation through a reused
 * dialog.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.common.util.ColorResolver;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtil;
import com.zaltatro.fanxing.shortvideo.utils.TipPopupBuilder;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.ScrollSpeedLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PlaybackControl;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.presenter.BigEntryPresenter;
import com.zaltatro.svmontage.material.selection.CheckStateListener;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.view.adapter.SelectedMaterialAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MvCreateDelegate extends BaseLifecycle implements View.OnClickListener, PlaybackControl.PlaybackListener, CheckStateListener {
    private View selectLayout;
    private RecyclerView recyclerView;
    private SelectedMaterialAdapter adapter;
    private BigEntryPresenter presenter;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private LinearLayout createMvButton;
    private MaterialDataSource dataProvider;
    private TextView tipsText;
    private View selectedBarBg;
    /**
     * Starts from the stored preference and becomes false, in memory and in preferences, once the
     * guide is shown, so the MV guide appears at most once while the preference stays false.
     */
    private boolean showMvTip = false;
    private TipPopupBuilder guideTips;
    /**
     * Last state accepted by onPlayStateChanged; it starts false, so a first call with false
     * changes nothing and leaves the button as laid out.
     */
    private boolean mvOpen;
    private TextView createText;
    private TextView mvText;
    private Dialog confirmDialog;
    /**
     * Action the confirmation dialog's positive button runs; it is replaced on every
     * showConfirmDialog call so a reused dialog runs the latest request.
     */
    private Runnable pendingAction;

    public MvCreateDelegate(Activity hostActivity) {
        super(hostActivity);
        showMvTip = PreferenceUtil.getBoolean("show_mv_btn_tip", true);
    }

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        selectLayout = root.findViewById(R.id.sv_video_material_select_layout);
        selectedBarBg = root.findViewById(R.id.selected_bar_bg);
        selectLayout.setVisibility(View.VISIBLE);
        initViews(root);
    }

    private void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv);
        tipsText = (TextView) root.findViewById(R.id.tv_tips);
        createText = (TextView) root.findViewById(R.id.tv_create);
        mvText = (TextView) root.findViewById(R.id.tv_mv);
        createMvButton = (LinearLayout) root.findViewById(R.id.ll_create_mv);
        createMvButton.setOnClickListener(this);
        layoutManager = new ScrollSpeedLinearLayoutManger(activity);
        layoutManager.setScrollSpeed(0.35f);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectedMaterialAdapter(dataProvider);
        adapter.setData(dataProvider.getSegments());
        adapter.setListener(new SelectedMaterialAdapter.SelectedMaterialListener() {
            @Override
            public void onItemClick(AudioSegementEntity item, BaseRecyclerAdapter.BaseViewHolder holder) {
                // The selection changes first so that getCurrentSegment below returns the clicked
                // segment, whose start the presenter then seeks to.
                dataProvider.selectSegment(holder.position);
                recyclerView.smoothScrollToPosition(holder.position);
                adapter.notifyDataSetChanged();
                AudioSegementEntity curSelectedItem = dataProvider.getCurrentSegment();
                presenter.sendSeek(curSelectedItem.getStart());
                boolean isPGCUsed = curSelectedItem.isPGCUsed();
                StatsReporter.reportCcMaterialBarClick(isPGCUsed);
            }

            @Override
            public void onDeleteClick(AudioSegementEntity item, BaseRecyclerAdapter.BaseViewHolder holder) {
                // A segment without a material has nothing to remove, so the click is ignored.
                if (item == null || item.mMaterial == null) {
                    return;
                }
                // For a recommended segment the removal waits for the dialog's positive answer;
                // otherwise it runs at once.
                showConfirmDialog(item.isPGCUsed(), "推荐的素材更加匹配音乐风格，确定要删除吗？", new Runnable() {
                    @Override
                    public void run() {
                        StatsReporter.reportCcMaterialBottomDel(item.isPGCUsed());
                        // The removal is done by passing the material's id to selectById on the
                        // data source.
                        dataProvider.selectById(item.mMaterial.getId());
                    }
                });

            }

            @Override
            public void onPlayClick(AudioSegementEntity item, int position) {
                // Reported before the null check, so a click on an empty slot is still counted,
                // with false.
                StatsReporter.reportCcMaterialFullPreview(item != null && item.isPGCUsed());
                if (item == null || item.mMaterial == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The cast is needed because the Bundle method takes an ArrayList; the bundle
                // carries all selected segments, the audio and the clicked material's id.
                bundle.putParcelableArrayList("EXTRA_DATA_SELECT", (ArrayList) dataProvider.getSelectedSegments());
                bundle.putParcelable("EXTRA_DATA_AUDIO", dataProvider.getAudio());
                bundle.putString("EXTRA_SELECT_ID", item.mMaterial.getId());
                ActivityRouter.getInstance().openWithExtras(getContext(), "SelectedMaterialPreviewActivity", bundle);
            }
        });
        recyclerView.setAdapter(adapter);
        // The hint is filled once here and again on each onSelectionChanged.
        updateTips();
        presenter.loadUploadConfig();
    }

    private void setCreateTexts() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("做原创");
        StyleSpan styleSpan3 = new StyleSpan(Typeface.BOLD_ITALIC);
        // Each span covers its whole string: three characters here and two for the second label,
        // both bold italic.
        spannableString.setSpan(styleSpan3, 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        createText.setText(spannableString);

        SpannableStringBuilder spannableString1 = new SpannableStringBuilder();
        spannableString1.append("MV");
        StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD_ITALIC);
        spannableString1.setSpan(styleSpan1, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mvText.setText(spannableString1);
    }

    private void showMvGuide() {
        // This runs from a delayed runnable, so the views or the host may already be gone.
        if (createMvButton == null || isHostInvalid()) {
            return;
        }
        // Cleared before showing, so later SelectionEvents no longer schedule the guide.
        showMvTip = false;
        PreferenceUtil.putBoolean("show_mv_btn_tip", false);
        // The popup is built once and then reused for later shows and for dismissal.
        if (guideTips == null) {
            guideTips = new TipPopupBuilder().setLayoutResId(R.layout.dk_guide_crate_mv_tips)
                    .setPaddingBottom(ScreenUtils.dip2px(AppGlobal.getApplication(), 2.0f))
                    .setPaddingRight(ScreenUtils.dip2px(AppGlobal.getApplication(), 5.0f))
                    .setHintText("上传全段视频，生成专属串串MV")
                    .setShowDurationMs(2000L);
        }
        guideTips.show(createMvButton);
    }

    @Override
    public void onDataChanged(MaterialDataSource selectedCollection) {
        dataProvider = selectedCollection;
        dataProvider.setOnChangeListener(this);
    }

    @Override
    public void onSelectionChanged() {
        // Rebinds the strip, scrolls to the data source's current index and refreshes the hint, so
        // all three agree after each change.
        adapter.setData(dataProvider.getSegments());
        recyclerView.smoothScrollToPosition(dataProvider.getCurrentIndex());
        updateTips();
    }

    private void updateTips() {
        // When isEmpty() returns true a fixed message is shown; otherwise the count sentence is
        // built.
        if (dataProvider.isEmpty()) {
            tipsText.setText("已选好素材，快去拼接吧");
        } else {
            // The figure shown is getTrackCount() minus getSelectedCount(); for example 8 and 5
            // show 3. The bracketed recommendation note is added only when getMaxCount() is above
            // zero.
            int selectedCount = dataProvider.getSelectedCount();
            int maxSelectedCount = dataProvider.getTrackCount();
            int needSelectedCount = maxSelectedCount - selectedCount;
            int pgcUsedCount = dataProvider.getMaxCount();
            // The missing count is passed a second time as the text to highlight, so with 3
            // missing the match string is "3"; the bracketed note appears only when getMaxCount()
            // is above zero.
            CharSequence charSequence = StringUtils.highlightMatchBold("还需要选择 " + needSelectedCount +
                " 个素材" + (pgcUsedCount <= 0 ? "" : String.format(Locale.getDefault(), "（已为你推荐%d个）", pgcUsedCount)), "" + needSelectedCount,
                    ColorResolver.getColor(R.color.dk_c_ffaa00), true);
            tipsText.setText(charSequence);
        }
    }

    @Override
    public void onItemStateChanged(VideoMaterialItem materialItem, boolean isSelect) {
    }

    @Override
    public void onPlay() {
        // Guards play callbacks that arrive before attachView; the bar and its background are
        // hidden together while playing and shown again on pause.
        if (selectLayout != null) {
            selectLayout.setVisibility(View.GONE);
            selectedBarBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayPause() {
        if (selectLayout != null) {
            selectLayout.setVisibility(View.VISIBLE);
            selectedBarBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isOpenMv) {
        // Each branch returns when the state did not change, so repeated calls report no extra
        // exposure and set no texts again; mvOpen is updated only after a real change.
        if (isOpenMv) {
            if (mvOpen == isOpenMv) {
                return;
            }
            // Exposure is reported only on a change from closed to open, keyed by the audio's
            // album id.
            StatsReporter.reportLvMvBtnExp(dataProvider.getAudio().albumAudioId);
            setCreateTexts();
            createMvButton.setVisibility(View.VISIBLE);
        } else {
            if (mvOpen == isOpenMv) {
                return;
            }
            if (createMvButton != null)
                createMvButton.setVisibility(View.INVISIBLE);
            // A guide still on screen is closed when MV mode is left.
            if (guideTips != null) {
                guideTips.dismiss();
            }
        }
        mvOpen = isOpenMv;
    }

    public void onEventMainThread(SelectionEvent event) {
        // The tip is scheduled only while MV mode is open and the tip is still pending; the
        // runnable checks both again after 2000 ms, since either may change during the wait.
        if (mvOpen && createMvButton != null && showMvTip) {
            createMvButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mvOpen && showMvTip) {
                        showMvGuide();
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog and the guide popup are dismissed here because the host is being destroyed.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (guideTips != null) {
            guideTips.dismiss();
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
        this.presenter = (BigEntryPresenter) presenter;
    }

    // Recommended (PGC) materials ask for confirmation before the action runs
    private void showConfirmDialog(boolean isPGCUsed, String msg, Runnable action) {
        // Stored before any branch, so a dialog created by an earlier call runs this action.
        this.pendingAction = action;
        if (isPGCUsed) {
            // If the dialog is already showing, only the pending action is replaced and nothing
            // else happens.
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                if (confirmDialog == null) {
                    // Created only once; its callbacks read pendingAction at click time instead of
                    // capturing the action passed to this call.
                    confirmDialog = DialogUtils.showDialog(getActivity(), null, msg, "否", "是", new DialogUtils.DialogCallback() {
                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                            if (pendingAction != null) {
                                pendingAction.run();
                            }
                        }
                    });
                } else if (!confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            }
        } else {
            // Items that are not recommended skip the dialog and run the action straight away.
            if (action != null) {
                action.run();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_create_mv) {
            // The toast only warns when materials are already chosen; the picker opens either way.
            if (dataProvider.getSelectedCount() > 0) {
                ToastUtil.makeTextToastWithGravity(AppGlobal.getApplication(), "上传后，将移除原来选择的所有素材", Gravity.CENTER);
            }
            StatsReporter.reportLvMvBtnClick(dataProvider.getAudio().albumAudioId);
            // getMinCount() is passed as the second argument of selectBeat and later used as the
            // end time of the chosen clip.
            int playDurationMs = dataProvider.getMinCount();
            BeatEntity beatEntity = new BeatEntity();
            beatEntity.audio = dataProvider.getAudio();
            beatEntity.audio.isMv = true;
            SvHelperProvider.getHelpers().materialSelectHelper.selectBeat(getContext(), playDurationMs, Integer.MAX_VALUE, true, false, beatEntity,
                new MaterialListenerAdapter() {
                    @Override
                    public void onSelected(List<MaterialItem> materialItems, Context context) {
                        // Only the first chosen item is used, so the list must not be empty.
                        MaterialItem materialItem = materialItems.get(0);
                        SMLvSession lvSession = dataProvider.getMvSession();
                        // The clip runs from 0 to getMinCount(), so its duration equals
                        // getMinCount(); for 15000 the range is 0 to 15000 with duration 15000.
                        materialItem.startTime = 0L;
                        materialItem.endTime = dataProvider.getMinCount();
                        VideoMaterialEntity mvData = new VideoMaterialEntity(materialItem);
                        mvData.duration = materialItem.endTime - materialItem.startTime;
                        mvData.mAudioEntity = lvSession.mAudioEntity;
                        // The MV entity is attached to the session from getMvSession(), shares
                        // that session's audio entity and takes the audio name as its title.
                        lvSession.mvData = mvData;
                        mvData.mSessionTitle = dataProvider.getAudio().audio_name;
                        VideoEditPlayParam videoEditPlayParam = new VideoEditPlayParam();
                        videoEditPlayParam.update(mvData);
                        mvData.addVideoEditPlayParam(videoEditPlayParam);
                        // The finished session goes to the SelectionSpec result listener, and the
                        // host activity closes only when finishForResult is set.
                        SelectionSpec.getInstance().resultListener.onSessionReady(lvSession);
                        if (SelectionSpec.getInstance().finishForResult) {
                            ((Activity) rootView.getContext()).finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                });
        }
    }
}
