package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;

/** Removes a photo from the album (the full-screen viewer's name for DeletePhotoProtocol). */
public class DelPhotoProtocol extends DeletePhotoProtocol {

    public DelPhotoProtocol(Context context) {
        super(context);
    }

    public void delPhoto(int photoId, ProtocolCallback callback) {
        delete(photoId, callback);
    }
}
