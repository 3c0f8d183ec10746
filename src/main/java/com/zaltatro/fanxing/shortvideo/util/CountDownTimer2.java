/*
 * Counts down a fixed span, calling onTick with the remaining milliseconds about once per
 * interval, then onFinish. start sets an absolute stop time on the elapsedRealtime clock and posts
 * message 1. Each handled message works out the time left and then finishes, waits out a final
 * short stretch, or ticks and schedules the next message. cancel and the handler lock the same
 * object and share the cancelled flag. The no-argument Handler binds to the looper of the thread
 * that builds the timer, so callbacks run on that thread.
 */
package com.zaltatro.fanxing.shortvideo.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public abstract class CountDownTimer2 {
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeMillis;

    private boolean cancelled = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer2.this) {
                if (cancelled) return;
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
                Log.d("CountDownTimer", "handleMessage: millisLeft = " + millisLeft);
                // Example: a 3500 ms span with a 1000 ms interval ticks at 3500, 2500 and 1500
                // left, then waits the last 500 and finishes.
                if (millisLeft <= 0) {//计时结束
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    // Example: with a 1000 ms interval, an onTick taking 300 gives a delay of 700.
                    // One taking 2300 gives -1300, which rises in steps of 1000 to 700, so missed
                    // ticks are skipped rather than bunched together.
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /**
     * @param millisInFuture    指定随后发出cancel或stop之前的毫秒数
     * @param countDownInterval 回调onTick的间隔毫秒数
     */
    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer2 start() {
        cancelled = false;
        // A zero or negative span finishes synchronously inside start, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }


    /**
     * 当计时结束时调用.
     */
    public abstract void onFinish();


    /**
     * 间隔countDownInterval时间后调用.
     *
     * @param millisUntilFinished 剩余计时的毫秒数
     */
    public abstract void onTick(long millisUntilFinished);
}
