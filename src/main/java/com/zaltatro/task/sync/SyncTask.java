/*
 * TaskProject variant that starts the tasks of type-5 packets through TaskLauncher and can make
 * the runner wait until the group is released. In block mode the gate from startGated is kept in
 * blocker. The runner waits on it unless prepareRun has already signalled, and prepareRun counts
 * down a pending gate so the wait ends. Listeners registered through setMonitor are told via
 * onTaskBlock just before the wait. With block mode off, type-5 tasks go to startSync and nothing
 * waits.
 */
package com.zaltatro.task.sync;

import com.zaltatro.shortvideo.common.util.LogUtils;
import com.zaltatro.task.PacketTask;
import com.zaltatro.task.SyncTaskGate;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskLauncher;
import com.zaltatro.task.TaskProject;

import java.util.ArrayList;
import java.util.List;

public class SyncTask extends TaskProject implements SyncListener {
    private boolean blockMode = true;// 初始true
    private List<SyncListener> syncListeners = new ArrayList<>();
    /**
     * Gate of the latest gated packet; it is both set in runPacket and cleared in prepareRun.
     */
    private volatile SyncTaskGate blocker = null;// 初始null
    /**
     * True when prepareRun ran while no gate was pending, so the next gate is counted down at once
     * instead of awaited.
     */
    private volatile boolean running = false;// 初始false

    public SyncTask(String name) {
        super(name);
    }

    public void setMonitor(SyncListener listener) {
        this.syncListeners.add(listener);
    }

    /** Same as setMonitor. */
    public void addListener(SyncListener listener) {
        setMonitor(listener);
    }

    /**
     * The gate is cleared before countDown so it is released only once, and running then drops
     * back to false.
     */
    public void prepareRun() {
        LogUtils.log("==TaskLog==", " next  ");
        this.running = true;
        if (this.blocker != null) {
            SyncTaskGate gate = this.blocker;
            this.blocker = null;
            gate.countDown();
            this.running = false;
        }
    }

    public void setBlockMode(boolean enableBlockMode) {
        this.blockMode = enableBlockMode;
    }

    public boolean hasBlocker() {
        return this.blocker != null;
    }

    public boolean isRunning2() {
        return this.running;
    }

    @Override
    public void onTaskBlock(Task task) {
        if (this.syncListeners != null && !this.syncListeners.isEmpty()) {
            for (SyncListener listener : this.syncListeners) {
                listener.onTaskBlock(task);
            }
        }
    }

    @Override
    protected void runPacket(PacketTask packetTask) {
        super.runPacket(packetTask);
        // The superclass runs first; only type-5 packets get the extra gating.
        if (packetTask.getType() == 5) {
            Task[] syncTasks = packetTask.getTasks();
            if (this.blockMode) {
                SyncTaskGate gate = this.blocker;
                // A packet with no tasks reuses the previous gate, if there is one.
                if (syncTasks.length != 0) {
                    gate = TaskLauncher.startGated(packetTask, this.interrupter);
                    this.blocker = gate;
                }
                if (gate != null) {
                    if (this.running) {
                        gate.countDown();
                    }
                    // The runner waits only if no release has arrived and the packet succeeded;
                    // listeners hear about the block before the wait starts.
                    if (!this.running && packetTask.isSuccess()) {
                        this.onTaskBlock(packetTask);
                        gate.await();
                    }
                }
            } else {
                TaskLauncher.startSync(syncTasks, this.interrupter);
            }
        }
    }
}
