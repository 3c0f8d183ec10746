/*
 * Base fragment that tracks attach and view state, reports page start and end to statistics around
 * resume and pause, and can measure active time. The duration tracker is created in onCreate only
 * when shouldTrackDuration returns true, then started after super.onResume and stopped in onStop.
 * Trim-memory and user-info events arrive through EventBus handlers and are passed on to
 * dispatchTrimMemory and the overridable onUserEvent.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.config.AppContextHolder;
import com.zaltatro.fanxing.core.common.events.StatisticsManager;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.shortvideo.common.base.AbsFragment;
import com.zaltatro.shortvideo.common.event.TrimMemoryEvent;

public class BaseFragment extends AbsFragment {

	/**
	 * True between onAttach and onDetach.
	 */
	protected boolean isAttached;
	private ActiveDurationHelper durationTracker;
	/**
	 * True between onViewCreated and onDestroyView, so code can check whether the views exist.
	 */
	protected boolean isViewCreated;
    protected Toast toast;

	protected boolean shouldTrackDuration() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldTrackDuration()) {
			durationTracker = new ActiveDurationHelper();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
		AppContextHolder.init(activity.getApplicationContext());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
	}

	@Override
	public void onEventMainThread(TrimMemoryEvent event){
		if(event != null){
			dispatchTrimMemory(event.level);
		}
	}

	public long takeDuration(boolean reset) {
		long duration = 0L;
		if (durationTracker != null) {
			duration = durationTracker.getActiveDuration(reset);
		}
		return duration;
	}

	@Override
	public void onResume() {

		// Page start is reported before super.onResume and page end before super.onPause. One
		// switch, shouldReportPageEvents, turns both off together so they stay paired.
		if (shouldReportPageEvents()) {
			StatisticsManager.onPageStart(getFragmentName());
		}

		super.onResume();
		if (durationTracker != null) {
			durationTracker.start();
		}
	}

	@Override
	public void onPause() {

		if (shouldReportPageEvents()) {
			StatisticsManager.onPageEnd(getFragmentName());
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (durationTracker != null) {
			durationTracker.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
	}

    public boolean shouldReportPageEvents() {
        return true;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isViewCreated = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreated = false;
	}

	public void onEventMainThread(UserInfoEvent event){
		// Ignored once the host activity is finishing and for type 0.
		if(!isActivityFinishing() && event.type != 0){
			onUserEvent(event.type);
		}
	}

	public void onUserEvent(int event){}

	/**
	 * 生成与 ViewPager 适配器相同格式的 Fragment tag
	 */
	protected static String makeFragmentTag(int viewId, long id) {
		// With viewId 7 and id 2 this gives "android:switcher:7:2", so a fragment already added by
		// a pager can be found by tag.
		return "android:switcher:" + viewId + ":" + id;
	}
}
