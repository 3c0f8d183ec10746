package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;

/**
 * Sends events for a presenter through the dispatcher it was built with.
 */
final class EventDispatcher {

    private EventDispatcher() {
    }

    static void sendEvent(VideoEditBasePresenter sender, int eventId) {
        sendEvent(sender, eventId, new Bundle());
    }

    static void sendEvent(VideoEditBasePresenter sender, int eventId, Bundle bundle) {
        PresenterDispatcher dispatcher = dispatcherOf(sender);
        if (dispatcher != null) {
            dispatcher.dispatch(sender, eventId, bundle);
        }
    }

    static void postEvent(VideoEditBasePresenter sender, int eventId) {
        postEvent(sender, eventId, new Bundle());
    }

    /**
     * Sends on the main thread; for callbacks that may arrive on the player's threads.
     */
    static void postEvent(VideoEditBasePresenter sender, int eventId, Bundle bundle) {
        PresenterDispatcher dispatcher = dispatcherOf(sender);
        if (dispatcher != null) {
            dispatcher.postDispatch(sender, eventId, bundle);
        }
    }

    static <T> T getPresenter(Class<T> key) {
        PresenterDispatcher dispatcher = PresenterDispatcher.current();
        return dispatcher != null ? dispatcher.getPresenter(key) : null;
    }

    private static PresenterDispatcher dispatcherOf(VideoEditBasePresenter sender) {
        if (sender != null && sender.dispatcher != null) {
            return sender.dispatcher;
        }
        return PresenterDispatcher.current();
    }
}
