package com.zaltatro.shortvideo.media.filter.costar;

import java.nio.ByteBuffer;

/**
 * Small RGBA copies of the recorder's preview frames (width x height), for the duet preview.
 */
public interface CostarDataCallback {
    void onCostarData(ByteBuffer rgba, int width, int height);
}
