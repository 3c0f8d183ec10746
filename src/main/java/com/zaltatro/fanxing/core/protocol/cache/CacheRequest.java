/*
 * Adds disk caching to DispatchCallback: fresh successful responses are written under cacheKey. On
 * a failure or network error, the cached value, if any, is replayed as a success flagged as
 * disaster recovery before the delegate hears of the error. The flag is cleared when the request
 * finishes.
 */
package com.zaltatro.fanxing.core.protocol.cache;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.DiskCache;
import com.zaltatro.fanxing.core.protocol.DispatchCallback;

/**
 * 加入了缓存读取及写入的回调
 */
public class CacheRequest extends DispatchCallback {

    private String cacheKey;
    private boolean saveEnabled;

    public CacheRequest(BaseProtocol.ProtocolCallback delegate, String cacheKey, boolean isNeedSaveCache) {
        super(delegate);
        this.cacheKey = cacheKey;
        this.saveEnabled = isNeedSaveCache;
    }

    @Override
    public void onDataArrived(String json) {
        super.onDataArrived(json);
        if (shouldSaveCache()) {
            saveToCache(json);
        }
    }

    private boolean shouldSaveCache() {
        // Skips data that came from the cache or a replay, so cached data is not written back.
        return saveEnabled && !isFromCache() && !isFromDisasterRecovery();
    }

    @Override
    public void onBeforeNetworkError() {
        super.onBeforeNetworkError();
        // Runs inside the error task before the delegate is told; the replayed onSuccess takes the
        // waited-for path because recovery has already begun.
        loadFromCache();
    }

    @Override
    public void onFailed(Integer status, String msg) {
        super.onFailed(status, msg);
        loadFromCache();
    }

    @Override
    public void onAfterFinish() {
        super.onAfterFinish();
        // Clears the flag so the next response through this callback is saved again.
        setFromDisasterRecovery(false);
    }

    private boolean loadFromCache() {
        String cache = readCache();
        // null when cacheKey is empty or no entry exists; then only the error reaches the
        // delegate.
        boolean isFromDisasterRecovery = cache != null;
        setFromDisasterRecovery(isFromDisasterRecovery);
        if (isFromDisasterRecovery) {
            onSuccess(cache);
        }

        return isFromDisasterRecovery;
    }

    protected String readCache() {
        String cached = null;
        if (!TextUtils.isEmpty(cacheKey)) {
            DiskCache.CacheEntry entry = BaseProtocol.getCache(cacheKey);
            if (entry != null) {
                cached = entry.value;
            }
        }

        return cached;
    }

    protected void saveToCache(final String data) {
        if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(data)) {
            postToCache(new Runnable() {
                @Override
                public void run() {
                    BaseProtocol.saveCache(cacheKey, data);
                }
            });
        }
    }
}
