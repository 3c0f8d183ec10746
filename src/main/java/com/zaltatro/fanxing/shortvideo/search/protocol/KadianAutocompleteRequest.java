/*
 * Requests autocomplete suggestions for a kadian keyword by GET to a fixed absolute url, sending
 * only the keyword and handing the response to the callback.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/**
 * 联想词
 */

public class KadianAutocompleteRequest extends BaseProtocol {
    public KadianAutocompleteRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void fetchAutocomplete(String keyword, ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("keyword", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://videoapi.example/mfx-shortvideo/kadian/autocomplete";
        // Repeats the constructor's setting right before the request, so the flag is in place at
        // send time whatever happened in between.
        setNeedBaseUrl(false);
        super.requestGet(url, jsonObject, callback);
    }
}
