/*
 * Fetches one page of comment messages with a POST and unpacks the reply before the caller sees
 * it. An inner ProtocolCallback receives the raw text and checks status and err_code. On success
 * it forwards only the "all" string from the data object. Empty replies, failure codes and
 * malformed JSON become onFail calls with their own codes, while network errors and base failures
 * pass through unchanged. Every forward checks the caller's callback for null, so callback may be
 * null.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询评论消息列表
 */

public class CommentListRequest extends BaseProtocol{

    public CommentListRequest(Context context) {
        super(context);
    }

    public void fetchCommentList(
            int page,
            int size,
            long kugouId,
            ProtocolCallback callback){
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            params.put("kugouId", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String fullUrl = "http://api.example/mfx-shortvideo/msg/comment/list";
        super.requestPost(fullUrl, params, new BaseProtocol.ProtocolCallback() {

            @Override
            public void onSuccess(String response) {
                // An empty body or the literal text null is reported as onFail(200002, null)
                // without any attempt to parse it.
                if(TextUtils.isEmpty(response) || response.equals("null")) {
                    if(callback != null) {
                        callback.onFail(200002, null);
                    }
                } else {
                    try {
                        JSONObject responseBody = new JSONObject(response);
                        // optInt and optString fall back to 0 and "" when a key is absent. So a
                        // body without status or err_code reaches onFail(0, message) instead of
                        // throwing.
                        int errorCode = responseBody.optInt("err_code");
                        String message = responseBody.optString("message");
                        String msg = responseBody.optString("msg");
                        int statusCode = responseBody.optInt("status");
                        // only response 1 or err_code 60023 indicates success
                        if(statusCode == 1 || errorCode == 60023) {
                            // For example, {"status":1,"data":{"all":"x"}} gives onSuccess("x"). A
                            // status of 0 with err_code 60023 also counts as success. A missing
                            // data or all key throws here and ends as onFail(200001, ...).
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
                            // Code 200001 marks a reply that arrived but did not have the expected
                            // JSON shape.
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
        return null;
    }

}
