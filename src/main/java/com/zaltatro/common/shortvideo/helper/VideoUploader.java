package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved in SvHelperProvider under the key "VideoUploader".
 */
public interface VideoUploader extends RouteService {
    void start();

    void cancel(long milliseconds);

    void pause();

    /** Detaches the upload view, as pause(). */
    default void init() {
        pause();
    }

    /** Adds an active duration in milliseconds to the upload statistics, as cancel(long). */
    default void report(long milliseconds) {
        cancel(milliseconds);
    }
}
