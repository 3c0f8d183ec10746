/*
 * Extends a text HTTP response handler with failover across a list of retry modes, each carrying a
 * target URL and a timing record. The first request goes to the first mode. Each failure advances
 * retryIndex and records the cost on the mode that just failed. While modes remain, it asks the
 * subclass to resend to the next mode's URL with the cached params, the entity, or neither.
 * handleFailure is called when the modes run out, or when a timeout hits a path that ConfigHelper
 * marks as needing acknowledgment and shouldRetry returns true. notifyFinish runs only after the
 * final success or failure.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.ack.retry.AckRetryMode;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/**
 * 具有重试功能的Handler,包括多备份地址自动切换
 */
public abstract class RetryResponseHandler extends TextHttpResponseHandler {

    // 重试切点分配表
    private List<AckRetryMode> retryModes;
    // 重试切点计数
    private int retryIndex;
    /**
     * Set once handleSuccess or handleFailure has run; it gates notifyFinish.
     */
    private boolean completed;
    // 缓存重试的参数
    private RequestParams params;
    private HttpEntity entity;

    /**
     * 设置重试切点(AckRetryManager.getRetryModes(url), 首次请求发往第一个切点的地址)及重试时重发的参数,
     * 未设置时失败即直接回调 handleFailure
     */
    protected void setRetryModes(List<AckRetryMode> retryModes, RequestParams params, HttpEntity entity) {
        // Without modes, any failure goes straight to handleFailure.
        this.retryModes = retryModes;
        this.params = params;
        this.entity = entity;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable ex) {
        // 网络重试
        AckRetryMode retryMode = null;
        if (retryModes != null && !retryModes.isEmpty()) {
            final int maxRetryCount = retryModes.size();
            // Example with three modes: the first two failures move the index to 1 and 2 and pick
            // those modes. The third failure makes it 3, which is not below 3, so no retry
            // follows.
            if (++retryIndex < maxRetryCount) {
                // 获取新切点信息
                retryMode = retryModes.get(retryIndex);
            }
            // 剩余的备份主机都不响应，只能选择最后一个
            AckRetryMode lastMode = null;
            // The next mode's getPrevious is the one that just failed. When the modes are
            // exhausted, the last mode is that one.
            if (retryMode != null) {
                // 获取上个切点继承下来的主机
                lastMode = retryMode.getPrevious();
            } else {
                // 获取最后一个切点信息
                lastMode = retryModes.get(maxRetryCount - 1);
            }
            Exception exception = (Exception) ex;
            if (lastMode != null) {
                // Cost is elapsedRealtime minus the recorded start; that clock is monotonic, so
                // clock changes do not skew it.
                lastMode.getRecord().costTime = SystemClock.elapsedRealtime() - lastMode.getRecord().startTime;
                lastMode.onFailure(exception);
                // 部分重要协议，会停止重试
                if (shouldRetry() && ex instanceof SocketTimeoutException) {
                    try {
                        URI uri = new URI(lastMode.getRecord().url);
                        if (ConfigHelper.needsAck(uri.getPath())) {
                            // 不进行网络重试
                            retryMode = null;
                        }
                    } catch (URISyntaxException e) {
                        // If the URL cannot be parsed, retrying continues.
                        e.printStackTrace();
                    }
                }
            }
        }
        if (retryMode != null) {
            // Params take precedence over the entity; with neither, only the URL is resent.
            if (params != null) {
                retryWithParams(retryMode.getRecord().url, params);
            } else if (entity != null) {
                retryWithEntity(retryMode.getRecord().url, entity);
            } else {
                retry(retryMode.getRecord().url);
            }
        } else {
            handleFailure(statusCode, headers, responseString, ex);
            // Only the final failure sets this, so onFinish after an attempt that was resent does
            // nothing.
            completed = true;
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        AckRetryMode retryMode = null;
        if (retryModes != null && !retryModes.isEmpty()) {
            // retryIndex points at the mode whose request just succeeded.
            retryMode = retryModes.get(retryIndex);
        }
        if (retryMode != null) {
            // 统计网络数据（成功）
            retryMode.getRecord().costTime = SystemClock.elapsedRealtime() - retryMode.getRecord().startTime;
            retryMode.onSuccess();
        }
        handleSuccess(statusCode, headers, responseString);
        completed = true;
    }

    @Override
    public final void onFinish() {
        // onFinish follows each attempt, including attempts that were resent, so only the
        // finishing one calls notifyFinish.
        if (completed) {
            notifyFinish();
        }
    }

    /** 超时时是否检查重要协议以停止网络重试,默认是false */
    protected boolean shouldRetry() {
        return false;
    }

    /** 最后一次执行完毕后调用 */
    protected void notifyFinish() {
    }

    /** 请求成功后调用 */
    protected abstract void handleSuccess(int statusCode, Header[] headers, String responseString);

    /** 请求失败后调用(重试次数用完时) */
    protected abstract void handleFailure(int statusCode, Header[] headers, String responseString, Throwable ex);

    /**
     * The default bodies do nothing. A subclass that sets retry modes must override the variant
     * matching what it passed, or the retried request is never sent and neither handle callback
     * runs.
     */
    protected void retry(String newUrl) {
        // default
    }

    protected void retryWithParams(String newUrl, RequestParams params) {
        // default
    }

    protected void retryWithEntity(String newUrl, HttpEntity entity) {
        // default
    }

}
