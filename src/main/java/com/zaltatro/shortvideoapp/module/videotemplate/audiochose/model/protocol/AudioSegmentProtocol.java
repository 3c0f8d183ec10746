package com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.List;

/**
 * Asks for the segments (verse, chorus, ...) of a song by its album audio id.
 */
public class AudioSegmentProtocol {

    private final AudioSegmentRequest request;

    public AudioSegmentProtocol(Context context) {
        this.request = new AudioSegmentRequest(context);
    }

    public void request(String albumAudioId, final ProtocolCallbacks.ListCallback<AudioSegementEntity> callback) {
        request.requestSegments(albumAudioId, "", new BaseProtocol.ListHandler<AudioSegementEntity>() {
            @Override
            public void onList(List<AudioSegementEntity> list) {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFail(errorCode, errorMessage);
                }
            }
        });
    }
}
