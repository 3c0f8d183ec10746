/*
 * Pulls messages for one pid with a POST and passes the raw reply to the caller's
 * ProtocolCallback. Only pid is sent, and it comes from the caller rather than from UserSession.
 * MSG_PULL is the config key.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePullRequest extends BaseProtocol{
        public MessagePullRequest(Context context) {
            super(context);
        }

        public void pullMessages(long pid, ProtocolCallback callback){
            JSONObject params = new JSONObject();
            try {
                // If this put fails, the trace is printed and the request still goes out with an
                // empty params object.
                params.put("pid",pid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setNeedBaseUrl(false);
            String fullUrl = "http://api.example/mfx-shortvideo/msg/pull";
            super.requestPost(fullUrl, params, callback);
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return ConfigKeys.MSG_PULL;
        }

}
