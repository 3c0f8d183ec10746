/*
 * Counts requests per url in SharedPreferences so counts survive restarts, and reports a url as
 * over the limit from its 21st request. Each checkOutOfScope call first calls SPUtils.clear when
 * no clear time is stored or the last clear was more than 12 hours ago. It then increments and
 * stores the url's count. The clear time is written under keySharedPreferences right after the
 * clear, so the next call does not clear again.
 */
package com.zaltatro.svplayer.videocache;

import android.text.TextUtils;

import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.utils.SPUtils;

/**
 * 用 SharedPreferences 保存每个 url 的请求次数
 *
 */

public class SpRequestCountCheck {
    private static final String TAG = "SqRequestCountCheck";

    private static class SingletonHolder {
        private static SpRequestCountCheck instance = new SpRequestCountCheck();
    }

    public static SpRequestCountCheck getInstance() {
        return SingletonHolder.instance;
    }

    private static final int MAX_REQUEST_TIMES = 20;  //一共20次
    /**
     * 12 hours = 43200000 ms; Math.abs also triggers a clear when the clock has moved back by more
     * than that.
     */
    private static final long MAX_TIME_MILLISECONDS = 12 * 60 * 60 * 1000;  //清空时间间隔 12小时

    private Object mObject = new Object();
    private static final String keySharedPreferences = "key_shared_preferences"; //保存上一次清空的时间

    private SpRequestCountCheck() {
    }

    /**
     * 检测是否超过次数
     *
     * @param url
     * @return
     */
    public boolean checkOutOfScope(String url) {
        if (TextUtils.isEmpty(url)) {
            PlayerLog.e(TAG, "videocache checkOutOfScope "+" TextUtils.isEmpty(url))");
            // An empty url or a missing context returns true, so the request is treated as over
            // the limit.
            return true;
        }
        if (null == VideoCacheEntry.sAppContext) {
            PlayerLog.e(TAG, "videocache checkOutOfScope "+" null == SVPlayerEntry.sAppContext");
            return true;
        }

        clearSharedPreferences();

        synchronized (mObject) {
            long count;
            String key = url;
            // The url itself is the key and the count is stored as a long; the default of 0 makes
            // the first request store 1.
            count = (long) SPUtils.get(VideoCacheEntry.sAppContext, key, 0l);
            count++;
            SPUtils.put(VideoCacheEntry.sAppContext, key, count);
            // Example: the 21st request since the last clear stores 21 and returns true.
            if (count > MAX_REQUEST_TIMES) {
                PlayerLog.e(TAG, "videocache checkOutOfScope:"+ "true"+" count=" + count + " url=" + url);
                return true;
            }
            PlayerLog.i(TAG, "videocache checkOutOfScope:"+ "false"+" count=" + count + " url=" + url);
        }
        return false;

    }

    private void clearSharedPreferences() {
        long lastTime;
        synchronized (mObject) {
            lastTime = (long) SPUtils.get(VideoCacheEntry.sAppContext, keySharedPreferences, 0l);
        }
        long curTime = System.currentTimeMillis();
        if (0 == lastTime || (Math.abs(curTime - lastTime) > MAX_TIME_MILLISECONDS)) {
            PlayerLog.i(TAG, "videocache checkOutOfScope:"+ "\u8d85\u8fc7\u4e00\u5929 \u6e05\u7a7a");
            synchronized (mObject) {
                clear();
                SPUtils.put(VideoCacheEntry.sAppContext, keySharedPreferences, System.currentTimeMillis());
            }
        }
    }

    /**
     * 清空缓存计数
     *
     */
    public void clear() {
        if (null != VideoCacheEntry.sAppContext) {
            PlayerLog.i(TAG, "videocache  clearSharedPreferences "+" clear()");
            SPUtils.clear(VideoCacheEntry.sAppContext);
        }else{
            PlayerLog.e(TAG, "videocache checkOutOfScope "+" clear VideoCacheEntry.sAppContext is null");
        }

    }
}
