/*
 * Serves reads of a remote source through a local cache. Callers block in readWithCache while a
 * background task downloads from the source and appends to the cache; the callers then read the
 * requested bytes from the cache. The reader and the downloader share three things:
 * sourceDataLock, which is notified on each chunk and waited on for 60 ms at a time;
 * readSourceErrorsCount, which the downloader raises and the reader checks; and the static
 * mUrlList, which lets only one download per url run across instances. mEndOffset bounds each
 * download to a segment and grows by httpCommonPartialSize as reads reach it. shutdown sets
 * stopped and closes the cache under stopLock.
 */
package com.zaltatro.svplayer.videocache;

import android.util.Log;

import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.utils.ExecutorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Proxy for {@link Source} with caching support ({@link Cache}).
 *
 */
class ProxyCache {

    public static final String TAG = ProxyCache.class.getSimpleName();
    /**
     * After five counted errors, the waiting reader resets the counter and throws
     * ProxyCacheException.
     */
    private static final int MAX_READ_SOURCE_ATTEMPTS = 5;
    /**
     * Sentinel count: readSource jumps the counter straight to this value, so the next check
     * throws OutOfCountException instead of the retryable ProxyCacheException.
     */
    public static final int MAX_READ_SOURCE_OUT_OF_COUNT = 10000;
    /**
     * Urls whose download is scheduled or running, shared by all instances and guarded by the
     * ProxyCache class lock.
     */
    public static List<String> mUrlList = new ArrayList<>();

    private final Source mSource;
    private final Cache mCache;
    /**
     * Monitor that readers wait on and that the downloader notifies after each appended chunk and
     * when a download ends.
     */
    private final Object sourceDataLock = new Object();
    private final AtomicInteger readSourceErrorsCount;

    /**
     * Held around append, complete and close, so shutdown cannot close the cache in the middle of
     * an append.
     */
    protected final Object stopLock = new Object();

    protected volatile boolean stopped;//停止缓存

    /**
     * Last reported percentage; -1 before any report, and set to 100 once completion is announced
     * so it is not announced twice.
     */
    private volatile int percentsAvailable = -1;
    /**
     * Average download speed of the latest download in KB per second; -1 until a download has run.
     */
    private float avgDownloadSpeed = -1;
    protected long mEndOffset = -1;   //当前分片的结束位置
    /**
     * Segment step added to mEndOffset when a read reaches the current segment end.
     */
    public long httpCommonPartialSize = 5000000L;

    /**
     * True while this instance has a download scheduled or running; readSourceAsync schedules
     * nothing while it is set.
     */
    private AtomicBoolean mReadingInProgress = new AtomicBoolean(false);

    public ProxyCache(Source source, Cache cache) {
        this.mSource = Preconditions.checkNotNull(source);
        this.mCache = Preconditions.checkNotNull(cache);
        this.readSourceErrorsCount = new AtomicInteger();
    }


    /**
     * 请求数据
     *
     * @throws ProxyCacheException
     * @throws OutOfCountException
     */
    public int readWithCache(byte[] buffer, long offset, int length, String mUrl) throws ProxyCacheException, OutOfCountException {

        ProxyCacheUtils.assertBuffer(buffer, offset, length);
        // The segment end moves only when the cache already holds more than the current segment.
        // Example: mEndOffset 5000000, offset 4990000, length 20000 gives 5010000 >= 5000000, so
        // mEndOffset becomes 10000000.
        if (!stopped && mCache.isOpened() && !mCache.isCompleted()
                && (-1!=mEndOffset)&& mCache.length()!=-1&&mCache.length()>mEndOffset ){//缓存大于一个分片片段
            if (length+offset>= mEndOffset){
                mEndOffset += httpCommonPartialSize;
                PlayerLog.i(TAG, "readWithCache +++++ "," mCache.length="+mCache.length(),offset,mEndOffset,mUrl);
            }
        }

        // Each pass asks for a download (a no-op while one runs), waits up to 60 ms, then throws
        // if errors have piled up; the loop ends once the cache covers offset+length or
        // mEndOffset+1, completes, or is stopped.
        while (!stopped && !mCache.isCompleted() && mCache.length()!=-1 && mCache.length() < (length + offset) && mCache.length() < (mEndOffset+1)) {
            readSourceAsync(mUrl, offset, mEndOffset);

            waitForSourceData();
            checkReadSourceErrorsCount();
        }

        // The read can return fewer bytes than length if the loop ended by completion or by the
        // segment bound; it returns -1 when stopped or when the cache is not open.
        if (!stopped && mCache.isOpened()) {
            int read;
            read = mCache.read(buffer, offset, length);
            // Completion can be reached without onCacheAvailable ever computing 100, so it is
            // announced here once.
            if (!stopped && mCache.isCompleted() && percentsAvailable != 100) {//有可能没来的检测到 完毕
                PlayerLog.i(TAG, "readWithCache","\u89c6\u9891\u65e9\u5df2\u7f13\u51b2\u5728Sd ", offset, mEndOffset, mUrl);
                percentsAvailable = 100;
                onCachePercentsAvailableChanged(100, avgDownloadSpeed);
            }
            return read;
        } else {
            return -1;
        }
    }


    /**
     * 预先缓存到 endOffset（-1 表示缓存到结尾）
     * @throws ProxyCacheException
     * @throws OutOfCountException
     */
    public void readWithCache(long endOffset, String mUrl) throws ProxyCacheException, OutOfCountException {
        // Sets the segment end used by later downloads; -1 means keep downloading until the cache
        // completes.
        this.mEndOffset = endOffset;
        if (!stopped && (mEndOffset == -1 || mCache.length() < mEndOffset)) {
            // Each pass restarts the download from the current cache length, so data appended so
            // far is not fetched again.
            while (!stopped && !mCache.isCompleted() && mCache.length()!=-1 && (mCache.length() < mEndOffset || mEndOffset==-1 ) ) {
                readSourceAsync(mUrl, mCache.length(), mEndOffset);
                waitForSourceData();
                checkReadSourceErrorsCount();
            }

            if (!stopped && !stopped && mCache.isCompleted() && percentsAvailable != 100) {
                PlayerLog.i(TAG, "videocache readWithCache "+" 100% url="+mUrl);
                percentsAvailable = 100;
                onCachePercentsAvailableChanged(100, avgDownloadSpeed);
            }
        }
    }


    /**
     * The sentinel value leaves the counter set, so every later check throws OutOfCountException
     * again. A count from 5 to 9999 resets to 0 before throwing ProxyCacheException, so the next
     * call starts a fresh round of attempts.
     */
    private void checkReadSourceErrorsCount() throws ProxyCacheException, OutOfCountException {
        int errorsCount = readSourceErrorsCount.get();

        if (errorsCount >= MAX_READ_SOURCE_OUT_OF_COUNT) {
            throw new OutOfCountException("OutOfCount");
        } else if (errorsCount >= MAX_READ_SOURCE_ATTEMPTS) {
            readSourceErrorsCount.set(0);
            throw new ProxyCacheException("Error reading source " + errorsCount + " times");
        }
    }


    /**
     * 异常处理
     * 关闭死循环
     */
    public void shutdown() {
        // The flag is set before taking stopLock; the downloader rereads it under that lock and
        // appends nothing once close has run.
        stopped = true;
        synchronized (stopLock) {
            try {
                mCache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }

    /**
     * Synchronized on the instance so two readers of this proxy cannot both pass the
     * mReadingInProgress check and schedule two downloads.
     */
    private synchronized void readSourceAsync(final String url, final long offset, final long endOffset) {
        if (!stopped && !mReadingInProgress.get() && mCache.isOpened() && !mCache.isCompleted()) {
            mReadingInProgress.set(true);
            // The class lock makes the url check and insert atomic across instances; when another
            // instance is already downloading this url, the call returns and the caller just waits
            // and loops again.
            synchronized (ProxyCache.class) {
                if (mCache.isCompleted()) {
                    mReadingInProgress.set(false);
                    return;
                }
                if (mUrlList.contains(url)) {
                    mReadingInProgress.set(false);
                    return;
                } else {
                    mUrlList.add(url);
                }
            }
            try {
                ExecutorUtils.getBackgroundExecutor(url).execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readSource(endOffset);
                        } catch (Throwable e) {
                            PlayerLog.e(TAG, "readSourceAsync"," error:"+e.getMessage(),offset,endOffset,url);
                        } finally {
                            // Cleared in finally whatever the outcome, so the next readWithCache
                            // pass can schedule a new download.
                            mReadingInProgress.set(false);
                            synchronized (ProxyCache.class) {
                                mUrlList.remove(url);
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                // Only a failure to submit the task is counted here; failures inside the task are
                // counted by readSource.
                readSourceErrorsCount.incrementAndGet();
                PlayerLog.e(TAG, "readSourceAsync","ErrorCount:"+ readSourceErrorsCount.get()+" e="+e.toString(),0l,endOffset,url);
                onError(e);
                mReadingInProgress.set(false);
                synchronized (ProxyCache.class) {
                    mUrlList.remove(url);
                }
            }

        }
    }

    /**
     * 等待新的缓存数据
     *
     * @throws ProxyCacheException
     */
    private void waitForSourceData() throws ProxyCacheException {
        synchronized (sourceDataLock) {
            try {
                // A timed wait, so a notify that arrives before the wait starts delays the reader
                // by at most 60 ms before the loop rechecks the cache.
                sourceDataLock.wait(60);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    private void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        onCacheAvailable(cacheAvailable, sourceAvailable);

        synchronized (sourceDataLock) {
            sourceDataLock.notifyAll();
        }
    }

    protected void onCacheAvailable(long cacheAvailable, long sourceLength) {
        boolean zeroLengthSource = sourceLength == 0;
        // Example: 2500000 of 10000000 bytes gives 25. A zero-length source counts as 100; a
        // negative length means unknown, so the value is stored but not reported.
        int percents = zeroLengthSource ? 100 : (int) ((float) cacheAvailable / sourceLength * 100);
        boolean percentsChanged = percents != percentsAvailable;
        boolean sourceLengthKnown = sourceLength >= 0;
        if (sourceLengthKnown && percentsChanged) {
            onCachePercentsAvailableChanged(percents, avgDownloadSpeed);
        }
        percentsAvailable = percents;
    }

    protected void onCachePercentsAvailableChanged(int percentsAvailable, float avgDownloadSpeed) {
    }

    protected void onProxyState(int state) {

    }

    /**
     * Download body run on the background executor. It resumes at the current cache length up to
     * endOffset, appends 8192-byte chunks, and completes the cache when the cache length equals
     * the source length.
     */
    private void readSource(long endOffset) {
        long sourceAvailable = -1;
        long offset = 0;
        long perTime = System.currentTimeMillis();
        long originalOffset = 0;
        try {
            if (!stopped && mCache.isOpened()) {
                offset = mCache.length();
                originalOffset = offset;
            }
            // A false open counts as one error; the finally block still closes the source and
            // wakes the reader.
            boolean isSucc = mSource.open(offset, endOffset, "Cac");
            if (!isSucc) {
                readSourceErrorsCount.incrementAndGet();
                return;
            }
            sourceAvailable = mSource.length();
            byte[] buffer = new byte[8192];
            int readBytes;
            while ((readBytes = mSource.read(buffer)) != -1) {
                boolean stopped;
                // The stop check and the append share stopLock with shutdown, so no chunk is
                // written to a closed cache.
                synchronized (stopLock) {
                    stopped = isStopped();
                    if (!stopped) {
                        mCache.append(buffer, readBytes);
                    }
                }
                if (stopped) {
                    return;
                }
                offset += readBytes;
                long readTime = System.currentTimeMillis() - perTime;
                // KB/s since this download began. Example: 1048576 bytes in 500 ms gives
                // 1048576*1000/500/1024 = 2048.
                avgDownloadSpeed = (offset - originalOffset) * (1000 * 1.0f) / readTime / 1024;
                notifyNewCacheDataAvailable(offset, sourceAvailable);
            }

            tryComplete();
        } catch (OutOfCountException e) {
            // Forces the sentinel count, so the waiting reader throws OutOfCountException on its
            // next check.
            readSourceErrorsCount.set(MAX_READ_SOURCE_OUT_OF_COUNT);
            PlayerLog.e(TAG, "readSource","OutOfCountException ErrorCount:"+ readSourceErrorsCount.get()+" e="+e.getMessage(),0l,endOffset,mSource.getUrl());
        } catch (Throwable e) {
            readSourceErrorsCount.incrementAndGet();
            PlayerLog.e(TAG, "readSource","Throwable ErrorCount:"+ readSourceErrorsCount.get()+" e="+e.getMessage(),0l,endOffset,mSource.getUrl());
            onError(e);
        } finally {
            // The finally block always reports, closes the source and notifies, so a reader
            // blocked in waitForSourceData rechecks right away.
            onSourceRead();
            long readTime = System.currentTimeMillis() - perTime;
            avgDownloadSpeed = (offset - originalOffset) * (1000 * 1.0f) / readTime / 1024;
            closeSource();
            notifyNewCacheDataAvailable(offset, sourceAvailable);
        }
    }

    private void onSourceRead() {
        if (stopped || mCache.isCompleted()) {
            percentsAvailable = 100;
            onCachePercentsAvailableChanged(percentsAvailable, avgDownloadSpeed);
        }
    }

    private void tryComplete() throws ProxyCacheException {
        if (!isStopped()) {
            boolean complete = mCache.length() == mSource.length();
            PlayerLog.i(TAG, "tryComplete",
                    "mCache.length()=" + mCache.length() + " mSource.length()=" + mSource.length() + (complete? " \u5b8c\u6210":" \u5b8c\u6210\u7247\u6bb5")

                    ,0l,mEndOffset,mSource.getUrl());
        }
        synchronized (stopLock) {
            // Decided under stopLock so shutdown cannot close the cache between the length check
            // and complete(). A download that stopped at a segment end leaves the lengths unequal
            // and the cache incomplete.
            if (!isStopped() && mCache.length() == mSource.length()) {
                mCache.complete();
            }
        }
    }

    private boolean isStopped() {
        // An interrupted executor thread counts as stopped too.
        return  Thread.currentThread().isInterrupted() || stopped;
    }

    private void closeSource() {
        try {
            mSource.close();
        } catch (ProxyCacheException e) {
            onError(new ProxyCacheException("Error closing source " + mSource, e));
        }
    }

    protected final void onError(final Throwable e) {
        // Interruptions are logged at debug level; every other error is logged with its stack
        // trace.
        boolean interruption = e instanceof InterruptedProxyCacheException;
        if (interruption) {
            Log.d(TAG, "ProxyCache is interrupted");
        } else {
            Log.e(TAG, "ProxyCache error", e);
        }
    }

    /**
     * 根据 长度，判断偏移量是否有效
     *
     * @param source
     * @param startOffset
     * @throws ProxyCacheException
     */
    public boolean checkOffsetOutOfRange(Cache cache, Source source, long startOffset, String lable) throws ProxyCacheException {
        // Out of range means past the last byte: with a completed 1000-byte cache, offset 999 is
        // in range and 1000 is out. Otherwise the source length decides, and a source length of 0
        // or less also counts as out of range.
        if (!stopped && null != cache && cache.isCompleted() && startOffset > cache.length() - 1) {        //缓存完整时按 cache 长度判断
            PlayerLog.e(TAG, lable,"OOR",startOffset,source.length(),source.getUrl());
            return true;
        } else if (null != source && (source.length() <= 0 || (startOffset) > source.length() - 1)) {   //偏移量不能大于 source的总长度
            PlayerLog.e(TAG, lable,"OOR",startOffset,source.length(),source.getUrl());
            return true;
        }
        return false;
    }

}
