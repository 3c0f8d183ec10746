package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the presenters of one edit page, keyed by their contract interface, passes the page's
 * lifecycle on to all of them and delivers the events one presenter sends to all the others.
 */
public class PresenterDispatcher {

    private static PresenterDispatcher current;

    private final Map<Class<?>, BasePresenter> presenters = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public PresenterDispatcher() {
        current = this;
    }

    /**
     * The dispatcher of the edit page that is open, or null.
     */
    static PresenterDispatcher current() {
        return current;
    }

    public void register(Class<?> key, BasePresenter presenter) {
        if (key != null && presenter != null) {
            presenters.put(key, presenter);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getPresenter(Class<T> key) {
        BasePresenter presenter = presenters.get(key);
        if (presenter != null) {
            return (T) presenter;
        }
        // A presenter registered under another key may still implement the one asked for.
        for (BasePresenter p : presenters.values()) {
            if (key.isInstance(p)) {
                return (T) p;
            }
        }
        return null;
    }

    public void dispatch(Object sender, int eventId) {
        dispatch(sender, eventId, new Bundle());
    }

    /**
     * Delivers the event at once to every presenter except the sender.
     */
    public void dispatch(Object sender, int eventId, Bundle bundle) {
        if (destroyed) {
            return;
        }
        Bundle data = bundle != null ? bundle : new Bundle();
        for (BasePresenter presenter : snapshot()) {
            if (presenter != sender) {
                presenter.onEvent(eventId, data);
            }
        }
    }

    public void postDispatch(Object sender, int eventId) {
        postDispatch(sender, eventId, new Bundle());
    }

    /**
     * Delivers the event on the main thread after the running work has finished.
     */
    public void postDispatch(final Object sender, final int eventId, final Bundle bundle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(sender, eventId, bundle);
            }
        });
    }

    public void onResume() {
        for (BasePresenter presenter : snapshot()) {
            presenter.onResume();
        }
    }

    public void onPause() {
        for (BasePresenter presenter : snapshot()) {
            presenter.onPause();
        }
    }

    public void onStop() {
        for (BasePresenter presenter : snapshot()) {
            presenter.onStop();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BasePresenter presenter : snapshot()) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNetworkChanged(boolean connected) {
        for (BasePresenter presenter : snapshot()) {
            presenter.onNetworkChanged(connected);
        }
    }

    public void onDestroy() {
        for (BasePresenter presenter : snapshot()) {
            presenter.onDestroy();
        }
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        presenters.clear();
        if (current == this) {
            current = null;
        }
    }

    private List<BasePresenter> snapshot() {
        return new ArrayList<>(presenters.values());
    }
}
