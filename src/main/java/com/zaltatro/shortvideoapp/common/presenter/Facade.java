package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 用来控制在模块/页面间点事件的传递，并且为模块/页面在接口方式上提供一些便利。
 */
public interface Facade {

    /**
     * 获得持续自己的Activity类
     */
    Activity getActivity();


    /**
     * 获取Facade的寄生Activity
     */
    FacadeHost getHost();

    /**
     * 发送一个事件给当前页面/模块的所以控制器
     */
    void sendEvent(int eventType);

    /**
     * 分发事件
     *
     * @param eventType 事件类型
     * @param args      参数
     */
    public void dispatchEvent(int eventType, Bundle args);

    /**
     * 注册服务
     *
     */
    void registerService(Service service);

    /**
     * BaseFacade expects the implementation class here, not the interface.
     */
    public <T extends Presenter> void unregisterPresenter(Class<T> presenterClz);

    void registerPresenter(Presenter presenter);

    /**
     * Dynamic presenters are not keyed by type, so getPresenter cannot return them, and duplicates
     * are ignored.
     */
    void addDynamicPresenter(Presenter presneter);

    void removeDynamicPresenter(Presenter presneter);

    <T extends Service> T getService(Class<T> severiceClz);

    <T extends Presenter> T getPresenter(Class<T> presenterClz);

    /**
     * 是否正在销毁
     */
    boolean isFinishing();

    /** The host activity as a Context. */
    default Context getContext() {
        return getActivity();
    }

    /** The same as sendEvent. */
    default void sendEmptyMessage(int eventType) {
        sendEvent(eventType);
    }

    /** The same as dispatchEvent. */
    default void sendMessage(int eventType, Bundle args) {
        dispatchEvent(eventType, args);
    }

    /**
     * The registered service or presenter of that type (a service interface is looked up among
     * the services, anything else among the presenters), or null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <T> T getComponent(Class<T> type) {
        if (type == null) {
            return null;
        }
        if (Service.class.isAssignableFrom(type)) {
            return (T) getService((Class) type);
        }
        if (Presenter.class.isAssignableFrom(type)) {
            return (T) getPresenter((Class) type);
        }
        return null;
    }

    /** The same as getComponent. */
    default <T> T getModule(Class<T> type) {
        return getComponent(type);
    }
}
