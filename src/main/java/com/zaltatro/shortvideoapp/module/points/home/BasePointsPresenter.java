/*
 * Points view base whose context is the hosting activity and which counts as invalid whenever the
 * lifecycle reports invalid.
 */
package com.zaltatro.shortvideoapp.module.points.home;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideoapp.module.points.contract.PointsHomeView;

public abstract class BasePointsPresenter extends BaseLifecycle implements PointsHomeView {

    public BasePointsPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isViewInvalid() {
        return isInvalid();
    }
}
