/*
 * Presenter that adds a single reset method with no arguments or result.
 */
package com.zaltatro.shortvideoapp.common.presenter.feature;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

public interface Resettable extends Presenter {
    void reset();
}
