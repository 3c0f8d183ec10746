/*
 * Fetches the topic channel list with a GET that has no parameters, under the topic-area config
 * key.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * Desc 话题频道
 */

public class TopicAreaProtocol extends BaseProtocol {
    public TopicAreaProtocol(Context context) {
        super(context);
    }

    public void loadTopicAreas(boolean needCache, ProtocolCallback callback) {
        setNeedBaseUrl(false);
        // needCache is negated for requestGet's first argument, so needCache true passes false and
        // false passes true.
        super.requestGet(!needCache, "http://api.example/mfx-shortvideo/video/topic/area", null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SHORT_VIDEO_TOPIC_AREA;
    }
}
