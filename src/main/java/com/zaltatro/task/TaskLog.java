/*
 * Writes task timing, state changes and messages to the Android debug log under one shared tag.
 */
package com.zaltatro.task;

import android.util.Log;

public class TaskLog {

    public static void logCost(String name, long costs) {
        Log.d("==TaskLog==", name + " cost time:" + costs);
    }

    public static void logState(String name, int newState) {
        Log.d("==TaskLog==", name + " switch state:" + newState);
    }

    public static void logMessage(String message) {
        Log.d("==TaskLog==", message);
    }
}
