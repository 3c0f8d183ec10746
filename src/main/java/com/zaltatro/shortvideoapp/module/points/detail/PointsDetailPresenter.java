/*
 * Plugs points detail entries into BaseListPresenter, passing the view and the bundle through.
 * hasMore always answers false, so no page after the first is reported.
 */
package com.zaltatro.shortvideoapp.module.points.detail;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;

public class PointsDetailPresenter extends BaseListPresenter<SvPointsDetailEntity> {
	public PointsDetailPresenter(ListContract.ListView2<SvPointsDetailEntity> view, Bundle bundle) {
		super(view, bundle);
	}

	@Override
	public void loadData(boolean firstPage) {

	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void restoreState(Bundle outState) {

	}
}
