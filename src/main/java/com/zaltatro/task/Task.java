/*
 * Base for a unit of work with a tracked state, a success flag, timing and listeners. start drives
 * one run: it moves the state to WAIT then RUNNING, clears error info, sets the thread priority
 * and tells listeners. It then calls the subclass's run unless the interrupter is already set.
 * Finally it marks the task FINISHED, records the elapsed time to the log and to an optional
 * TaskTimeMonitor, and reports success. A future set by an executor lets stop cancel the run; the
 * Interrupter is a separate flag that start and containers check.
 */
package com.zaltatro.task;

import android.os.Bundle;
import android.os.Process;

import com.zaltatro.shortvideo.common.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public abstract class Task {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_WAIT = 3;
    /**
     * Process.THREAD_PRIORITY_DEFAULT is 0, the same as the starting value of mThreadPriority.
     */
    public static final int DEFAULT_EXECUTE_PRIORITY = Process.THREAD_PRIORITY_DEFAULT;
    private Future<?> future;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    private int taskId;

    public boolean isPetty() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSuccess() {
        return this.success;
    }

    private boolean success;

    private int mCurrentState;

    private int mThreadPriority = 0;

    protected String mName;

    protected int packetId;

    private long mCostTime;

    private long startTime;

    private TaskTimeMonitor mTaskExecuteMonitor;

    protected Interrupter interrupter;

    private List<TaskStatusListener> mTaskStatusListeners;

    private int errorCode;
    private int errorMsg;

    private Bundle mInfo;//存放一些信息

    public Task(String name) {
        this.interrupter = new Interrupter();
        this.mName = name;
        this.mTaskStatusListeners = new ArrayList();
        this.mCurrentState = STATE_IDLE;
        this.mInfo = new Bundle();
    }

    /**
     * Synchronized, so two threads cannot run the same instance at once; the second caller waits.
     */
    public synchronized void start() {
        this.switchState(STATE_WAIT);
        this.notifyStart();
        // An interrupted task still fires onStart and onFinished(false) to listeners, but run is
        // not called.
        if (this.interrupter.isInterrupted()) {
            Logger.logWithTag(this.mName, "task log--> start isInterrupt");
            this.success = false;
        } else {
            try {
                Logger.logWithTag(this.mName, "task log--> run");
                // Any Exception from run counts as failure and is swallowed; Errors are not
                // caught.
                this.success = this.run();
            } catch (Exception e) {
                this.success = false;
            }
        }

        this.onComplete(this.success);
    }

    private void onComplete(boolean success) {
        long endTime = System.currentTimeMillis();
        // Example: a start at 1000 ms that ends at 1250 ms records 250 ms, then calls
        // notifyFinished.
        if (this.mCurrentState == STATE_RUNNING) {//如果是异常等原本该任务已经结束的情况，就不再计算时间
            this.switchState(STATE_FINISHED);
            long costTime = endTime - this.startTime;
            this.recordTime(costTime);
            this.notifyFinished(success);
        }
    }

    public abstract boolean run() throws IOException;

    protected void recordTime(long timeCost) {
        this.mCostTime = timeCost;
        TaskLog.logCost(this.mName, timeCost);
        if (this.mTaskExecuteMonitor != null) {
            this.mTaskExecuteMonitor.recordCost(this.mName, timeCost);
        }
    }

    public void setExecuteMonitor(TaskTimeMonitor monitor) {
        this.mTaskExecuteMonitor = monitor;
    }

    private void switchState(int newState) {
        this.mCurrentState = newState;
        TaskLog.logState(this.mName, newState);
    }

    public void addOnTaskStatusListener(TaskStatusListener l) {
        // Duplicates are compared with equals and ignored, so one listener instance is notified
        // once per event.
        if (!this.mTaskStatusListeners.contains(l)) {
            this.mTaskStatusListeners.add(l);
        }

    }

    void notifyFinished(boolean state) {
        if (!this.mTaskStatusListeners.isEmpty()) {
            for (TaskStatusListener l : this.mTaskStatusListeners) {
                l.onFinished(this, state);
            }
        }

    }

    void notifyStart() {
        // Applies to whichever thread is running start, which may be a pool thread shared with
        // other work.
        Process.setThreadPriority(this.mThreadPriority);
        this.switchState(STATE_RUNNING);
        // Error info from a previous run is cleared at each start.
        this.setErrorInfo(0, 0);
        if (!this.mTaskStatusListeners.isEmpty()) {
            for (TaskStatusListener l : this.mTaskStatusListeners) {
                l.onStart(this);
            }
        }

        // The clock starts after the listeners' onStart has returned, so their time is not
        // counted.
        this.startTime = System.currentTimeMillis();
    }

    public int getCurrentState() {
        return this.mCurrentState;
    }

    public boolean isRunning() {
        return this.mCurrentState == STATE_RUNNING;
    }

    public boolean isFinished() {
        return this.mCurrentState == STATE_FINISHED;
    }

    void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return this.mName;
    }

    public long getCostTime() {
        return this.mCostTime;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    protected int type;

    public int getPacketId() {
        return this.packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public void setThreadPriority(int priority) {
        this.mThreadPriority = priority;
    }

    public Interrupter getInterrupter() {
        return this.interrupter;
    }

    /**
     * Returns the simple class name, not the task name.
     */
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public void stop() {
        Logger.logWithTag("==TaskLog==", " stop  " + this.mName);
        if (this.future != null) {
            // Passing true interrupts the running thread; tasks started inline without a future
            // only log here.
            boolean isCancel = this.future.cancel(true);
            Logger.logWithTag("==TaskLog==", " stop isCancel = " + isCancel);
        }
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public Future<?> getFuture() {
        return this.future;
    }

    public interface TaskStatusListener {
        void onStart(Task task);

        void onProgress(Task task, int progress);

        void onFinished(Task task, boolean success);
    }

    public void onTaskProgress(int taskProgress) {
        if (!this.mTaskStatusListeners.isEmpty()) {
            for (TaskStatusListener l : this.mTaskStatusListeners) {
                l.onProgress(this, taskProgress);
            }
        }

    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getErrorMsg() {
        return this.errorMsg;
    }

    public Bundle getInfo() {
        return this.mInfo;
    }


    public void setErrorInfo(int errorCode, int errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * A null bundle is ignored. Otherwise the existing bundle keeps its identity and its contents
     * are replaced, so references from getInfo stay current.
     */
    public void setInfo(Bundle info) {
        if (info != null) {
            this.mInfo.clear();
            this.mInfo.putAll(info);
        }
    }
}
