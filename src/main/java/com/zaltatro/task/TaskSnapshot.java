/*
 * Holds references to a TaskBuilder's lists, taken when copyFromBuilder is called and null before
 * that. The lists are the builder's own objects, so later addTask calls show through, but a later
 * startFrom assigns a new packets list that this snapshot does not see.
 */
package com.zaltatro.task;

import java.util.List;

class TaskSnapshot {
    private final TaskBuilder builder;
    private List<Task> type1Tasks;
    private List<Task> type2Tasks;
    private List<Task> type3Tasks;
    private List<Task> type4Tasks;
    private List<Task> tasks;
    private List<PacketTask> packets;

    public TaskSnapshot(TaskBuilder builder) {
        this.builder = builder;
    }

    void copyFromBuilder() {
        this.type1Tasks = this.builder.getType1Tasks();
        this.type2Tasks = this.builder.getType2Tasks();
        this.type3Tasks = this.builder.getType3Tasks();
        this.type4Tasks = this.builder.getType4Tasks();
        this.tasks = this.builder.getTasks();
        this.packets = this.builder.getPackets();
    }

    public List<PacketTask> getPackets() {
        return this.packets;
    }
}
