/*
 * Shows a horizontal list of filters from a FilterController and applies each tapped filter at
 * once, both to the data provider and, through its model path and strength, to the presenter. The
 * selection at showPanel time is remembered so that cancel can re-apply it, while confirm keeps
 * the current one. Both notify the presenter, hide the panel, and run at most once per showing.
 * The list is inflated from a ViewStub on the first showing.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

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
import com.zaltatro.shortvideoapp.module.videoedit.contract.filter.FilterEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.filter.FilterEditView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * 视频滤镜选择界面
 */

public class FilterEditPanel extends BaseLifecycle implements View.OnClickListener, AdapterView.OnItemClickListener, FilterEditView {
	private ViewStub panelStub;
	private View panelView;
	private SvHorizontalListView filterList;

	private BaseAdapter filterAdapter;
	private View cancelButton;
	private View okButton;

	private VideoEditView dataProvider;

	private FilterEditPresenter presenter;

	private FilterController filterController;

	private VideoEditPlayParam playParam;

	public FilterEditPanel(Activity activity) {
		super(activity);
		// Filters start loading in the constructor, with filtering turned off on the controller,
		// before any view exists.
		filterController = SvHelperProvider.getHelpers().filterControllerFactory.createFilterController(activity);
		filterController.setFilterEnabled(false);
		filterController.loadFilters();

	}

	@Override
	public Context getContext() {
		return activity;
	};

	@Override
	public boolean checkInvalid() {
		return isInvalid();
	}

	public void setPresenter(Presenter presenter) {
		this.presenter = (FilterEditPresenter) presenter;
	}

	@Override
    public void attachView(View rootView) {
		super.attachView(rootView);

		panelStub = (ViewStub) rootView.findViewById(R.id.sv_video_edit_fun_filter);
		// 初次载入，设为选中
		int selectIndex = filterController.indexOf(dataProvider.getFilter());
		applyFilter(selectIndex);
	}

	@Override
	public void onClick(View v) {
	    int i = v.getId();
	    if (i == R.id.sv_video_edit_filter_cancel) {
			cancelSelection();
		} else if (i == R.id.sv_filter_ok) {
			confirmSelection();
		}
	}

	public void confirmSelection() {
		// panelHidden makes confirm or cancel run only once per showing; showPanel clears it.
		if (panelHidden)
			return;
		panelHidden = true;
		applyFilter(filterController.getSelectedIndex());

		presenter.onConfirm();

		hidePanel();
	}

	/**
	 * Selection captured at each showPanel and re-applied by cancelSelection.
	 */
	private int savedFilterIndex = 0;

	@Override
	public void cancelSelection() {
		if (panelHidden)
			return;
		panelHidden = true;
		applyFilter(savedFilterIndex);

		// 恢复过滤器应用
		presenter.onCancel();
		hidePanel();
	}

	private void initFilterPanel() {
		panelView = panelStub.inflate();
		int panelHeight;
		// Same height rule as the clip panel: the template dimension only when getFilterIndex
		// returns 2.
		if (dataProvider.getFilterIndex() == 2) {
			panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
		} else {
			panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
		layoutParams.height = panelHeight;

		filterList = (SvHorizontalListView) panelView.findViewById(R.id.sv_video_edit_filter_listview);

		cancelButton = panelView.findViewById(R.id.sv_video_edit_filter_cancel);
		cancelButton.setOnClickListener(this);

		okButton = panelView.findViewById(R.id.sv_filter_ok);
		okButton.setOnClickListener(this);

		filterList.setDividerWidth(ScreenUtils.dp2px(AppGlobal.getApplication(), 1f));

		// The adapter reads the same controller, so the highlighted row follows selectFilter.
		filterAdapter = new FilterAdapter(activity, filterController);
		filterList.setAdapter(filterAdapter);

		filterList.setOnItemClickListener(this);

	}

	@Override
	public void showPanel(VideoEditPlayParam playParam) {
		panelHidden = false;
		// Taken before the panel is shown, so taps made during this showing can be undone.
		savedFilterIndex = filterController.getSelectedIndex();
		this.playParam = playParam;
		if (panelView == null) {
			initFilterPanel();
		}
		panelView.setVisibility(View.VISIBLE);
	}

	public void hidePanel() {
		if (panelView != null)
			panelView.setVisibility(View.GONE);
	}

	/**
	 * Starts true, so confirm or cancel before the first showPanel does nothing.
	 */
	private boolean panelHidden = true;

	@Override
	public void setDataProvider(VideoEditView provider) {
		this.dataProvider = provider;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		applyFilter(position);
	}

	// position参数不一定是上次选中的那一个，因此用参数
	private void applyFilter(int position) {
		// Selecting first makes getSelectedFilter return the new filter. The adapter is refreshed
		// only when it exists, because attachView calls this before inflation.
		filterController.selectFilter(position);
		SVFilterDataEntity filterData = filterController.getSelectedFilter();
		dataProvider.setFilter(filterData);
		if (filterAdapter != null) {
			filterAdapter.notifyDataSetChanged();
		}

		String effectModelPath = filterController.getModelPath(position);
		float intensity = filterController.getStrength(position);
		presenter.setEffectFilter(effectModelPath, intensity);

		// Each call reports a statistics event with the filter's Android identity, or an empty id
		// when there is none.
		String id = "";
		if (filterData != null && filterData.getAndroid_identity() != null) {
			id = filterData.getAndroid_identity();
		}
	    StatisticsReporter.report("dk_beat_edit_filter_select",id);
	}
}
