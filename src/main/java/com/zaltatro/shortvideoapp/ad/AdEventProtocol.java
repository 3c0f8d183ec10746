package com.zaltatro.shortvideoapp.ad;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告转化事件上报：把设备号、渠道和事件类型报给广告接口。
 * Event "1" is a new account that logged in for the first time.
 */
public class AdEventProtocol extends BaseProtocol {

    public AdEventProtocol(Context context) {
        super(context);
    }

    /**
     * Fire and forget: the result is not shown to the user, so success and failure are only logged by the base.
     */
    public static void reportAdEvent(String eventType) {
        Context context = AppGlobal.getApplication();
        if (context == null) {
            return;
        }
        new AdEventProtocol(context).report(eventType);
    }

    private void report(String eventType) {
        JSONObject params = new JSONObject();
        try {
            params.put("eventType", eventType);
            params.put("deviceId", AppGlobal.getDeviceId());
            params.put("channel", AppGlobal.getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost("https://acshow.app.example/mfx-shortvideo/ad/event/report", params, new ProtocolCallback() {
            @Override
            public void onSuccess(String string) {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }
}
