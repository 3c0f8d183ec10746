/*
 * Runs tasks on ThreadExecutor.ASYNC and lets a caller block until a fixed number of them have
 * ended. Each submitted task counts the latch down once; TaskLauncher counts it down directly for
 * tasks it skips.
 */
package com.zaltatro.task;

import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

class AsyncTaskLatch {
    CountDownLatch latch;

    AsyncTaskLatch(int count){
        latch = new CountDownLatch(count);
    }

    void submit(final Task task){
        FutureTask<Void> submit = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        }, null) {
            // FutureTask calls done on normal end, exception or cancel, so a cancelled task still
            // releases await.
            @Override
            protected void done() {
                latch.countDown();
            }
        };
        ThreadExecutor.ASYNC.submit(submit);
        task.setFuture(submit);
    }

    void await(){
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.log(e.toString());
        }
    }
}
