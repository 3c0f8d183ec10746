package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts a comment on a photo as the logged-in user (data: the new PhotoCommentInfo). */
public class SetCommentProtocol extends BaseProtocol {

    public static final String PATH = "/photo/comment/add";

    public SetCommentProtocol(Context context) {
        super(context);
    }

    public void setComment(int photoId, String content, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
            params.put("content", content);
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
