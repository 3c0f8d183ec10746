/*
 * Task that runs groups of child tasks in order, with listeners, timing and failure tracking.
 * Tasks are added by object, or by name through a TaskCreator, into a TaskBuilder, and the
 * PacketTask groups are then read from a TaskSnapshot built over that builder. start clears the
 * failed flag and every interrupter, takes the packets, starts the shared monitor and tells
 * TaskListeners, then runs as a Task. run goes through the packets in order, launching each by its
 * type, and stops between packets when interrupted. Each added task gets a listener that forwards
 * its events here, and finishing the project stops the monitor and passes the costs to the
 * callback.
 */
package com.zaltatro.task;

import com.zaltatro.shortvideo.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskProject extends Task implements TaskListener {
    private final TaskBuilder scheduler;
    private TaskTimeMonitor monitor;
    private List<TaskListener> listeners = new ArrayList<>();
    private TaskCallback callback;
    private TaskSnapshot packetBuilder;

    /**
     * One monitor serves both the project's own start/stop timing and every child's recordCost, so
     * getTaskCosts holds all children keyed by name.
     */
    private final TaskTimeMonitor taskMonitor;
    private boolean hasFailed = false;
    private TaskCreatorAdapter creator;
    private List<PacketTask> packets;

    private final int timeoutMs = 2000;

    public TaskProject(String name) {
        super(name);
        this.scheduler = new TaskBuilder();
        this.packetBuilder = new TaskSnapshot(this.scheduler);
        this.taskMonitor = new TaskTimeMonitor();
        this.setMonitor(this.taskMonitor);
    }

    public void reset() {
        this.startFrom(null);
        this.packetBuilder.copyFromBuilder();
    }

    /**
     * prepareRun must come first because run reads packets, which only prepareRun fills.
     */
    public void start() {
        this.prepareRun();
        this.onTaskBusStart();
        super.start();
    }

    /**
     * Task.onComplete calls this right after recording the project's own elapsed time;
     * onTaskBusFinish then overwrites that time with the monitor's.
     */
    void notifyFinished(boolean state) {
        super.notifyFinished(state);
        this.onTaskBusFinish();
    }

    private void prepareRun() {
        this.hasFailed = false;
        // Interrupters are cleared here so a project stopped earlier can be started again.
        this.interrupter.clear();
        this.packets = this.packetBuilder.getPackets();
        this.traversePackets(this.packets, new TaskVisitor() {
            public void visit(Task t) {
                t.getInterrupter().clear();
            }
        });
    }

    public TaskProject withTaskCreator(TaskCreator creator) {
        this.creator = new TaskCreatorAdapter(creator);
        return this;
    }

    public TaskProject add(String taskName, int startPhase) {
        return this.add(taskName, startPhase, 0);
    }

    public TaskProject add(String taskName, int startPhase, int packetFlag) {
        if (creator == null) {
            // Adding by name needs a creator; this error is thrown on every call until
            // withTaskCreator has been called.
            throw new IllegalAccessError("You should set a ITaskCreator with withTaskCreator(), and then you can call add() and after() with task name.");
        } else {
            Task task = creator.createTask(taskName);
            return this.addTask(task, startPhase, packetFlag);
        }
    }

    public TaskProject addTask(Task task, int startPhase, int packetFlag) {
        // Null tasks and tasks whose isEnabled is false are skipped silently, and this still
        // returns itself for chaining.
        if (task != null && task.isEnabled()) {
            task.addOnTaskStatusListener(new ProjectStatusListener(this));
            task.setExecuteMonitor(this.taskMonitor);
            this.scheduler.addTask(task, startPhase, packetFlag);
        }

        return this;
    }



    public void setInterrupted(boolean interrupted) {
        if (interrupted) {
            this.interrupter.interrupt();
        } else {
            this.interrupter.clear();
        }

    }

    public boolean isInterrupted() {
        return this.interrupter.isInterrupted();
    }

    public boolean hasFailed() {
        return this.hasFailed;
    }

    public void startFrom(String packetName) {
        if (this.scheduler != null) {
            this.scheduler.startFrom(packetName);
        }

    }

    public void onTaskBusStart() {
        this.monitor.start();
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (TaskListener listener : this.listeners) {
                listener.onTaskBusStart();
            }
        }

    }

    public void onTaskStart(Task task) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (TaskListener listener : this.listeners) {
                listener.onTaskStart(task);
            }
        }

    }

    public void onTaskProgress(Task task, int taskProgress) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (TaskListener listener : this.listeners) {
                listener.onTaskProgress(task, taskProgress);
            }
        }

    }

    public void onTaskFinished(Task task, boolean success) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (TaskListener listener : this.listeners) {
                listener.onTaskFinished(task, success);
            }
        }

        // Any failing child sets the flag, which stays set until the next start; it does not
        // change run's result.
        if (!success) {
            this.hasFailed = true;
        }

    }

    public void onTaskBusFinish() {
        this.monitor.stop();
        this.recordTime(this.monitor.getCostTime());
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (TaskListener listener : this.listeners) {
                listener.onTaskBusFinish();
            }
        }

        if (this.callback != null) {
            this.callback.onGetProjectExecuteTime(this.monitor.getCostTime());
            this.callback.onGetTaskExecuteRecord(this.monitor.getTaskCosts());
        }

    }

    public void addListener(TaskListener listener) {
        this.listeners.add(listener);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    private void setMonitor(TaskTimeMonitor monitor) {
        this.monitor = monitor;
    }

    public boolean run() {
        boolean interrupted = false;

        // Interruption is checked only between packets, so a packet already started keeps running.
        // run returns false only when it stopped early.
        for (PacketTask packet : packets) {
            if (this.isInterrupted()) {
                interrupted = true;
                break;
            }
            runPacket(packet);
        }

        return !interrupted;
    }

    protected void runPacket(PacketTask packet) {
        //执行
        int type = packet.getType();
        // Only types 4, 2, 3 and 1 are handled; a packet of any other type is passed over without
        // running its tasks. startAsync returns at once, so later packets can begin before type 3
        // tasks end.
        if (type == 4) {
            // one after another on the calling thread
            TaskLauncher.startSync(packet.getTasks(), interrupter);
        } else if (type == 2) {
            // in parallel, waiting until all are done
            AsyncTaskLatch latch = null;
            Task[] tasks = packet.getTasks();
            // An empty packet skips the latch, so nothing waits.
            if (tasks.length != 0) {
                latch = TaskLauncher.startLatched(tasks, this.interrupter);
            }
            if (latch != null) {
                // Blocks this thread until every task in the packet has ended or been skipped.
                latch.await();
            }
        } else if (type == 3) {
            // in parallel, without waiting
            TaskLauncher.startAsync(packet.getTasks(), interrupter);
        } else if (type == 1) {
            // on the main thread
            TaskLauncher.startTasks(packet.getTasks(), interrupter);
        }
    }

    public void stop() {
        Logger.logWithTag("==TaskLog==", this.getName() + " stop");
        if (this.interrupter != null) {
            this.interrupter.interrupt();
        }

        // Only the tasks directly inside each packet are interrupted and stopped; then super.stop
        // cancels the project's own future if it has one.
        if (this.packets != null) {
            for (PacketTask packet : this.packets) {
                Task[] tasks = packet.getTasks();
                if (tasks != null) {
                    for (Task task : tasks) {
                        if (task != null) {
                            task.getInterrupter().interrupt();
                            task.stop();
                        }
                    }
                }
            }
        }

        super.stop();
    }

    /**
     * Depth-first: a packet's children are visited before the packet itself. Example: packet P
     * with tasks A and B visits A, then B, then P.
     */
    private void traverseTask(Task task, TaskVisitor traversingExecute) {
        if (task != null) {
            if (task instanceof PacketTask) {
                Task[] packetTasks = ((PacketTask) task).getTasks();

                for (Task subTask : packetTasks) {
                    this.traverseTask(subTask, traversingExecute);
                }

                traversingExecute.visit(task);
            } else {
                traversingExecute.visit(task);
            }
        }

    }

    private void traversePackets(List<PacketTask> packets, TaskVisitor execute) {
        if (packets != null) {
            for (PacketTask packet : packets) {
                this.traverseTask(packet, execute);
            }
        }

    }

    /**
     * Listeners are dropped after stopping; the callback set by setCallback is kept.
     */
    public void release() {
        this.stop();
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }

    /**
     * Forwards each task event to the matching TaskProject handler, so added tasks report into the
     * project's listeners and its failure flag.
     */
    private static class ProjectStatusListener implements TaskStatusListener {
        private TaskProject project;

        ProjectStatusListener(TaskProject project) {
            this.project = project;
        }

        public void onFinished(Task task, boolean state) {
            this.project.onTaskFinished(task, state);
        }

        public void onStart(Task task) {
            this.project.onTaskStart(task);
        }

        public void onProgress(Task task, int taskProgress) {
            this.project.onTaskProgress(task, taskProgress);
        }
    }

    interface TaskVisitor {
        void visit(Task task);
    }
}
