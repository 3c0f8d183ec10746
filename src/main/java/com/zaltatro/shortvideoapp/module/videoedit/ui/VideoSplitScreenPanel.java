/*
 * Bottom panel for picking a split-screen layout for the current clip. The panel is inflated from
 * a ViewStub the first time it is shown. show() sets the title by orientation, then bindPanelData
 * pushes state to the data provider and presenter, preselects the clip's stored layout and seeks
 * to that clip. Tapping an item updates the provider and the preview at once. Confirm builds a
 * param node for the clip from the adapter's selection; cancel calls presenter.onCancel. Both hide
 * the panel, call clearSplitScreen and refresh the preview. attachView, setDataProvider and
 * setPresenter must all run before the first show, because inflation and binding dereference their
 * results.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.VideoFunAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.SplitScreenContract;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvSplitScreenParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

import java.util.List;

public class VideoSplitScreenPanel extends BaseLifecycle implements View.OnClickListener, SplitScreenContract.SplitScreenView {
    private RecyclerView recyclerView;
    private CheckBox applyAllCheckBox;
    //底部分屏面板控件
    private ViewStub panelStub;

    private View panelView;
    private TextView titleView;
    /**
     * Blocks repeat calls to show; only hide resets it, so a second show without hide does
     * nothing.
     */
    private boolean isShowing;
    private SplitScreenContract.SplitScreenPresenter presenter;
    private VideoEditView dataProvider;
    /**
     * Param read for the current clip at bind time; used only to preselect the adapter item.
     */
    private SplitScreenParamNode splitScreenParam;
    private VideoFunAdapter adapter;

    private View cancelView;
    private View confirmView;

    @Override
    public void setPresenter(Object presenter) {
        this.bindPresenter((Presenter) presenter);
    }

    public VideoSplitScreenPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // The stub found here is what inflatePanel inflates, so attachView has to run before the
        // first show.
        panelStub = rootView.findViewById(R.id.sv_video_edit_func_split_screen);
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void show(VideoEditPlayParam editPlayParam) {
        if (isShowing || editPlayParam == null) {
            return;
        }
        isShowing = true;
        // Inflation happens once; later shows reuse panelView and its adapter and only rebind
        // data.
        if (panelView == null) {
            inflatePanel();
        }
        if (titleView != null) {
            titleView.setText(editPlayParam.isHorizontal() ? "分屏" : "画面调节");
        }
        panelView.setVisibility(View.VISIBLE);
        bindPanelData();
    }

    private void bindPanelData() {
        presenter.setPanelShowing(true);
        dataProvider.setSplitScreenParams(dataProvider.getSplitScreenParams());
        dataProvider.setSplitScreenVisible(true);
        VideoEditPlayParam playParam = dataProvider.getCurrentPlayParam();
        // A null result means the clip has no stored split-screen setting.
        splitScreenParam = dataProvider.getSplitScreenParam(playParam.itemIndex);
        // The adapter's selection is set from this clip's stored param, or reset to -1 when the
        // clip has none.
        adapter.setSelectedType(splitScreenParam != null ? splitScreenParam.partCount : -1);
        adapter.refresh();
        applyAllCheckBox.setChecked(dataProvider.isSplitScreenEnabled());
        // Seeks to the clip's start time, cast to int, plus the provider's offset for the clip, so
        // the preview shows the clip being edited.
        presenter.seekTo((int) dataProvider.getStartTimeOf(playParam.itemIndex) + dataProvider.getOffsetAt(playParam.itemIndex, 20));
        StatisticsReporter.onEvent("dk_beatpoint_edit_painting", "20");
    }

    private void inflatePanel() {
        panelView = panelStub.inflate();
        int pannelHeight;
        // Filter index 2 selects the template panel height; any other value selects the normal
        // height.
        if(dataProvider.getFilterIndex()==2){
            pannelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        }else {
            pannelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }
        // Assumes the stub inflates into a FrameLayout parent, or this cast throws.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.height = pannelHeight;
        titleView = (TextView) panelView.findViewById(R.id.tv_title);
        applyAllCheckBox = (CheckBox)panelView.findViewById(R.id.videoedit_splitscreen_apply_all);
        // The listener only reports the check; the apply-all choice itself is read from the
        // checkbox when confirm is pressed.
        applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StatisticsReporter.onEvent("dk_beatpoint_edit_painting", "23");
                }
            }
        });
        recyclerView = (RecyclerView) panelView.findViewById(R.id.sv_video_split_screen_recyclerview);
        cancelView = panelView.findViewById(R.id.sv_videoedit_split_screen_cancel);
        cancelView.setOnClickListener(this);
        confirmView = panelView.findViewById(R.id.sv_videoedit_split_screen_confirm);
        confirmView.setOnClickListener(this);

        List<VideoFunEntity> videoSeparateList = dataProvider.getFunEntities();

        adapter = new VideoFunAdapter(getContext());
        adapter.setData(videoSeparateList);
        adapter.setOnFunItemClickListener(new VideoFunAdapter.OnFunItemClickListener() {
            @Override
            public void onFunItemClick(VideoFunEntity entity) {
                // The adapter holds the selection that confirm later reads through
                // getSelectedType.
                adapter.setSelectedType(entity.type);
                adapter.refresh();
                VideoEditPlayParam playParam = dataProvider.getCurrentPlayParam();
                // Writes the chosen type for the current clip right away so the preview shows it
                // before confirm.
                dataProvider.updateSplitScreen(playParam.itemIndex, entity.type, false);
                presenter.updatePreview();

                // Maps type to a statistics id: -1 to "2", 1 to "21", 3 to "22", 2 to "24"; any
                // other type sends an empty id.
                String id = "";
                if (entity.type == -1) {
                    id = "2";
                } else if (entity.type == 1) {
                    id = "21";
                }else if (entity.type == 3) {
                    id = "22";
                }else if (entity.type == 2) {
                    id = "24";
                }

                StatisticsReporter.onEvent("dk_beatpoint_edit_painting", id, "", StatisticsParamBuilder.create()
                        .put("hash", dataProvider.getAudioPath())
                        .put("type", dataProvider.getFilterIndex() + "")
                        .build());
            }
        });

        // One span in horizontal orientation lays the items out as a single scrolling row.
        GridLayoutManager splitScreenLayoutManager = new GridLayoutManager(activity, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(splitScreenLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requires panelView to exist, so it must not be called before the first show.
     */
    public void hide() {
        isShowing = false;
        panelView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isViewInvalid() {
        return isInvalid();
    }

    public void bindPresenter(Presenter presenter) {
        this.presenter = (SplitScreenContract.SplitScreenPresenter) presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_videoedit_split_screen_confirm) {
            hide();
            VideoEditPlayParam editPlayParam = dataProvider.getCurrentPlayParam();
            // Comes from the last item click, or from the stored param preselected in
            // bindPanelData, or -1.
            int type = adapter.getSelectedType();
            SvSplitScreenParamNode splitScreenParamNode = new SvSplitScreenParamNode();
            splitScreenParamNode.partCount = type;
            // When checked, the provider is enabled, removeSplitScreen gets the chosen type and
            // setSplitScreenParam gets true; otherwise it is disabled, removeSplitScreen gets -1
            // and setSplitScreenParam gets false.
            if (applyAllCheckBox.isChecked()) {
                dataProvider.setSplitScreenEnabled(true);
                dataProvider.removeSplitScreen(type);
                dataProvider.setSplitScreenParam(editPlayParam.itemIndex, splitScreenParamNode, true);
            } else {
                dataProvider.setSplitScreenEnabled(false);
                dataProvider.removeSplitScreen(-1);
                dataProvider.setSplitScreenParam(editPlayParam.itemIndex, splitScreenParamNode, false);
            }

            // clearSplitScreen runs after the node is stored and before the presenter is told to
            // confirm and refresh.
            dataProvider.clearSplitScreen();
            presenter.onConfirm();
            presenter.updatePreview();

            String reportType = "";
            // Only types 1 to 3 are reported, so confirming with -1 sends no event; the third
            // value is "1" when apply-all is checked.
            if (type == 1) {
                reportType = "1";
            } else if (type == 2) {
                reportType = "2";
            } else if (type == 3) {
                reportType = "3";
            }
            if (!TextUtils.isEmpty(reportType)) {
                StatisticsReporter.onEvent("dk_beatpoint_painting_screen", reportType, applyAllCheckBox.isChecked() ? "1" : "");
            }

        } else if (id == R.id.sv_videoedit_split_screen_cancel) {
            // Cancel notifies the presenter before clearSplitScreen, the opposite order from
            // confirm.
            hide();
            presenter.onCancel();
            dataProvider.clearSplitScreen();
            presenter.updatePreview();
        }
    }

}
