package com.zaltatro.shortvideoapp.module.player.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;

/**
 * Window and memory state of a feed: the screen stays on while the feed is on screen (event 106),
 * and image memory is given back when the system is short of it (event 105).
 */
public class PlayerStatePresenter extends BasePresenter implements PlayerStateHost {

    public PlayerStatePresenter(com.zaltatro.shortvideoapp.common.presenter.Facade facade) {
        super(facade);
    }

    @Override
    public void onEvent(int type, Bundle args) {
        switch (type) {
            case 106:
                setKeepScreenOn(args != null && args.getBoolean("extra_key_boolean"));
                break;
            case 105:
                if (Fresco.hasBeenInitialized()) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        setKeepScreenOn(false);
    }

    private void setKeepScreenOn(boolean on) {
        Activity activity = facade != null ? facade.getActivity() : null;
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
