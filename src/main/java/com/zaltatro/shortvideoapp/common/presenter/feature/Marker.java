package com.zaltatro.shortvideoapp.common.presenter.feature;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

/**
 * 该接口无具体行为，仅作标记。
 */
public interface Marker extends Presenter {
}
