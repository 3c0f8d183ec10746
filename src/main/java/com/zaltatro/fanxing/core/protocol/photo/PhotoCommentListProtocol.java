package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a photo's comments (data: {"count", "list": [PhotoCommentInfo]}), newest first. The
 * owner's view (isOwnPhoto) also gets comments hidden from others.
 */
public class PhotoCommentListProtocol extends BaseProtocol {

    public static final String PATH = "/photo/comment/list";

    public PhotoCommentListProtocol(Context context) {
        super(context);
    }

    public void getCommentList(int photoId, int page, int pageSize, boolean isOwnPhoto, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("isOwner", isOwnPhoto ? 1 : 0);
            params.put("kugouId", UserSession.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
