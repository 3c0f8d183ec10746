package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved in SvHelperProvider under the key "VideoUploader".
 */
public interface VideoUploader extends RouteService {
    void start();

    void cancel(long milliseconds);

    void pause();
}
