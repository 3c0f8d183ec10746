/*
 * Presenter base that holds a view of type T, records the last lifecycle step it received, and is
 * subscribed to the default EventBus from construction until destroy. The lifecycle methods only
 * store the step. destroy also unregisters from EventBus and drops the view, so getView returns
 * null afterwards and destroy must run to end the subscription. Subclasses override
 * onEventMainThread to react to posted MessageEvents and onLevelChanged to react to level changes.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.MessageEvent;
import de.greenrobot.event.EventBus;

public class BaseCommonPresenter<T> {

    public enum LifeStatus {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }

    private LifeStatus lifeStatus;

    private T view;

    public BaseCommonPresenter(T commonView) {
        view = commonView;
        setLifeStatus(LifeStatus.ON_CREATE);
        EventBus.getDefault().register(this);
    }

    public void start() {
        setLifeStatus(LifeStatus.ON_START);
    }

    public void resume() {
        setLifeStatus(LifeStatus.ON_RESUME);
    }

    public void pause() {
        setLifeStatus(LifeStatus.ON_PAUSE);
    }

    public void stop() {
        setLifeStatus(LifeStatus.ON_STOP);
    }

    public void destroy() {
        setLifeStatus(LifeStatus.ON_DESTROY);
        EventBus.getDefault().unregister(this);
        view = null;
    }

    public void onLevelChanged(int level) {
    }

    void setLifeStatus(LifeStatus lifeStatus) {
        this.lifeStatus = lifeStatus;
    }

    public LifeStatus getLifeStatus() {
        return lifeStatus;
    }

    public T getView() {
        return view;
    }


    /**
     * 主线程通知消息
     * @param event 消息事件
     */
    public void onEventMainThread(MessageEvent event) {
    }
}
