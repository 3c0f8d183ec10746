/*
 * Checks for an app upgrade with a GET carrying the channel, the Android SDK level and a device
 * uuid, tied to ConfigKeys.VERSION_UPGRADE.
 */
package com.zaltatro.fanxing.core.protocol.upgrade;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 升级协议
 */

public class UpgradeRequest extends BaseProtocol {

    public UpgradeRequest(Context context) {
        super(context);
    }

    /**
     * Protected so a subclass can send the same parameters to another address.
     */
    protected String getUpgradeUrl() {
        return "http://acshow.music.example/mfx-shortvideo/conf/version/upgrade";
    }

    public void checkUpgrade(int channelId,ProtocolCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("channel", channelId);
            // Build.VERSION.SDK_INT is the API level as an int, for example 29 on Android 10, not
            // the release name.
            object.put("osVersion", Build.VERSION.SDK_INT);
            object.put("uuid", ScreenUtils.getUuid(AppGlobal.getApplication()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestGet(getUpgradeUrl(), object, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.VERSION_UPGRADE;
    }
}
