package com.zaltatro.fanxing.shortvideo.controller.entrance;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceEvent;
import com.zaltatro.fanxing.shortvideo.controller.entrance.request.MeitiEntryProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Whether this device gets the beauty-body (meiti) entrance of the recorder, as the meiti-entry
 * protocol answers ({"enable":1}). The first question starts the request; an EntranceEvent is
 * posted when the answer comes.
 */
public class EntranceController {

    private static final EntranceController instance = new EntranceController();

    private volatile boolean enabled;
    private volatile boolean requested;

    private EntranceController() {
    }

    public static EntranceController getInstance() {
        return instance;
    }

    public boolean isEntranceEnabled() {
        if (!requested) {
            request();
        }
        return enabled;
    }

    public synchronized void request() {
        if (requested) {
            return;
        }
        requested = true;
        new MeitiEntryProtocol(AppGlobal.getApplication()).fetchMeitiEntry(new BaseProtocol.JsonObjectHandler() {
            @Override
            public void onJsonObject(JSONObject jsonObject) {
                enabled = jsonObject != null && jsonObject.optInt("enable", 0) == 1;
                EventBus.getDefault().post(new EntranceEvent(enabled));
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                requested = false;
            }

            @Override
            public void onNetworkError() {
                requested = false;
            }
        });
    }
}
