/*
 * A presenter contract for the points screens. It also handles Handler messages, supplies a shared
 * recycled view pool, and exposes the points rule data as an Observable.
 */
package com.zaltatro.shortvideoapp.module.points.contract;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointRuleEntity;

import rx.Observable;

public interface PointsPresenter extends Handler.Callback, Presenter {

    RecyclerView.RecycledViewPool getViewPool();

    /**
     * 积分规则
     */
    Observable<SvPointRuleEntity> getRuleObservable();
}
