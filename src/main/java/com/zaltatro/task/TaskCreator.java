package com.zaltatro.task;

/**
 * Used through TaskProject.withTaskCreator to build tasks by name.
 */
public interface TaskCreator {
    /**
     * create a task instance with this name.
     * @param taskName  task instance name that should be create
     * @return  a task instance
     */
    Task createTask(String taskName);
}
