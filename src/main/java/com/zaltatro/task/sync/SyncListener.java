package com.zaltatro.task.sync;

import com.zaltatro.task.Task;

/**
 * Told when a SyncTask blocks after a synchronised packet, until the next step is released.
 */
public interface SyncListener {
    void onTaskBlock(Task task);
}
