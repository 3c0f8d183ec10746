/*
 * Lazily created singleton that asks the server whether short video is enabled and remembers the
 * answer. requestSupport ignores calls while a request is out. A reply is parsed with
 * Boolean.valueOf, stored, and announced by posting SupportChangedEvent on the default EventBus.
 * isEnabled is true in debug builds or when the last reply said true.
 */
package com.zaltatro.common.update;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.localvideo.protocol.ShortVideoEnableRequest;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;

import de.greenrobot.event.EventBus;

public class UpdateManager {
    private volatile static UpdateManager instance;

    public static UpdateManager getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }
    private volatile boolean supported = false;
    private boolean requesting = false;


    protected UpdateManager() {
        requesting = false;
    }

    public boolean isEnabled() {
        // Debug builds are always enabled, whatever the server says.
        return Logger.isDebug || supported;
    }

    public void requestSupport() {
        if (requesting) {
            return;
        }
        requesting = true;
        new ShortVideoEnableRequest(BaseCommonApplication.getAppContext()).request(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    // Boolean.valueOf gives true only for "true", ignoring case; any other body,
                    // including null, gives false.
                    supported = Boolean.valueOf(json);
                    requesting = false;
                    EventBus.getDefault().post(new SupportChangedEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                // Routed through onFail so requesting is reset and a later call can retry.
                onFail(600001, "无网络");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                requesting = false;
            }
        });
    }
}
