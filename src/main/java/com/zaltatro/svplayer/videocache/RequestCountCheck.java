/*
 * Counts cache requests per url in memory so callers can stop reconnecting a url that is requested
 * too often. A lazily created singleton holds an LruCache of at most 50 urls. When a url's entry
 * is evicted, that url starts counting again from zero. All reads and writes of the map are
 * guarded by mObject.
 */
package com.zaltatro.svplayer.videocache;

import android.text.TextUtils;
import android.util.LruCache;

import com.zaltatro.svplayer.log.PlayerLog;

/**
 * 按 url 统计缓存请求次数，用于限制反复重连
 *
 */

public class RequestCountCheck {
    private static final boolean DEBUG = false;

    private static final String TAG = "RequestCountCheck";

    private static class SingletonHolder {
        private static RequestCountCheck instance = new RequestCountCheck();
    }

    public static RequestCountCheck getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A url counts as over the limit only from its 21st request, because the check uses count >
     * 20.
     */
    public static final int MAX_REQUEST_TIMES = 20;  //一共20次
    private static final int LRU_CACHE_MAX_SIZE = 50;

    private Object mObject = new Object();
    private LruCache<String, Long> mLruCache;

    private RequestCountCheck() {
        mLruCache = new LruCache<String, Long>(LRU_CACHE_MAX_SIZE) {
        };
    }

    /**
     * 增加请求次数
     *
     * @param url
     */
    public boolean increaseCount(String url) {
        // An empty url is not counted and returns true; every counted url returns false.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        synchronized (mObject) {
            long count = 0;
            // A url with no entry reads as 0, so its first call stores 1.
            if (null != mLruCache.get(url)) {
                count = mLruCache.get(url);
            }
            long increaseCount = count + 1;
            mLruCache.put(url, increaseCount);
            PlayerLog.i(TAG, "increaseCount","increaseCount",-1,-1,url);
        }
        return false;
    }

    /**
     * 检测是否超过次数
     *
     * @param url
     * @return
     */
    public boolean checkRequestOutOfCount(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (mObject) {
            long count = 0;
            if (null != mLruCache.get(url)) {
                count = mLruCache.get(url);
            }
            if (count > MAX_REQUEST_TIMES) {
                PlayerLog.e(TAG, "checkRequestOutOfCount","checkRequestOutOfCount OutOfCount count:" + count,-1,-1,url);
                return true;
            }
            PlayerLog.i(TAG, "checkRequestOutOfCount","checkRequestOutOfCount",-1,-1,url);
        }
        return false;
    }

    /**
     * 缓存次数查询
     *
     * @param url
     * @return
     */
    public long getRequestCount(String url) {
        long count = 0;
        if (TextUtils.isEmpty(url)) {
            PlayerLog.e(TAG, "videocache getRequestCount "+" TextUtils.isEmpty(url))");
            return 0;
        }
        synchronized (mObject) {
            if (null != mLruCache.get(url)) {
                count = mLruCache.get(url);
            }
        }
        return count;
    }


    /**
     * 是否可打业务日志，即不频繁打印
     *
     * @param url
     * @return
     */
    public boolean isShowWorkLog(String url) {
        // Logs at counts 19 to 21, then at every hundredth count below 1000, every thousandth
        // below 10000, every ten-thousandth below 100000 and every hundred-thousandth after that,
        // for example 300, 4000, 50000 and 200000.
        long count = RequestCountCheck.getInstance().getRequestCount(url);
        boolean isLogShow = false;
        if (count >= 19 && (count <= 21 || (count < 1000 && count % 100 == 0) || (count < 10000 && count % 1000 == 0) || (count < 100000 && count % 10000 == 0) || count % 100000 == 0)) {
            isLogShow = true;
        }
        return isLogShow;
    }

}
