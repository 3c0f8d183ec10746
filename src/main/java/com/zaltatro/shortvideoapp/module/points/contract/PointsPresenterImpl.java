/*
 * Fans points home data out from one presenter to one main view and any number of sub-views.
 * addSubView registers each sub-view by id. loadHomeData fetches the home entity, and dispatchData
 * delivers it to the main view first, then to the sub-views. The rule entity is fetched on demand
 * and reused while it reports success. Handler messages are offered to the views in the same order
 * until one consumes them.
 */
package com.zaltatro.shortvideoapp.module.points.contract;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointRuleEntity;
import com.zaltatro.shortvideoapp.module.points.protocol.PointsBaseProtocol;
import com.zaltatro.shortvideoapp.module.points.protocol.PointsListProtocol;
import com.zaltatro.shortvideoapp.module.points.protocol.PointsQueryProtocol;

import rx.Observable;
import rx.functions.Func1;

public class PointsPresenterImpl implements DataConsumer<SvPointHomeEntity>, PointsPresenter {

    private PointsMainView mainView;
    /**
     * Keyed by getId(), so a second view with the same id replaces the first. SparseArray iterates
     * in ascending key order, so sub-views are reached by ascending id.
     */
    private SparseArray<PointsHomeView> subViews;
    /**
     * Holds the last fetched rule whether it succeeded or not. It is replayed only while its
     * success flag is true; otherwise the rule is fetched again.
     */
    private SvPointRuleEntity ruleEntity = null;
    private RecyclerView.RecycledViewPool viewPool;

    public PointsPresenterImpl(PointsMainView mainView) {
        this.mainView = mainView;
        this.mainView.attachPresenter(this);
        subViews = new SparseArray<>();
    }


    @Override
    public void onCreate(Bundle args) {

    }

    @Override
    public boolean isFinished() {
        // A missing main view counts as finished.
        return mainView == null || mainView.isFinishing();
    }

    public void addSubView(PointsHomeView view) {
        if (view == null) {
            return;
        }
        subViews.put(view.getId(), view);
        view.attachPresenter(this);
    }

    @Override
    public void accept(SvPointHomeEntity entity) {
        dispatchData(entity);
    }

    /**
     * The entity is passed on as given, so a null from accept reaches every view. Null sub-view
     * entries are skipped.
     */
    public void dispatchData(SvPointHomeEntity entity) {
        if (mainView != null) {
            mainView.accept(entity);
        }
        int count = subViews.size();
        for (int i = 0; i < count; i++) {
            PointsHomeView view = subViews.valueAt(i);
            if (view != null) {
                view.accept(entity);
            }
        }
    }

    public void loadHomeData() {
        // Needs a non-null mainView for its context. On a network error or a failure no view is
        // notified, and a null result is dropped.
        PointsBaseProtocol protocol = new PointsListProtocol(mainView.getContext())
                .addCommonParams(UserSession.getKugouId());
        protocol.sendRequest(true, new BaseProtocol.ClassObjectHandler<SvPointHomeEntity>() {
            @Override
            public void onObject(SvPointHomeEntity entity) {
                if (entity != null) {
                    dispatchData(entity);
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public RecyclerView.RecycledViewPool getViewPool() {
        // The pool is created on the first call and then reused, so every caller shares one pool.
        if (viewPool == null) {
            viewPool = new RecyclerView.RecycledViewPool();
        }
        return viewPool;
    }

    @Override
    public Observable<SvPointRuleEntity> getRuleObservable() {
        // A successful cached rule is emitted synchronously through Observable.just, without a
        // request.
        if (ruleEntity != null && ruleEntity.success) {
            return Observable.just(ruleEntity);
        }
        // Each emission is cast to SvPointRuleEntity and stored in ruleEntity before it is passed
        // on. A later call therefore reuses it if its success flag is set.
        return PointsBaseProtocol.toObservable(new PointsQueryProtocol(mainView.getContext())
                .addCommonParams(UserSession.getKugouId()), SvPointRuleEntity.class).map(new Func1<Object, SvPointRuleEntity>() {
            @Override
            public SvPointRuleEntity call(Object obj) {
                return saveRule((SvPointRuleEntity) obj);
            }

            public SvPointRuleEntity saveRule(SvPointRuleEntity entity) {
                ruleEntity = entity;
                return ruleEntity;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The main view is asked first, then each sub-view in id order. The walk stops at the
        // first callback that returns true, and views that are not Handler.Callback are skipped.
        boolean handle = false;
        if (mainView instanceof Handler.Callback) {
            Handler.Callback cb = (Handler.Callback) mainView;
            handle = cb.handleMessage(msg);
            if (handle) {
                return true;
            }
        }

        int count = subViews.size();
        for (int i = 0; i < count; i++) {
            PointsHomeView view = subViews.valueAt(i);
            if (view instanceof Handler.Callback) {
                Handler.Callback callback = (Handler.Callback) view;
                handle = callback.handleMessage(msg);
                if (handle) {
                    return true;
                }
            }
        }
        // Any true result has already returned, so this point is reached only with false.
        return handle;
    }


}
