/*
 * Requests autocomplete suggestions for material search by GET to a fixed absolute url, sending
 * the keyword and passing the response to the callback; getConfigKey supplies the material
 * autocomplete key.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * 联想词
 */

public class MaterialAutocompleteRequest extends BaseProtocol {
    public MaterialAutocompleteRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    public void fetchMaterialAutocomplete(String keyword, ProtocolCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // This endpoint takes the keyword under kw, while the kadian autocomplete sends it as
            // keyword.
            jsonObject.putOpt("kw", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://videoapi.example/shortvideo/chuanchuan/material/search/autocomplete";
        setNeedBaseUrl(false);
        super.requestGet(url, jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MATERIAL_SEARCH_AUTOCOMPLETE;
    }
}
