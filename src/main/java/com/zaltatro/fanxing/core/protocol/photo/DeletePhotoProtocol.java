package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** Removes a photo from the logged-in user's album. */
public class DeletePhotoProtocol extends BaseProtocol {

    public static final String PATH = "/photo/album/delete";

    public DeletePhotoProtocol(Context context) {
        super(context);
    }

    public void delete(int photoId, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
            params.put("photoId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
