/*
 * Times a whole run and keeps each task's latest cost by name, posting a toast on the main thread
 * for slow tasks when debug is on. start must precede stop for getCostTime to mean anything; it is
 * 0 before the first stop.
 */
package com.zaltatro.task;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.util.HashMap;
import java.util.Map;

class TaskTimeMonitor {
    private Map<String, Long> taskCosts = new HashMap<>();

    private long startTime;
    private long costTime;
    private Handler handler;

    public synchronized void recordCost(String taskName, long timeCost){
        // With the 400 ms threshold, a cost of 400 triggers the toast and 399 does not.
        if (timeCost >= TaskConfig.getSlowThresholdMs()) {
            showSlowToast("AlphaTask %s run too long, cost time: %s", taskName, timeCost);
        }
        // A later cost under the same task name replaces the earlier one.
        taskCosts.put(taskName, timeCost);
    }

    public synchronized Map<String, Long> getTaskCosts() {
        // Returns the live map, not a copy, so later recordCost calls change what the caller
        // holds.
        return taskCosts;
    }

    public void start(){
        startTime = System.currentTimeMillis();
    }

    public void stop(){
        costTime = System.currentTimeMillis() - startTime;
    }

    public long getCostTime() {
        return costTime;
    }

    private void showSlowToast(final String msg, final Object...args) {
        if (TaskConfig.isDebug()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String s;
                    if (args == null) {
                        s = msg;
                    } else {
                        s = String.format(msg, args);
                    }
                    Toast.makeText(AppGlobal.getApplication(), s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private Handler getHandler(){
        if(handler == null){
            // Created lazily on the main looper, so the toast is shown on the main thread
            // whichever thread recorded the cost.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
