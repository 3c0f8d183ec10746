/*
 * A routed service that gives a FrameProvider for a video path. create and createFrameProvider are
 * further names that return exactly what getFrameController returns.
 */
package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.route.RouteService;

public interface ClippingFrameProvider extends RouteService {
    FrameProvider getFrameController(String videoPath);

    default FrameProvider create(String videoPath) {
        return getFrameController(videoPath);
    }

    default FrameProvider createFrameProvider(String videoPath) {
        return getFrameController(videoPath);
    }
}
