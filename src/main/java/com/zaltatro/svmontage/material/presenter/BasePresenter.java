/*
 * Base for the material-screen presenters: the constructor binds the presenter to its view through
 * setPresenter and keeps the data source and PresenterManager for subclasses. onArguments and
 * onEvent do nothing here, so subclasses override only the events they handle.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;

public abstract class BasePresenter implements PresenterEventListener {
	protected PresenterManager presenterManager;
	protected MaterialDataSource selectedCollection;
	protected BaseView<Presenter> view;

	public BasePresenter(BaseView<Presenter> view, MaterialDataSource collection, PresenterManager presenterManager) {
		this.view = view;
		this.view.setPresenter(this);
		selectedCollection = collection;
		this.presenterManager = presenterManager;
	}

	@Override
	public void onArguments(Bundle arguments) {

	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {

	}

	@Override
	public boolean isViewReleased() {
		return view == null || view.isReleased();
	}
}
