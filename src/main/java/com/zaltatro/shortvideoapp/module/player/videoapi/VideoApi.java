package com.zaltatro.shortvideoapp.module.player.videoapi;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * Typed results of the video services.
 */
public class VideoApi {

    /**
     * A request whose answer is one object of type T.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFail(Integer errorCode, String errorMessage);

        void onNetworkError();
    }

    /**
     * Turns the text answer of a request into a T for a Callback. An answer that is not the
     * expected JSON is reported as failure 200001.
     */
    public static <T> BaseProtocol.ProtocolCallback wrap(final Class<T> type, final Callback<T> callback) {
        return new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback == null) {
                    return;
                }
                T result;
                try {
                    new JSONObject(data);
                    result = new Gson().fromJson(data, type);
                } catch (Exception e) {
                    callback.onFail(200001, "数据异常");
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMessage);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        };
    }
}
