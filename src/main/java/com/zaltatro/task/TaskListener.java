package com.zaltatro.task;

/**
 * Events of a TaskProject ("task bus"): the project starts, each task starts, reports progress and
 * finishes, then the project finishes.
 */
public interface TaskListener {
    void onTaskBusStart();

    void onTaskStart(Task task);

    /** Progress (0..100) reported by a task; listeners that do not show progress ignore it. */
    default void onTaskProgress(Task task, int progress) {
    }

    void onTaskFinished(Task task, boolean success);

    void onTaskBusFinish();
}
