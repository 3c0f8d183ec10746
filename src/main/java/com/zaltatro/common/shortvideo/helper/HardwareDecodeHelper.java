/*
 * A routed service with one hardware-decode check; isEnabled returns the same answer as
 * isHardwareDecodeSupported.
 */
package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;

public interface HardwareDecodeHelper extends RouteService {
    boolean isHardwareDecodeSupported();

    default boolean isEnabled() {
        return isHardwareDecodeSupported();
    }
}
