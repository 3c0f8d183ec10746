package com.zaltatro.shortvideoapp.module.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the upload service for the authorization to upload one file (type 1 video or audio, 2 an
 * image). The request is synchronous: the upload tasks run on worker threads and read the result
 * from the callback as soon as request() returns.
 */
public class AuthRequest extends BaseProtocol {

    /**
     * The answer: the authorization on success ("auth" of the data, or the data itself), or the
     * error code.
     */
    public static class AuthCallback extends ProtocolCallback {
        private boolean success;
        private String auth;
        public int errorCode;

        @Override
        public void onSuccess(String data) {
            String value = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject object = new JSONObject(data);
                    value = object.optString("auth", null);
                    if (TextUtils.isEmpty(value)) {
                        value = object.optString("authorization", null);
                    }
                } catch (JSONException e) {
                    value = data.trim();
                }
            }
            if (TextUtils.isEmpty(value)) {
                success = false;
                errorCode = 100002;
                return;
            }
            auth = value;
            success = true;
            errorCode = 0;
        }

        @Override
        public void onFail(Integer code, String message) {
            success = false;
            errorCode = code != null ? code : 100003;
        }

        @Override
        public void onNetworkError() {
            success = false;
            errorCode = 600001;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getAuth() {
            return auth;
        }
    }

    public AuthRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void request(String fileName, int type, ProtocolCallback callback) {
        JSONObject args = new JSONObject();
        try {
            args.put("filename", fileName);
            args.put("type", type);
            args.put("kugou_id", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPostSync(false, "http://api.video.example/mfx-shortvideo/upload/auth", args, callback);
    }
}
