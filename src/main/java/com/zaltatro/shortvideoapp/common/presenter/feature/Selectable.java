/*
 * Presenter that can report through isSelected whether it is currently selected.
 */
package com.zaltatro.shortvideoapp.common.presenter.feature;

import com.zaltatro.shortvideoapp.common.presenter.Presenter;

public interface Selectable extends Presenter {
    boolean isSelected();
}
