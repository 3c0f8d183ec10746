/*
 * Per-app hooks that AppGlobal forwards to: the class holds the Application and a main-looper
 * Handler and returns fixed answers (app type 1, no debug mode, SDK not enabled, every context
 * allowed, no activity callback or listener) for an app subclass to override. The activity and
 * touch hooks are empty here, and AppGlobal invokes them only while isSdkEnabled returns true,
 * which this class never does.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.zaltatro.shortvideo.core.callback.ActivityCallback;
import com.zaltatro.shortvideo.core.listener.ActivityListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class AppDelegate {

    /**
     * Bound to the main looper in the constructor, so work posted to it from any thread runs on
     * the main thread.
     */
    private Handler mainHandler;

    private final Application application;

    private int flag = 0;
    /**
     * Public and read directly by AppGlobal.getChannelId; starts as the string "0".
     */
    public  String channelId = "0";
    private int counter = 0;

    /**
     * The Application may be null, as with AppGlobal's default instance, and getApplication then
     * returns null.
     */
    public AppDelegate(Application application) {
        this.application = application;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public Application getApplication() {
        return this.application;
    }

    /**
     * app监听事件统一处理
     *
     * @param obj
     */
    public void onEvent(Object obj) {
    }

    /**
     * @return 返回appKey
     */
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    /**
     * @return 返回appType
     */
    public int getAppType() {
        return 1;
    }

    /**
     * @return 返回屏幕密度
     */
    public int getScreenDensity() {
        return ScreenUtils.getScreenDensity(getApplication());
    }


    /**
     * @return 返回appFlag
     */
    public int getFlag() {
        return flag;
    }


    /**
     * @return 返回是否是测试环境
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * 功能描述:该函数返回null即可.
     *
     * @param context activity
     */
    public ActivityCallback getActivityCallback(Activity context) {
        return null;
    }

    /**
     * 功能描述:该函数返回null即可.
     *
     * @param context activity
     */
    public ActivityListener getActivityListener(Activity context) {
        return null;
    }

    public boolean isAllowed(Context context) {
        return true;
    }

    /**
     * sdk是否初始化完成
     */
    public boolean isSdkEnabled() {
        return false;
    }

    public void onActivityCreated(Activity activity) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    public void onTouchEvent(Activity activity, MotionEvent event) {

    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
