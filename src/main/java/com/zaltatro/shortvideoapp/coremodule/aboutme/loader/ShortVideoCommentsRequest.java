/*
 * Fetches one page of comments on a user's short videos with a GET and unwraps the reply for a
 * CountListHandler. It parses the reply the same way as CommentListRequest: an inner
 * ProtocolCallback reads status and err_code and forwards the "all" string from data on success.
 * Empty bodies, failure codes and unreadable JSON become onFail with 200002, the server's err_code
 * and message, or 200001. Network errors and base failures pass through, each guarded by a null
 * check on callback.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户短视频的评论接口
 */

public class ShortVideoCommentsRequest extends BaseProtocol{

    public ShortVideoCommentsRequest(Context context) {
        super(context);
    }

    public void fetchComments(
            int page,
            int size,
            long kugouId,
            CountListHandler callback){

        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            // size goes out as a string while page and the id stay numbers.
            params.put("size", size+"");
            params.put("kugouId", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String fullUrl = "http://api.example/mfx-shortvideo/user/shortvideo/comments";
        super.requestGet(fullUrl, params, new BaseProtocol.ProtocolCallback() {

            @Override
            public void onSuccess(String response) {
                // A blank body or the text null gives onFail(200002, null) and skips parsing.
                if(TextUtils.isEmpty(response) || response.equals("null")) {
                    if(callback != null) {
                        callback.onFail(200002, null);
                    }
                } else {
                    try {
                        JSONObject responseBody = new JSONObject(response);
                        // Absent keys read as 0 or "". So a reply with neither status, err_code
                        // nor message fails as onFail(0, "").
                        int errorCode = responseBody.optInt("err_code");
                        String message = responseBody.optString("message");
                        String msg = responseBody.optString("msg");
                        int statusCode = responseBody.optInt("status");
                        // only response 1 or err_code 60023 indicates success
                        if(statusCode == 1 || errorCode == 60023) {
                            // For example, {"status":1,"data":{"all":"[...]"}} gives
                            // onSuccess("[...]"). A reply lacking data throws here and ends as
                            // onFail(200001, ...).
                            JSONObject data = responseBody.getJSONObject("data");
                            if(callback != null) {
                                callback.onSuccess(data.getString("all"));
                            }
                        } else {
                            if(callback != null) {
                                callback.onFail(errorCode, message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback != null) {
                            // 200001 tells the caller that the reply arrived but lacked the
                            // expected JSON shape.
                            callback.onFail(200001, e.getMessage());
                        }
                    }
                }

            }

            @Override
            public void onNetworkError() {
                if(callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onFail(Integer statusCode, String message) {
                if(callback != null) {
                    callback.onFail(statusCode, message);
                }
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.USER_SHORTVIDEO_COMMENTS;
    }
}
