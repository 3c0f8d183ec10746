/*
 * Posts one view event for a long video, with its lvid, a video id, item id, watch duration and
 * flag, and passes the reply to the callback.
 */
package com.zaltatro.svmontage.module.player.longvideo;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

/**
 * Function: 上报长视频观看事件
 */
public class ReportViewEventRequest extends BaseProtocol {

    public ReportViewEventRequest(Context context) {
        super(context);
    }

    public void reportViewEvent(String lvid, String videoId, long itemId, int duration, int flag, BaseProtocol.ProtocolCallback cb) {
        JSONObject object = new JSONObject();
        // putOpt drops null ids; the catch takes any Exception, so a failure only prints and the
        // request still goes out with what was added.
        try {
            object.putOpt("lvid", lvid);
            object.putOpt("vidoeId", videoId);
            object.putOpt("itemId", itemId);
            object.putOpt("duration", duration);
            object.putOpt("flag", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        requestPost(false, "https://acshow.zaltatro.com/shortvideo/chuanchuan/longVideo/play/reportViewEvent", object, cb);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
