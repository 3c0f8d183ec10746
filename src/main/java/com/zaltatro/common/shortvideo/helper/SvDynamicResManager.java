package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;

/**
 * Declares no methods. The registry only resolves it under "SvDynamicResManager".
 */
public interface SvDynamicResManager extends RouteService {
}
