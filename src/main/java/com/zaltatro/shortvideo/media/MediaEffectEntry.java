/*
 * Static entry point for the effect module: init stores the application context in sAppContext and
 * loads the native libraries through the api JniUtils. sAppContext stays null until init runs.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

import com.zaltatro.shortvideo.media.api.utils.JniUtils;

/**
 * 公共入口
 *
 */
public class MediaEffectEntry {
    private static final String TAG = MediaEffectEntry.class.getSimpleName();

    /**
     * 应用上下文
     */
    public static Context sAppContext;

    /**
     * 初始化AndroidShortVideo
     *
     * @param appContext  应用上下文
     */
    public static void init(Context appContext) {

        sAppContext = appContext;

        JniUtils.loadLibrarys();
    }
}
