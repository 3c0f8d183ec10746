/*
 * Holds the presenters and services of one activity and passes lifecycle calls, events, clicks and
 * activity results on to the presenters. Each presenter or service is keyed by the first interface
 * its class declares directly that extends Presenter or Service. That interface is found by
 * reflection and cached in static maps shared by all facades. Dispatch walks a snapshot of the
 * keyed presenters and then the separate dynamic presenter list, which has no keys. onDestroy2
 * forwards to every presenter and then releaseAll empties both maps and both static caches, while
 * a stopped flag tracks onStop until the next onStart.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideo.common.util.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 控制器基类
 *
 */
public abstract class BaseFacade implements Facade, Lifecycle {

    /**
     * Static, so every facade instance shares it: maps a concrete class to its service interface.
     * Only successful lookups are stored, and releaseAll on any facade clears it.
     */
    private static final Map<Class, Class<Service>> serviceClassCache = new HashMap<Class, Class<Service>>();

    /**
     * Presenter counterpart of serviceClassCache, with the same sharing and clearing rules.
     */
    private static final Map<Class, Class<Presenter>> presenterClassCache = new HashMap<Class, Class<Presenter>>();

    protected Activity activity;

    /**
     * 当前添加的服务映射
     */
    private final Map<Class<? extends Service>, Service> services;

    /**
     * 当前添加的控制器映射
     */
    private final Map<Class<? extends Presenter>, Presenter> presenters;

    /**
     * 动态添加或移除的presenter
     */
    private final List<Presenter> dynamicPresenters;

    protected Context context;

    /**
     * Only interfaces the class declares itself are scanned, in declaration order, not those of
     * its superclasses. Example: FooImpl implements FooService, where FooService extends Service,
     * gives FooService. FooImpl implementing only Service gives null.
     */
    public static Class<Service> findServiceInterface(Class serviceObjClass) {
        Preconditions.checkNotNull(serviceObjClass, "service class could not be null");
        Class<Service> serviceClass = serviceClassCache.get(serviceObjClass);
        if (serviceClass == null) {
            Class<?>[] clzz = serviceObjClass.getInterfaces();
            for (Class<?> c : clzz) {
                // The bare Service interface is skipped so the key is always a specific
                // sub-interface that callers can pass to getService.
                if (Service.class != c && Service.class.isAssignableFrom(c)) {
                    serviceClass = (Class<Service>) c;
                    serviceClassCache.put(serviceObjClass, serviceClass);
                    return serviceClass;
                }
            }
            // No match returns null without caching, so the reflection scan runs again on the next
            // call for that class.
            return serviceClass;
        } else {
            return serviceClass;
        }
    }

    /**
     * Works like findServiceInterface with Presenter in place of Service. For an interface
     * argument, getInterfaces yields its superinterfaces.
     */
    public static Class<Presenter> findPresenterInterface(Class presenterObjClass) {
        Preconditions.checkNotNull(presenterObjClass, "presenter class could not be null");
        Class<Presenter> presenterClass = presenterClassCache.get(presenterObjClass);
        if (presenterClass == null) {
            Class<?>[] clzz = presenterObjClass.getInterfaces();
            for (Class<?> c : clzz) {
                if (Presenter.class != c && Presenter.class.isAssignableFrom(c)) {
                    presenterClass = (Class<Presenter>) c;
                    presenterClassCache.put(presenterObjClass, presenterClass);
                    return presenterClass;
                }
            }
            return presenterClass;
        } else {
            return presenterClass;
        }
    }

    public BaseFacade(Activity activity) {
        this.activity = activity;
        // The application context is kept here, while activity still refers to the host; a null
        // activity fails in this line.
        this.context = activity.getApplicationContext();
        services = new HashMap<Class<? extends Service>, Service>();
        presenters = new HashMap<Class<? extends Presenter>, Presenter>();
        dynamicPresenters = new ArrayList<Presenter>();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public FacadeHost getHost() {
        // Requires the host activity to implement FacadeHost, otherwise the cast throws
        // ClassCastException.
        return (FacadeHost) activity;
    }

    @Override
    public void sendEvent(int eventType) {
        // Events sent this way carry no Bundle, so presenters receive null args.
        dispatchEvent(eventType, null);
    }

    @Override
    public synchronized void dispatchEvent(int eventType, Bundle args) {
        // Iterating a copy lets a presenter register or unregister keyed presenters from inside
        // onEvent without disturbing this loop; HashMap order means keyed presenters are called in
        // no fixed order.
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onEvent(eventType, args);
            }
        }

        // Dynamic presenters run after all keyed ones, and a presenter that is both keyed and
        // dynamic receives the event twice.
        for (Presenter presenter : dynamicPresenters) {
            presenter.onEvent(eventType, args);
        }
    }

    public synchronized void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        }

        for (Presenter presenter : dynamicPresenters) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike events and activity results, clicks reach only keyed presenters, not the dynamic
     * list.
     */
    public synchronized void dispatchViewClick(View view) {
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onViewClick(view);
            }
        }
    }

    @Override
    public synchronized void registerService(Service service) {
        Preconditions.checkNotNull(service, "provideService service could not be null");
        // A class with no qualifying direct interface yields null here, which the next check
        // rejects.
        Class<Service> serviceClz = findServiceInterface(service.getClass());
        Preconditions.checkNotNull(serviceClz, "provideService service must assignable from IService");
        // A second service with the same interface key replaces the first without any callback to
        // the old one.
        services.put(serviceClz, service);
    }

    @Override
    public synchronized <T extends Presenter> void unregisterPresenter(Class<T> presenterClz) {
        // The key is derived from presenterClz's own direct interfaces, just as registerPresenter
        // derives it from the instance's class; if none matches, nothing is destroyed or removed.
        Class<Presenter> clazz = findPresenterInterface(presenterClz);
        if (clazz != null) {
            Presenter p = presenters.get(clazz);
            if (p != null) {
                // The presenter gets onDestroy2 before it leaves the map, so it can still be found
                // through the facade during teardown.
                p.onDestroy2();
            }
            presenters.remove(clazz);
        }
    }

    @Override
    public synchronized void registerPresenter(Presenter presenter) {
        Preconditions.checkNotNull(presenter, "presenter could not be null");
        Class<Presenter> clazz = findPresenterInterface(presenter.getClass());
        Preconditions.checkNotNull(clazz, "provideService service must assignable from IService");
        // Replaces any presenter already keyed by the same interface; the old one receives no
        // onDestroy2.
        presenters.put(clazz, presenter);
    }

    @Override
    public void addDynamicPresenter(Presenter presneter) {
        Preconditions.checkNotNull(presneter, "provideDynamicPresenter presenter could not be null");
        // contains uses equals, so adding the same presenter twice keeps a single entry in the
        // list.
        if (!dynamicPresenters.contains(presneter)) {
            dynamicPresenters.add(presneter);
        }
    }

    @Override
    public void removeDynamicPresenter(Presenter presneter) {
        if (presneter != null) {
            dynamicPresenters.remove(presneter);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Service> T getService(Class<T> type) {
        Preconditions.checkNotNull(type, "serviceClass could not be null");
        // The lookup is by exact key, so the interface must be passed:
        // getService(FooService.class) finds the registered FooImpl, getService(FooImpl.class)
        // returns null.
        return (T) services.get(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Presenter> T getPresenter(Class<T> type) {
        Preconditions.checkNotNull(type, "presenterClass could not be null");
        return (T) presenters.get(type);
    }

    /**
     * Leaves dynamicPresenters untouched. The static caches it clears are shared, so other live
     * facades lose their cached lookups and recompute them.
     */
    public synchronized void releaseAll() {
        services.clear();
        presenters.clear();
        serviceClassCache.clear();
        presenterClassCache.clear();
    }

    /**
     * Each lifecycle method below forwards in the same order as dispatchEvent: a snapshot of keyed
     * presenters first, then dynamic presenters.
     */
    @Override
    public void onCreate() {
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onCreate();
            }
        }

        for (Presenter presenter : dynamicPresenters) {
            presenter.onCreate();
        }
    }

    @Override
    public void onPause() {
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onPause();
            }
        }

        for (Presenter presenter : dynamicPresenters) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onResume();
            }
        }

        for (Presenter presenter : dynamicPresenters) {
            presenter.onResume();
        }
    }

    @Override
    public void onStart() {
        // The flag is reset before forwarding, so presenters calling isStopped from their onStart
        // already see false.
        stopped = false;
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onStart();
            }
        }

        for (Presenter presenter : dynamicPresenters) {
            presenter.onStart();
        }
    }

    @Override
    public void onDestroy2() {
        Map<Class<? extends Presenter>, Presenter> presenters = copyPresenters();
        for (Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onDestroy2();
            }
        }

        for (Presenter presenter : dynamicPresenters) {
            presenter.onDestroy2();
        }

        // Released only after forwarding, so presenters can still reach services and other
        // presenters during their own onDestroy2.
        releaseAll();
    }

    /** Whether the host was stopped (onStop) and not started again. */
    protected boolean stopped;

    /**
     * The host went to the background: marks the facade stopped until the next onStart.
     */
    public void onStop() {
        // Only the flag changes here; presenters receive no onStop, since Lifecycle has no such
        // method.
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** A snapshot of the registered presenters, keyed by their interface. */
    public Map<Class<? extends Presenter>, Presenter> copyPresenters() {
        // A shallow copy: the map is new but the presenter objects are the same instances that are
        // registered.
        Map<Class<? extends Presenter>, Presenter> presenters = new HashMap<Class<? extends Presenter>, Presenter>();
        presenters.putAll(this.presenters);
        return presenters;
	}
}
