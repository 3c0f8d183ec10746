package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/** Adds an uploaded picture (its address and size) to the logged-in user's album. */
public class UploadPhotoProtocol extends BaseProtocol {

    public static final String PATH = "/photo/album/add";

    public UploadPhotoProtocol(Context context) {
        super(context);
    }

    public void upload(String name, String url, int size, ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", UserSession.getKugouId());
            params.put("token", UserSession.getToken());
            params.put("photoName", name);
            params.put("url", url);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(PATH, params, callback);
    }
}
