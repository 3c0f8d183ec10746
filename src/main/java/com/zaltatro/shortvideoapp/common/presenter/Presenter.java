/*
 * Contract for a component driven by a Facade: Lifecycle calls, view clicks, int-typed events with
 * an optional Bundle, activity results, and queries about the host activity.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 控制器
 * 
 */
public interface Presenter extends Lifecycle {

	/**
	 * View被点击的回调方法
	 */
	public void onViewClick(View view);

	/**
	 * 事件回调方法
	 * 
	 * @param eventType
	 *            事件类型
	 * @param args
	 *            附带的参数
	 */
	public void onEvent(int eventType, Bundle args);

	/**
	 * Activity返回event处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public Activity getHostActivity();

	public boolean isHostFinishing();

	public boolean isVisible();
}
