/*
 * Reports list items as they newly come into view. Each pass reads the inclusive visible index
 * range from the fetcher and compares it with the range remembered from the previous pass. Only
 * indices outside that range become BrowesDepthEntity records, which are sent as one JSON array
 * through StatisticsReporter under statisticKey. Passes run either at once on an RxJava io thread
 * (reportVisible) or after a delay on a private HandlerThread (reportDelayed), so the remembered
 * range is read and written only inside synchronized methods. resetRange forgets the range so the
 * next pass reports everything visible, and release stops the worker thread.
 */
package com.zaltatro.shortvideoapp.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 页面浏览相关的统计项帮助类，可以根据目前数据列表和滚动位置找出新曝光的范围，并上报统计。
 */
public class BrowseStatisticHelper <T extends AreaInfo> {

    /**
     * Inclusive range from the last pass; both at -1 means nothing has been seen since
     * construction or resetRange, so the next pass treats the whole visible range as new.
     */
    private int firstVisiblePos = -1;
    private int lastVisiblePos = -1;
    private final int defaultMode = 1;
    private BrowesInfoFetcher fetcher;

    private String statisticKey;

    /**
     * Handler on the HandlerThread started in the constructor; it carries delayed report messages
     * and is shut down by release.
     */
    private WorkHandler workHandler;

    private static final int WORK_MSG_REPORT = 1;//执行一次上报任务

    /**
     * Starts the worker thread immediately, so each instance needs a matching release call to stop
     * it.
     */
    public BrowseStatisticHelper(String statisticKey, BrowesInfoFetcher browesInfoFetcher) {
        this.statisticKey = statisticKey;
        this.fetcher = browesInfoFetcher;
        initWorkThread();
    }

    /**
     * Supplies the visible range and converts list items into report records; buildEntities is
     * tried first, and buildEntity is used only when it returns null.
     */
    public interface BrowesInfoFetcher <T extends AreaInfo>{

        /**
         * @return 返回长度为2的一维数组，第0位是可见范围首部位置，第1位是可见范围尾部位置。
         * 如果是返回0，9，表示可见范围是0-9的索引，包含0和9。
         */
        int[] getVisibleRange();

        /**
         * 获取与position相关的构造数据
         * @param position 数据列表中的位置
         * @return 返回构造的上报数据
         */
        BrowesDepthEntity buildEntity(T entity, int position);

        /**
         * Returns records for the item at startPos within the new range rangeStart..rangeEnd, or
         * null to fall back to buildEntity.
         */
        List<BrowesDepthEntity> buildEntities(T entity, int startPos, int rangeStart, int rangeEnd);
    }

    private void initWorkThread() {
        HandlerThread thread = new HandlerThread("StatisticBrowesHelper");
        thread.start();
        workHandler = new WorkHandler(this, thread.getLooper());
    }

    /**
     * Runs report messages on the worker looper, reaching the helper through a WeakReference and
     * dropping the message once the helper has been collected.
     */
    private class WorkHandler extends Handler{
        private WeakReference<BrowseStatisticHelper> helperRef;

        WorkHandler(BrowseStatisticHelper helper, Looper looper) {
            super(looper);
            this.helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowseStatisticHelper helper = helperRef.get();
            if (helper != null){
                helper.handleWorkMessage(msg);
            }
        }
    }

    /**
     * Drops pending reports and quits the looper, ending the worker thread; messages sent after
     * this are not handled.
     */
    public void release(){
        workHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
    }

    /**
     * visibleItemCount holds the last visible index, not a count, as passed from range[1]. A
     * negative start, an inverted range, a null list or an empty key ends the pass without
     * touching the remembered range.
     */
    private synchronized void reportRange(int firstVisibleItem, int visibleItemCount,
                             List<T> targetList) {
        if (firstVisibleItem < 0 || visibleItemCount < firstVisibleItem || targetList == null || TextUtils.isEmpty(statisticKey)) {
            return;
        }

        if (firstVisibleItem == firstVisiblePos && visibleItemCount == lastVisiblePos) {
            // 与内存中position一致的情况下忽略掉
            return;
        }

        //可见的计算索引
        int finalFirstVisiblePos = -1;
        int finalLastVisiblePos = -1;

        // Picks only the indices outside the old range. With an old range of 3..8: a new 5..10
        // reports 9..10, a new 1..6 reports 1..2, a new 12..15 reports 12..15, and a new 4..7 lies
        // inside and reports nothing.
        if (firstVisiblePos == -1 && lastVisiblePos == -1) {
            //第一次曝光
            finalFirstVisiblePos = firstVisibleItem;
            finalLastVisiblePos = visibleItemCount;
        } else if (firstVisibleItem < firstVisiblePos) {//首部有新增可见项的情况
            if (visibleItemCount >= firstVisiblePos) {//新老范围重叠
                finalFirstVisiblePos = firstVisibleItem;
                finalLastVisiblePos = firstVisiblePos - 1;
            } else {//新老范围不重叠
                finalFirstVisiblePos = firstVisibleItem;
                finalLastVisiblePos = visibleItemCount;
            }
        } else if (firstVisibleItem >= firstVisiblePos && firstVisibleItem <= lastVisiblePos) {//尾部有新增可见项的情况
            if (visibleItemCount > lastVisiblePos) {//新老范围重叠
                finalFirstVisiblePos = lastVisiblePos + 1;
                finalLastVisiblePos = visibleItemCount;
            }
        } else if (firstVisibleItem > lastVisiblePos) {//新老范围不重叠
            finalFirstVisiblePos = firstVisibleItem;
            finalLastVisiblePos = visibleItemCount;
        }

        // The remembered range moves to the new one even when nothing is reported below, so a
        // later pass compares against what was last visible.
        firstVisiblePos = firstVisibleItem;
        lastVisiblePos = visibleItemCount;
        // The range must lie inside targetList; if its end is past the last index, this pass
        // reports nothing.
        if (finalFirstVisiblePos >= 0 && finalLastVisiblePos >= 0 && finalLastVisiblePos >= finalFirstVisiblePos && finalLastVisiblePos < targetList.size()) {
            ArrayList<BrowesDepthEntity> browesList = new ArrayList<BrowesDepthEntity>();
            for (int i = finalFirstVisiblePos; i <= finalLastVisiblePos; i++) {
                T originEntity = targetList.get(i);
                List<BrowesDepthEntity> listEntity = fetcher.buildEntities(originEntity, i, finalFirstVisiblePos, finalLastVisiblePos);
                if (listEntity != null) {
                    browesList.addAll(listEntity);
                }else {
                    // Fallback path: the record's position is overwritten with the list index as a
                    // string.
                    BrowesDepthEntity entity = fetcher.buildEntity(originEntity, i);
                    if (entity != null) {
                        entity.position = "" + i;
                        browesList.add(entity);
                    }
                }
            }

            // Empty batches are not sent, so a pass whose items all build to null produces no
            // report.
            if (browesList.size() > 0) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(browesList);
                Logger.log("StatisticBrowesHelper", statisticKey + " statisticsBrowesDepth jsonStr = " + jsonStr);
                StatisticsReporter.report(statisticKey, jsonStr);
            }
        }
    }

    /**
     * 在io线程中执行一次上报
     * @param dataList
     */
    public void reportVisible(final List dataList) {
        // Without a fetcher no range can be read, so nothing is scheduled.
        if (fetcher == null){
            return;
        }
        //去掉之前可能存在的任务
        workHandler.removeMessages(WORK_MSG_REPORT);
        // Runs the pass on an io thread, so getVisibleRange and the builders are called off the
        // caller's thread; the emitted Boolean goes to an empty subscribe.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                int[] range = fetcher.getVisibleRange();
                if (range != null) {
                    reportRange(range[0], range[1], dataList);
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 在工作线程中延迟执行一次上报
     * @param dataList 会被传到工作线程中使用
     */
    public void reportDelayed(List dataList, long delayMillis) {
        // A newer delayed request replaces any pending one, so only the last call within the delay
        // window runs; msg.obj carries the list to the worker thread.
        workHandler.removeMessages(WORK_MSG_REPORT);
        Message msg = Message.obtain();
        msg.what = WORK_MSG_REPORT;
        msg.obj = dataList;
        workHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Runs on the worker thread and performs the same pass as reportVisible, using the list taken
     * from the message.
     */
    private void handleWorkMessage(Message msg) {
        if (fetcher != null) {
            switch (msg.what) {
                case WORK_MSG_REPORT:
                    if (fetcher == null) {
                        return;
                    }
                    List dataList = (List) msg.obj;
                    int[] range = fetcher.getVisibleRange();
                    if (range != null) {
                        reportRange(range[0], range[1], dataList);
                    }
                    break;
            }
        }
    }

    /**
     * 每次刷新时，需要重置一下范围
     */
    public synchronized void resetRange() {
        firstVisiblePos = -1;
        lastVisiblePos = -1;
    }

}
