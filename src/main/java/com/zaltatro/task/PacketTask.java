/*
 * Task that runs a fixed array of child tasks one after another on the calling thread, succeeding
 * only if every child ran and succeeded.
 */
package com.zaltatro.task;

public final class PacketTask extends Task {

    private Task[] tasks;

    public PacketTask(Task[] runnables, String packetName) {
        super(packetName);
        this.tasks = runnables;
    }

    public Task[] getTasks() {
        return tasks;
    }

    public boolean run() {
        boolean stateInterrupted = false;

        for (Task task : tasks) {
            // Checks the packet's own interrupter; once it is set, the remaining children are
            // skipped. A failing child does not stop later ones but makes the result false: with
            // three children where the second fails, all three run and run returns false.
            if (!getInterrupter().isInterrupted()) {
                task.start();
            } else {
                stateInterrupted = true;
            }
            if (!stateInterrupted) {
                stateInterrupted = !task.isSuccess();
            }
        }

        return stateInterrupted?false:true;
    }

    @Override
    public void stop() {
        super.stop();
        // Each child is interrupted and stopped after the packet's own future is cancelled.
        for (Task task : tasks) {
            task.getInterrupter().interrupt();
            task.stop();
        }
    }
}
