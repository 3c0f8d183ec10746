/*
 * Lifecycle calls a facade receives and forwards to each of its presenters.
 */
package com.zaltatro.shortvideoapp.common.presenter;

/**
 * 声明周期
 *
 */
public interface Lifecycle {
	public void onCreate();

	public void onPause();

	public void onResume();

	public void onStart();

	public void onDestroy2();
}
