/*
 * Fetches the daily video list through the ProtocolInvoker execute entry point. The list size is
 * fixed per instance, and the user id is added only while a session is logged in.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.ProtocolInvoker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 每日视频
 */

public class DailyVideoProtocol extends BaseProtocol implements ProtocolInvoker {

    /**
     * The requested list length, taken from the constructor argument and sent as size on every
     * execute.
     */
    private int size = 30;

    public DailyVideoProtocol(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    public void execute(boolean force, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            if (UserSession.isLoggedIn()) {
                // Sent under the key pid, while the other protocols in this package send the same
                // session value as kugouId.
                params.put("pid", UserSession.getKugouId());
            }
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet(!force, "http://api.example/mfx-shortvideo/video/daily", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SHORT_VIDEO_DAILY;
    }
}
