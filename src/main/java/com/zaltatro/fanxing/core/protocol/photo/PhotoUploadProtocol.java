package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.ByteArrayInputStream;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Uploads a picture to the picture server (ServiceConfig.getPictureUploadUrl()) into a bucket
 * (e.g. "fxuserlogo", "fxuseralbum"). The reply {"status":1,"data":{"filename": "..."}} gives the
 * stored name; the picture's address is then "/v2/" + bucket + "/" + filename. Results come on
 * the main thread.
 */
public class PhotoUploadProtocol extends AbstractProtocol {

    public interface UploadCallback {
        void onSuccess(JSONObject data);

        void onError(int errorCode, String errorMessage);

        /** No network: nothing was sent. */
        void onUnavailable();
    }

    private final Context context;

    public PhotoUploadProtocol(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** imgType: the file extension ("jpg", "png", ...). */
    public void uploadBytes(final String bucket, final String imgType, final byte[] bytes, final UploadCallback callback) {
        if (!AppGlobal.isNetworkAvailable()) {
            if (callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUnavailable();
                    }
                });
            }
            return;
        }
        final RequestParams params = new RequestParams();
        params.put("bucket", bucket);
        params.put("extendname", imgType);
        params.put("kugouId", String.valueOf(UserSession.getKugouId()));
        params.put("token", UserSession.getToken());
        params.put("file", new ByteArrayInputStream(bytes == null ? new byte[0] : bytes), "upload." + imgType,
                "image/" + ("jpg".equals(imgType) ? "jpeg" : imgType));
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequests.getWithHeaders(context, ServiceConfig.getPictureUploadUrl(), null, params,
                        new TextHttpResponseHandler("UTF-8") {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                try {
                                    JSONObject root = new JSONObject(response);
                                    if (root.optInt("status") == 1 && root.optJSONObject("data") != null) {
                                        deliverSuccess(root.optJSONObject("data"));
                                    } else {
                                        deliverError(root.optInt("error_code", -1), root.optString("error_msg", "上传失败"));
                                    }
                                } catch (Exception e) {
                                    deliverError(200001, "数据异常");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                                deliverError(statusCode > 0 ? statusCode : 100000, "上传失败");
                            }

                            private void deliverSuccess(final JSONObject data) {
                                if (callback != null) {
                                    sUiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(data);
                                        }
                                    });
                                }
                            }

                            private void deliverError(final int code, final String msg) {
                                if (callback != null) {
                                    sUiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(code, msg);
                                        }
                                    });
                                }
                            }
                        });
            }
        });
    }
}
