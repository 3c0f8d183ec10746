package com.zaltatro.shortvideoapp.module.auth;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.upload.AuthRequest;

/**
 * The upload authorization request under the name the publish tasks use; see AuthRequest.
 */
public class UploadAuthProtocol extends AuthRequest {

    public UploadAuthProtocol(Context context) {
        super(context);
    }

    public void requestAuth(String fileName, int type, ProtocolCallback callback) {
        request(fileName, type, callback);
    }
}
