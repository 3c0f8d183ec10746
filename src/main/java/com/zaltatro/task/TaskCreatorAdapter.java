package com.zaltatro.task;

/**
 * Guards a TaskCreator: a creator that fails for a name gives no task (null) instead of an
 * exception, so the project skips that task.
 */
class TaskCreatorAdapter implements TaskCreator {

    private final TaskCreator creator;

    TaskCreatorAdapter(TaskCreator creator) {
        this.creator = creator;
    }

    @Override
    public Task createTask(String taskName) {
        if (creator == null || taskName == null) {
            return null;
        }
        try {
            return creator.createTask(taskName);
        } catch (Exception e) {
            TaskLog.logMessage("create task " + taskName + " failed: " + e);
            return null;
        }
    }
}
