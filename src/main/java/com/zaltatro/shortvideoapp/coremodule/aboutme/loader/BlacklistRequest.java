/*
 * Sends two blacklist calls. addToBlacklist posts a change concerning another pid, and
 * checkBlacklisted asks with a GET about a user_pid and target_pid pair. Both pass the raw reply
 * to the caller's callback. The enabled flag is true unless setEnabled changes it, and it picks
 * which of two config keys getConfigKey reports, so it must be set before the request it should
 * affect.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单请求
 */

public class BlacklistRequest extends BaseProtocol{

    // 决定 getConfigKey 返回哪一个配置键
    private boolean enabled = true;

    public BlacklistRequest(Context context) {
        super(context);
    }

    public void addToBlacklist(long anotherId, int type, String token, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("another_pid", anotherId);
            // The type argument is sent unchanged under the cancel key; this method does not check
            // its value.
            params.put("cancel", type);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("http://api.example/mfx-shortvideo/user/blacklist/add", params, callback);
    }

    public void checkBlacklisted(long pid,long anotherPid,ProtocolCallback callback){
        JSONObject params = new JSONObject();
        try {
            params.put("user_pid", pid);
            params.put("target_pid", anotherPid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("http://api.example/mfx-shortvideo/user/blacklist/exist",params,callback);
    }

    /**
     * This only changes what getConfigKey returns; the URLs and parameters of both requests stay
     * the same.
     */
    public void setEnabled(boolean is) {
        this.enabled = is;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return enabled?ConfigKeys.BLACKLIST_ENABLED:ConfigKeys.BLACKLIST_DISABLED;
    }

}
