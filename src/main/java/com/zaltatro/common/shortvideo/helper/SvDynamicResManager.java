package com.zaltatro.common.shortvideo.helper;

import android.content.Context;
import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved under "SvDynamicResManager": the downloadable resources of the app.
 */
public interface SvDynamicResManager extends RouteService {

    /** Loads the list of dynamic resources and starts fetching what is missing. */
    void init(Context context);
}
