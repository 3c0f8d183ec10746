/*
 * Presenter subtype that adds no methods, so implementing it only changes the type.
 */
package com.zaltatro.shortvideoapp.common.presenter.feature;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

public interface ExposureAware extends Presenter {
}
