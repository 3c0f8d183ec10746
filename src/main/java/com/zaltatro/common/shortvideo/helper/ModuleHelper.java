package com.zaltatro.common.shortvideo.helper;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved under "ModuleHelper". It exposes a Fragment, with readiness and release
 * calls.
 */
public interface ModuleHelper extends RouteService {
    Fragment getFragment();

    void open(Context context);

    boolean isVisible();

    boolean isReady();

    void release();
}
