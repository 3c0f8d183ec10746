package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

/**
 * Base for recording panels. Initialization is deferred to the first show(), and visibility is
 * applied through rootView.
 */
public abstract class RecordBasePresenter<T> extends BaseLifecycle
		implements RecordContract.RecordPresenterView<T> {
	protected T presenter;
	protected boolean initialized = false;

	/**
	 * Every way of handing the presenter in (attachPresenter, bindPresenter, setPresenter) ends in
	 * onSelect. The cast is unchecked against T. A non-Presenter argument fails here, but a
	 * Presenter of the wrong subtype fails only where it is used.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attachPresenter(Object presenter) {
		onSelect((T) presenter);
	}

	@Override
	public void bindPresenter(Object presenter) {
		attachPresenter(presenter);
	}

	/**
	 * The host hands the page's root view in once it exists; the panel then finds its own views
	 * in it (bindView, then initViews). The page's root is not kept as rootView: each panel sets
	 * rootView to its own view (in bindView, initViews or init), which show() and hide() toggle.
	 */
	@Override
	public void attachView(View view) {
		if (view != null) {
			bindView(view);
			initViews(view);
		}
	}

	/**
	 * Finds the panel's views in the page's root view. Called from attachView.
	 */
	public void initViews(View view) {
	}

	public RecordBasePresenter(Activity activity) {
		super(activity);
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public boolean isActivityFinished() {
		// A null activity is treated as finished.
		return getActivity() == null || getActivity().isFinishing();
	}

	public void onSelect(T presenter) {
		this.presenter = presenter;
	}

	@Override
	public void bindView(View view) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Because the hidden state is routed to hide() and show(), the first un-hide also triggers
		// init.
		if (hidden) {
			hide();
		} else {
			show();
		}

	}

	public void show() {
		// init runs at most once, on the first show, and never from the constructor.
		if (!initialized) {
			init();
			initialized = true;
		}
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}
		hidden = false;
	}

	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
		hidden = true;
	}

	protected abstract void init();

	public void handleMessage(Message msg) {

	}
}
