/*
 * Collects enabled tasks in insertion order and groups them into nested PacketTasks for running.
 * addTask stamps each task with a type and a packet id, then stores it in the ordered list and,
 * for types 1 to 4, also in a per-type list. startFrom must come after all addTask calls. It turns
 * the ordered list into packets, one per run of equal type, where tasks sharing a non-zero packet
 * id are wrapped together as an inner level packet. TaskSnapshot reads the builder's lists through
 * the package-private getters.
 */
package com.zaltatro.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TaskBuilder {
    /**
     * Per-type views filled by addTask next to the ordered list; they share the same Task objects.
     */
    private List<Task> type1Tasks = new ArrayList();
    private List<Task> type2Tasks = new ArrayList();
    private List<Task> type3Tasks = new ArrayList();
    private List<Task> type4Tasks = new ArrayList();
    private List<Task> tasks = new ArrayList();
    /**
     * Empty until startFrom runs, which replaces it with a new list each time.
     */
    private List<PacketTask> packets = new ArrayList();

    /**
     * Null and disabled tasks are dropped without error, and the builder is returned so calls can
     * be chained.
     */
    public TaskBuilder addTask(Task task, int type, int packetId) {
        if (null == task) {
            return this;
        } else if (!task.isEnabled()) {
            return this;
        } else {
            task.setType(type);
            task.setPacketId(packetId);
            this.tasks.add(task);
            // Types outside 1 to 4, such as the 5 that SyncTask looks for, land only in the
            // combined list.
            switch (type) {
                case 1:
                    this.type1Tasks.add(task);
                    break;
                case 2:
                    this.type2Tasks.add(task);
                    break;
                case 3:
                    this.type3Tasks.add(task);
                    break;
                case 4:
                    this.type4Tasks.add(task);
            }

            return this;
        }
    }

    /**
     * Tasks added after this call are not packed until startFrom is called again.
     */
    public void startFrom(String startTaskName) {
        this.packets = this.buildPackets(this.tasks, startTaskName);
    }

    /**
     * Works in one pass. Consecutive tasks of the same type form an outer packet; inside it,
     * packet-id 0 tasks are added one by one, while consecutive tasks with the same non-zero id
     * become one level packet. For example, A(1,0), B(1,7), C(1,7), D(2,0) gives [Packet(type 1:
     * A, Level(B, C)), Packet(type 2: D)]. An empty input returns an immutable empty list, and a
     * start name that matches no task yields an empty result.
     */
    public List<PacketTask> buildPackets(List<Task> tasks, String startTaskName) {
        if (tasks.isEmpty()) {
            return Collections.emptyList();
        } else {
            ArrayList<PacketTask> packets = new ArrayList<>();
            ArrayList taskPacket = new ArrayList();
            // 记录lastType
            int curType = tasks.get(0).getType();
            // 记录lastPacketId
            int packetId = tasks.get(0).getPacketId();
            ArrayList taskPacketLevel = new ArrayList();

            for(Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
                Task task = (Task) iterator.next();
                // 跳过指定起始task之前的task
                if (!TextUtils.isEmpty(startTaskName)) {
                    if (task.mName.equals(startTaskName)) {
                        curType = task.getType();
                        packetId = task.getPacketId();
                        startTaskName = "";
                    } else {
                        continue;
                    }
                }
                // 如果和lastType相同
                if (curType == task.getType()) {
                    // A loose task ends any open level group, so the group keeps its place before
                    // this task.
                    if (task.getPacketId() == 0) {
                        if (!taskPacketLevel.isEmpty()) {
                            this.addLevelPacket(taskPacket, taskPacketLevel, curType, packetId);
                            taskPacketLevel = new ArrayList();
                        }
                        packetId = 0;
                        taskPacket.add(task);
                    // 如果新packetId和lastPacketId一样
                    } else if (packetId == task.getPacketId()) {
                        taskPacketLevel.add(task);
                    // 否则将之前的task组装为一个level packet
                    } else {
                        // A new non-zero id closes the previous group and opens a fresh one.
                        if (!taskPacketLevel.isEmpty()) {
                            this.addLevelPacket(taskPacket, taskPacketLevel, curType, packetId);
                        }
                        packetId = task.getPacketId();
                        taskPacketLevel = new ArrayList();
                        taskPacketLevel.add(task);
                    }
                } else {
                    // On a change of type, the open level group is closed into the current outer
                    // packet before that packet is itself added and a new one is started.
                    if (!taskPacketLevel.isEmpty()) {
                        this.addLevelPacket(taskPacket, taskPacketLevel, curType, packetId);
                        taskPacketLevel = new ArrayList();
                    }

                    this.addPacket(packets, taskPacket, curType, packetId);
                    curType = task.getType();
                    packetId = task.getPacketId();
                    taskPacket = new ArrayList();
                    if (packetId == 0) {
                        taskPacket.add(task);
                    } else if (packetId == task.getPacketId()) {
                        taskPacketLevel.add(task);
                    } else {
                        this.addLevelPacket(taskPacket, taskPacketLevel, curType, packetId);
                        taskPacketLevel = new ArrayList();
                        taskPacketLevel.add(task);
                    }
                }
            }

            // The level group is flushed before the outer packet, so the last group ends up inside
            // the final packet.
            if (!taskPacketLevel.isEmpty()) {
                this.addLevelPacket(taskPacket, taskPacketLevel, curType, packetId);
            }

            if (!taskPacket.isEmpty()) {
                this.addPacket(packets, taskPacket, curType, packetId);
            }

            return packets;
        }
    }

    /**
     * The packet's name is each task name followed by " , ", e.g. "A , B , ".
     */
    private void addPacket(ArrayList<PacketTask> taskPackets, ArrayList<Task> taskPacket, int curType, int packetId) {
        Task[] tasks = taskPacket.toArray(new Task[taskPacket.size()]);
        StringBuilder sb = new StringBuilder();

        for (Task task : tasks) {
            sb.append(task.mName).append(" , ");
        }

        PacketTask packetTask = new PacketTask(tasks, sb.toString());
        packetTask.setType(curType);
        packetTask.setPacketId(packetId);
        taskPackets.add(packetTask);
    }

    /**
     * Same construction as addPacket, but the result is added to the outer task list, which makes
     * it a nested packet.
     */
    private void addLevelPacket(ArrayList<Task> taskPacket, ArrayList<Task> taskPacketLevel, int curType, int packetId) {
        Task[] tasks = taskPacketLevel.toArray(new Task[taskPacketLevel.size()]);
        StringBuilder sb = new StringBuilder();

        for (Task task : tasks) {
            sb.append(task.mName).append(" , ");
        }

        PacketTask packetTask = new PacketTask(tasks, sb.toString());
        packetTask.setType(curType);
        packetTask.setPacketId(packetId);
        taskPacket.add(packetTask);
    }

    /**
     * Package-private so that TaskSnapshot can read these lists; the builder's own lists are
     * returned.
     */
    List<Task> getType1Tasks() {
        return this.type1Tasks;
    }

    List<Task> getType2Tasks() {
        return this.type2Tasks;
    }

    List<Task> getType3Tasks() {
        return this.type3Tasks;
    }

    List<Task> getType4Tasks() {
        return this.type4Tasks;
    }

    public List<Task> getTasks() {
        return this.tasks;
    }

    public List<PacketTask> getPackets() {
        return this.packets;
    }
}
