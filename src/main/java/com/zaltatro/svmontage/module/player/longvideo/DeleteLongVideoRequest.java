/*
 * Sends a POST that asks the server to delete one long video by its lvid, reporting the outcome
 * through the given callback.
 */
package com.zaltatro.svmontage.module.player.longvideo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 删除长视频
 */
public class DeleteLongVideoRequest extends BaseProtocol {

    public DeleteLongVideoRequest(Context context) {
        super(context);
    }

    public void deleteLongVideo(String lvid, BaseProtocol.ProtocolCallback cb) {
        String url = "https://acshow.zaltatro.com/shortvideo/chuanchuan/lv/delete";
        JSONObject object = new JSONObject();
        try {
            // putOpt skips a null lvid, so the body is then empty.
            object.putOpt("lvid", lvid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears the base-URL flag on each call, right before the POST with the full address.
        setNeedBaseUrl(false);
        requestPost(url, object, cb);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.LONG_VIDEO_DELETE;
    }
}
