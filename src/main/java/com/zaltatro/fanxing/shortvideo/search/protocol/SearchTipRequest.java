/*
 * Fetches search tips for a keyword directly with HttpRequests.get instead of
 * BaseProtocol.requestGet. It builds a JSON object of parameters, flattens it into a URL-encoded
 * query string and appends that to a fixed url. The text response is passed unparsed to the
 * callback, and failures are reported through onFail with the HTTP status.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.Iterator;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：获取搜索提示词
 */

public class SearchTipRequest extends BaseProtocol {
    public SearchTipRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    /**
     * @param keyword 提示词
     * @param musicTipCount 音乐类别的提示词个数
     * @param protocolCallback 提示回调
     */
    public void fetchSearchTips(String keyword, int musicTipCount, final ProtocolCallback protocolCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("isGbk", 0);
            jsonObject.put("MusicTipCount", musicTipCount);
            // MV and album tip counts are fixed at 2; only the music count comes from the caller.
            jsonObject.put("MVTipCount", 2);
            jsonObject.put("AlbumTipCount", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String query = buildQuery(jsonObject);
        String url = "http://tips.example/getSearchTip?" + query;
        HttpRequests.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Reports the HTTP status with the fixed message onFailure; the response body and
                // throwable are dropped.
                protocolCallback.onFail(statusCode, "onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 reaches onSuccess; any other success status calls neither
                // callback method.
                if (200 == statusCode) protocolCallback.onSuccess(responseString);
            }
        });
    }

    private String buildQuery(JSONObject jsonObject) {
        // A null object is treated as empty, giving a query with no parameters.
        if (jsonObject == null) jsonObject = new JSONObject();
        RequestParams params = new RequestParams();
        Iterator keyItr = jsonObject.keys();
        while (keyItr.hasNext()) {
            String key = (String) keyItr.next();
            String value = jsonObject.optString(key);
            // Each value is read with optString and URL-encoded with the platform default charset
            // before going into RequestParams, so a keyword such as a b becomes a+b.
            value = URLEncoder.encode(value);
            params.put(key, value);
        }
        return params.toString();
    }
}
