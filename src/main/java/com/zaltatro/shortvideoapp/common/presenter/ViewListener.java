/*
 * Single click callback, implemented with a no-op default by ViewEventAdapter.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.view.View;

public interface ViewListener {

    /**
     * View被点击的回调方法
     */
    void onViewClick(View view);

}
