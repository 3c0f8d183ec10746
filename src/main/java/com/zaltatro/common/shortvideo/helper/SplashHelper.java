/*
 * A routed service that gets a splash image entity for a Context; showSplash takes such an entity
 * and shows it.
 */
package com.zaltatro.common.shortvideo.helper;

import android.content.Context;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.route.RouteService;

public interface SplashHelper extends RouteService {
    SvSplashImageEntity getSplashImage(Context context);

    void showSplash(Context context, SvSplashImageEntity splashImageEntity);
}
