/*
 * Runs a task on the calling thread and offers a latch that only explicit countDown calls release.
 * runTask never counts it down, so await blocks until countDown has been called as many times as
 * the constructor count.
 */
package com.zaltatro.task;

import com.zaltatro.shortvideo.common.util.Logger;

import java.util.concurrent.CountDownLatch;

public class SyncTaskGate {
    CountDownLatch latch;

    SyncTaskGate(int count) {
        latch = new CountDownLatch(count);
    }

    public void runTask(final Task t) {
        t.start();
    }

    public void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.log(e.toString());
        }
    }

    public void countDown() {
        latch.countDown();
    }
}
