/*
 * Sends a GET or POST request to a full URL supplied by the caller, turning a parameter map into
 * JSON and passing the caller's callback straight through to the base protocol.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import java.util.Map;

import org.json.JSONObject;

/**
 * 通用的网络请求协议
 */
public class GenericRequestProtocol extends BaseProtocol {

    public GenericRequestProtocol(Context context) {
        super(context);
    }

    /**
     * requestMethod must be exactly lowercase "get" or "post"; any other value, including "GET" or
     * null, sends nothing and never calls callback.
     */
    public void request(String url, Map paramsMap, String requestMethod,ProtocolCallback callback){
        JSONObject jsonObject = JsonUtils2.mapToJson(paramsMap);

        if("get".equals(requestMethod)){
            setNeedBaseUrl(false);
            super.requestGet(url,jsonObject,callback);
        } else if("post".equals(requestMethod)) {
            setNeedBaseUrl(false);
            super.requestPost(url,jsonObject,callback);
        }

    }

}
