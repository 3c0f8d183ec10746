/*
 * Presenter contract for a multi-page host: selecting or scrolling to positions, control
 * visibility, a duration, a title, page scroll state and each position's fragment.
 */
package com.zaltatro.shortvideoapp.common.presenter.feature;

import android.support.v4.app.Fragment;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

/**
 * 一个拥有多个子页面的容器接口
 */
public interface PagerHost extends Presenter {

    void setCurrentItem(int position);

    void scrollTo(int position, float positionOffset, int positionOffsetPixels);

    void setDuration(long duration);

    void setControlsVisible(boolean visible, boolean anim);

    String getTitle();

    void onPageScrollStateChanged(int state);

    Fragment getFragment(int position);
}
