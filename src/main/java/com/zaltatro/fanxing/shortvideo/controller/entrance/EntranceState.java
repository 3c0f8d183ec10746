package com.zaltatro.fanxing.shortvideo.controller.entrance;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.request.PublishCheckProtocol;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;

import org.json.JSONObject;

/**
 * The user's own record state from the publish-check protocol, a JSON object such as
 * {"recordable":1,"entrance":0,"open":1,"active":1}: recordable 1 lets the user record,
 * entrance 1 means the entrance is limited by the configuration, open and active tell whether
 * the feature is open for and used by the user.
 */
public class EntranceState {

    private volatile JSONObject state;
    private volatile boolean ready;

    /**
     * A state has been received.
     */
    public boolean isLoaded() {
        return state != null;
    }

    /**
     * A request has ended, with or without a state.
     */
    public boolean isReady() {
        return ready;
    }

    public boolean isRecordable() {
        return flag("recordable");
    }

    public boolean isEntranceOpen() {
        return flag("entrance");
    }

    public boolean isOpen() {
        return flag("open");
    }

    public boolean isActive() {
        return flag("active");
    }

    private boolean flag(String key) {
        JSONObject s = state;
        return s != null && s.optInt(key, 0) == 1;
    }

    /**
     * Asks the server for the state; the callback (may be null) runs when the request ends.
     */
    public void request(Context context, final PublishManager.Callback callback) {
        new PublishCheckProtocol(context).checkPublish(new BaseProtocol.JsonObjectHandler() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                if (jsonObject != null) {
                    state = jsonObject;
                }
                done(callback);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                done(callback);
            }

            @Override
            public void onNetworkError() {
                done(callback);
            }
        });
    }

    private void done(PublishManager.Callback callback) {
        ready = true;
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void reset() {
        state = null;
        ready = false;
    }
}
