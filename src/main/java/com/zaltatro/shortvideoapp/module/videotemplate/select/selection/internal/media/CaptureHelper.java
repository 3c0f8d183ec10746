/*
 * Holds the host Activity through a WeakReference so the helper does not keep it alive, stores a
 * CaptureStrategy given through setStrategy, and offers a static check for a camera.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.CaptureStrategy;

import java.lang.ref.WeakReference;

/**
 * 媒体文件帮助类
 */
public class CaptureHelper {

    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private Uri uri;
    private String path;
    private CaptureStrategy strategy;

    public CaptureHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The only constructor leaves fragmentRef null, so the helper works with an Activity
        // alone.
        fragmentRef = null;
    }


    public static boolean isCameraAvailable(Context context) {
        // Uses the application context's PackageManager; FEATURE_CAMERA reports a camera facing
        // away from the screen.
        PackageManager pm = context.getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * 设置媒体文件处理策略
     *
     * @param aStrategy 处理策略
     */
    public void setStrategy(CaptureStrategy aStrategy) {
        this.strategy = aStrategy;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }


}
