/*
 * Posts a request for one page of the @-me message list and hands the raw reply to the caller's
 * ProtocolCallback. It builds the same params as the assistant list: page, size, and pid only when
 * the session id is positive. MSG_AT_ME_LIST is its config key.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @我的消息列表的加载
 */

public class AtMeListRequest extends BaseProtocol {
    public AtMeListRequest(Context context) {
        super(context);
    }

    public void fetchAtMeList(
            int page,
            int size,
            ProtocolCallback callback){
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            // For example, a session id of 0 sends just page and size; an id of 123 adds pid 123.
            if (UserSession.getKugouId() > 0) {
                params.put("pid", UserSession.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String fullUrl = "http://api.example/mfx-shortvideo/msg/atme/list";
        requestPost(fullUrl, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MSG_AT_ME_LIST;
    }
}
