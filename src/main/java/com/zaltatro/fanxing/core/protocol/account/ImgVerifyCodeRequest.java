/*
 * Requests an image verification code and hands the result to an ImgVerifyCodeCallback.
 * requestImgCode checks network availability and builds the query parameters on the caller's
 * thread. It then runs a GET on sCacheExecutor through HttpRequests.getWithContext. The text
 * response handler parses the JSON and decodes the Base64 image into a Bitmap. It then posts
 * either an ImgVerifyCode or a failure to sUiHandler, so every callback from the HTTP path runs
 * through the UI handler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图片验证码
 *
 */
public class ImgVerifyCodeRequest extends AbstractProtocol {

    public ImgVerifyCodeRequest() {

    }

    /**
     * Callback for requestImgCode; onFailure receives the codeType that was requested, not an HTTP
     * status or a server error code.
     */
    public interface ImgVerifyCodeCallback {

        public void onSuccess(ImgVerifyCode data);

        public void onFailure(int code);

        /** 未通过登录校验 */
        public void onNotLoggedIn();
    }

    /**
     * 请求图片验证码
     * @param type 获取图片的类型
     * @param codeType
     * @param callback 回调接口
     */
    public void requestImgCode(String type, final int codeType,
            final ImgVerifyCodeCallback callback) {
        // 在UI界面执行登录效验
        if (!AppGlobal.isNetworkAvailable()) {
            // With no network this calls onNotLoggedIn directly on the caller's thread and sends
            // no request; with a null callback it just returns.
            if (callback != null) {
                callback.onNotLoggedIn();
            }
            return;
        }

        // The parameters are built before the hand-off to the executor, and the Runnable captures
        // them as a final local.
        final RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("appid", 2881);
        params.put("clienttime", System.currentTimeMillis());
        params.put("clientver", AppGlobal.getVersionCode());
        params.put("codetype", codeType);
        // Only codeType 3 adds client_type=4. For example, codeType 1 sends five parameters, while
        // codeType 3 sends six.
        if (codeType == 3) {
            params.put("client_type", 4);
        }

        // 执行异步请求
        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                String url = "https://verifycode.service.example/v2/get_img_code_ex";

                HttpRequests.getWithContext(null, url, params, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                            Throwable throwable) {
                        // Transport failures report onFailure with the requested codeType through
                        // sUiHandler; with a null callback the result is dropped.
                        if (callback != null) {
                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(codeType);
                                }

                            });
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // Parsing runs only when a callback is set and the status is 200;
                        // otherwise this method posts nothing.
                        if (callback != null && statusCode == 200) {
                            try {
                                final JSONObject jobj = new JSONObject(response);
                                // Only status 1 with a data object reaches the decoding step. Any
                                // other status, or a missing data object, falls through to the
                                // onFailure post at the end.
                                if (jobj.optInt("status") == 1) {
                                    JSONObject dataJSON = jobj.optJSONObject("data");
                                    if (dataJSON != null) {
                                        final String verifykey = dataJSON.optString("verifykey");
                                        String base64ImgCode = dataJSON.optString("verifycode");
                                        final String imgUrl = dataJSON.optString("url");
                                        byte[] imgByte;
                                        Bitmap imgBitmap = null;
                                        // The image is decoded here, before posting, so the UI
                                        // side receives a ready Bitmap. An empty or undecodable
                                        // verifycode leaves imgBitmap null.
                                        if (!TextUtils.isEmpty(base64ImgCode)) {
                                            imgByte = Base64.decode(base64ImgCode, Base64.DEFAULT);
                                            if (imgByte != null && imgByte.length > 0) {
                                                InputStream inputStream = new ByteArrayInputStream(
                                                        imgByte);
                                                imgBitmap = BitmapFactory
                                                        .decodeStream(inputStream);
                                            }
                                        }

                                        // Either source is enough. For example, an empty
                                        // verifycode with a non-empty url still succeeds with a
                                        // null Bitmap, while both missing reports onFailure.
                                        if (imgBitmap != null || !TextUtils.isEmpty(imgUrl)) {
                                            final ImgVerifyCode imgCode = new ImgVerifyCode(
                                                    verifykey, imgBitmap, imgUrl);
                                            sUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSuccess(imgCode);
                                                }
                                            });
                                            // Returning here stops the trailing onFailure post
                                            // from also firing after a success.
                                            return;
                                        } else {
                                            sUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onFailure(codeType);
                                                }

                                            });
                                            return;
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // A malformed body is only logged here, then falls through to the
                                // onFailure post below.
                                e.printStackTrace();
                            }

                            // Shared fallback for a status other than 1, a missing data object, or
                            // a JSON parse error.
                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(codeType);
                                }

                            });

                        }
                    }
                });
            }
        });
    }

}
