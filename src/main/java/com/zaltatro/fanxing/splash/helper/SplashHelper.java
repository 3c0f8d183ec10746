package com.zaltatro.fanxing.splash.helper;

import android.content.Context;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.manager.SplashAdManager;
import com.zaltatro.fanxing.splash.ui.SplashShowActivity;

/**
 * The routed service "SplashHelper": gives the cached splash ad and opens SplashShowActivity to
 * show it.
 */
public class SplashHelper implements com.zaltatro.common.shortvideo.helper.SplashHelper {

    private static volatile SplashHelper instance;

    public static SplashHelper getInstance() {
        if (instance == null) {
            synchronized (SplashHelper.class) {
                if (instance == null) {
                    instance = new SplashHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public SvSplashImageEntity getSplashImage(Context context) {
        return SplashAdManager.getInstance().getCachedSplash(context);
    }

    @Override
    public void showSplash(Context context, SvSplashImageEntity splashImageEntity) {
        if (context == null || splashImageEntity == null) {
            return;
        }
        SplashShowActivity.start(context, splashImageEntity);
    }
}
