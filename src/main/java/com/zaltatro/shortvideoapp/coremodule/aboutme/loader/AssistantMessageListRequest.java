/*
 * Requests one page of the assistant message list with a GET, sending page and size. When the
 * session user's id is positive, that id is also sent as pid. The reply goes unparsed to the
 * caller's ProtocolCallback, and MSG_ASSISTANT_LIST is the config key reported to BaseProtocol.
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
 * 获取小助手消息列表
 */

public class AssistantMessageListRequest extends BaseProtocol{

    public AssistantMessageListRequest(Context context) {
        super(context);
    }

    public void fetchAssistantMessages(
            int page,
            int size,
            ProtocolCallback callback){
        // The flag is set before requestGet runs, so the call below already sees it alongside the
        // full URL it is given.
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            // With a session id of zero or below, no pid key is added, and the request still goes
            // out with only page and size.
            if (UserSession.getKugouId() > 0) {
                params.put("pid", UserSession.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String fullUrl = "http://api.example/mfx-shortvideo/msg/zhushou/list";
        requestGet(fullUrl, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.MSG_ASSISTANT_LIST;
    }

}
