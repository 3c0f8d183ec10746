/*
 * A routed service with one yes-or-no check; isHighPerformance returns the same answer as
 * isSupported.
 */
package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;

public interface BeatSupportHelper extends RouteService {
    boolean isSupported();

    default boolean isHighPerformance() {
        return isSupported();
    }
}
