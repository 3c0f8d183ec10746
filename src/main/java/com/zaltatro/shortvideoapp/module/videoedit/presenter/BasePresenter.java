package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Intent;
import android.os.Bundle;

/**
 * A presenter of the edit page. The page forwards its lifecycle through PresenterDispatcher, and
 * presenters talk to each other through numbered events with a Bundle.
 */
public abstract class BasePresenter {

    /**
     * An event sent by another presenter. By default it is handed to onPlayerEvent.
     */
    public void onEvent(int eventId, Bundle bundle) {
        onPlayerEvent(eventId, bundle);
    }

    /**
     * Events for presenters that follow the player; override to react.
     */
    public void onPlayerEvent(int eventId, Bundle bundle) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNetworkChanged(boolean connected) {
    }
}
