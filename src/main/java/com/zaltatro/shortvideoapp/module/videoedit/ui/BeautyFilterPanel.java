/*
 * Hosts a filter panel (with a beauty-shape tab) in the video editor. The panel lets the user
 * preview filters from a horizontal list and then keep or undo the choice through the presenter.
 * show() saves the filter index already in effect, clears the applied flag and inflates the stub
 * on first use. Each list click applies a filter as a preview. confirm() re-applies the current
 * index as complete, while cancel() restores the saved index. attachView, setDataProvider and a
 * presenter must all be in place before show() or any click.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FilterAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyFilterContract;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * 滤镜及美型面板
 */
public class BeautyFilterPanel extends BaseLifecycle implements View.OnClickListener, AdapterView.OnItemClickListener, BeautyFilterContract.BeautyFilterView {

    /**
     * Gets the selected filter entity on every applyFilter call, which uses it without a null
     * check.
     */
    private VideoEditView dataProvider;
    private BeautyFilterContract.BeautyFilterPresenter presenter;
    private VideoEditPlayParam playParam;
    private ViewStub viewStub;
    private View beautyView;

    // 当前界面是否应用了
    private boolean applied = true;
    /**
     * Filter index in effect when show() ran, restored by cancel().
     */
    private int defaultFilterIndex = 0;

    // ----------------------------------------------以下滤镜列表视图
    private RadioGroup typeGroup;
    private ViewGroup filterContainer;
    private ViewGroup beautyContainer;

    private View cancelButton;
    private View confirmButton;

    private SvHorizontalListView filterListView;
    private BaseAdapter filterAdapter;
    /**
     * Holds the selected index and per-index model path and strength, and is shared with
     * FilterAdapter so the list draws the current selection.
     */
    private FilterController filterController;

    /**
     * 1 is the filter tab and 2 the beauty tab, switched by the radio group; confirm and cancel
     * only act in mode 1.
     */
    private int tabMode = 1;    // 当前面板的模式

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    public BeautyFilterPanel(Activity context){
        super(context);
        filterController = SvHelperProvider.getHelpers().filterControllerFactory.create(activity);
        // Created disabled, using the activity field set by the BaseLifecycle constructor.
        filterController.setEnabled(false);
    }

    @Override
    public void attachView(View parentView) {
        super.attachView(parentView);
        // show() inflates this stub, so attachView must run first.
        viewStub = (ViewStub) parentView.findViewById(R.id.sv_video_edit_fun_beauty);
    }

    @Override
    public void show(VideoEditPlayParam playParam) {
        // With applied false, exactly one later confirm or cancel takes effect; repeated calls do
        // nothing until the next show().
        applied = false;
        // If index 3 is active and the user previews 5, cancel re-applies 3.
        defaultFilterIndex = filterController.getSelectedIndex();
        this.playParam = playParam;
        // A ViewStub can only be inflated once, so the inflated view is kept and reused.
        if(beautyView == null){
            initBeautyPanel();
        }
        beautyView.setVisibility(View.VISIBLE);
    }

    private void initBeautyPanel(){
        beautyView = viewStub.inflate();
        typeGroup = (RadioGroup) beautyView.findViewById(R.id.videoedit_beauty_type);
        // INVISIBLE, not GONE, keeps both containers' layout space when tabs switch.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.videoedit_radio_filter){
                    tabMode = 1;
                    filterContainer.setVisibility(View.VISIBLE);
                    beautyContainer.setVisibility(View.INVISIBLE);
                }else if (checkedId == R.id.videoedit_radio_beauty){
                    tabMode = 2;
                    filterContainer.setVisibility(View.INVISIBLE);
                    beautyContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        filterContainer = (ViewGroup) beautyView.findViewById(R.id.videoedit_filter);
        beautyContainer = (ViewGroup) beautyView.findViewById(R.id.videoedit_beauty);
        // 初始化滤镜列表视图
        filterListView = (SvHorizontalListView) beautyView.findViewById(R.id.sv_video_edit_filter_listview);

        cancelButton = beautyView.findViewById(R.id.videoedit_beauty_cancel);
        cancelButton.setOnClickListener(BeautyFilterPanel.this);
        confirmButton = beautyView.findViewById(R.id.videoedit_beauty_confirm);
        confirmButton.setOnClickListener(BeautyFilterPanel.this);

        // The 1dp divider is converted to pixels for the current screen density.
        filterListView.setDividerWidth(ScreenUtils.dip2px(AppGlobal.getApplication(), 1.0F));
        filterAdapter = new FilterAdapter(activity, filterController);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.videoedit_beauty_cancel){
            cancel();
        }else if (id == R.id.videoedit_beauty_confirm){
            confirm();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click is only a preview, so isSelectComplete is false.
        applyFilter(position, false);
    }

    /**
     * Sets the controller's index and reads back the entity for that index. It then updates the
     * data provider, redraws the list and sends the model path and strength to the presenter.
     * Finally it reports a statistics event.
     */
    private void applyFilter(int position, boolean isSelectComplete) {
        filterController.setSelectedIndex(position);
        SVFilterDataEntity filterData = filterController.getSelectedFilter();
        dataProvider.setFilter(filterData);
        if(filterAdapter != null){
            filterAdapter.notifyDataSetChanged();
        }
        String modelPath = filterController.getModelPath(position);
        float strength = filterController.getStrength(position);

        presenter.setFilter(modelPath, strength, isSelectComplete);

        // Falls back to an empty identity when the entity or its identity is null.
        String identity = "";
        if (filterData != null && filterData.getAndroid_identity() != null) {
            identity = filterData.getAndroid_identity();
        }
        StatisticsReporter.onEvent("dk_beat_edit_filter_select", identity);
    }

    public void confirm(){
        if (tabMode == 1){
            // Setting applied before applyFilter means the call passes true as isSelectComplete.
            if(!applied) {
                applied = true;
                // Re-applies the index last chosen in the list, this time marked complete.
                applyFilter(filterController.getSelectedIndex(), applied);
                presenter.confirmFilter();
                hide();
            }
        }else if(tabMode == 2){

        }
    }

    @Override
    public void cancel(){
        if (tabMode == 1){
            if(!applied) {
                applied = true;
                // Reverts to the index saved in show(), also marked complete, before the presenter
                // cancels.
                applyFilter(defaultFilterIndex, applied);
                presenter.cancelFilter();
                hide();
            }
        }else if(tabMode == 2){

        }
    }

    @Override
    public void hide(){
        // hide() may run before the first show(), when nothing is inflated yet.
        if(beautyView != null) {
            beautyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isReady() {
        // Readiness is the negation of the base class's invalid state.
        return !isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        // Both bindPresenter and this cast require a BeautyFilterPresenter; any other Presenter
        // throws ClassCastException.
        this.presenter = (BeautyFilterContract.BeautyFilterPresenter) presenter;
    }
}
