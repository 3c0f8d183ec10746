/*
 * Package-wide slow-task threshold in milliseconds and a debug switch for slow-task toasts.
 */
package com.zaltatro.task;

public class TaskConfig {
    private static int slowThresholdMs = 400;
    private static boolean debug = false;

    static int getSlowThresholdMs() {
        return slowThresholdMs;
    }

    static boolean isDebug(){
        return debug;
    }
}
