/*
 * Groups the controller and view callbacks for editing a segment: trimming a range, changing speed
 * at a position, and reporting volume or range changes back to the view.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.material.presenter.PresenterEventListener;

public interface SegmentListeners {

    interface TrimController extends PresenterEventListener {

        /**
         * s and e are the range bounds, and isAdjusting is passed with each update, the same flag
         * TrimListener.onRangeChanged receives.
         */
        void trimRange(long s, long e, boolean isAdjusting);
    }

    interface SpeedController extends PresenterEventListener {

        void setSpeed(long position, float speed);

        void trimSegment(long s, long e, boolean isAdjusting);
    }

    interface VolumeListener extends BaseView<Presenter> {

        void onVolumeChanged(float volume);
    }

    interface TrimListener extends BaseView<Presenter> {

        void onRangeChanged(long s, long e, boolean isAdjusting);
    }
}
