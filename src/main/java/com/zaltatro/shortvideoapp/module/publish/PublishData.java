/*
 * Holds the array of tasks to be published, read and written directly through the public field.
 */
package com.zaltatro.shortvideoapp.module.publish;

import com.zaltatro.task.Task;

public class PublishData {

    public Task[]mItems;
}
