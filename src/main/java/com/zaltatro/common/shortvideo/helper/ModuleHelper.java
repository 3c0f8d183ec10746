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

    /** True while a video is being published. */
    default boolean isPublishing() {
        return isVisible();
    }

    default void startLogin(Context context) {
        open(context);
    }

    /** Asks the server again whether the short-video functions are enabled. */
    default void prepareMontage() {
        release();
    }

    /** A new material-search fragment. */
    default Fragment createFragment() {
        return getFragment();
    }

    /** Whether the short-video functions are enabled. */
    default boolean isEnabled() {
        return isReady();
    }
}
