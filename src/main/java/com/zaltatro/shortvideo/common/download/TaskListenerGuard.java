package com.zaltatro.shortvideo.common.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops the two names of one TaskListener event from calling each other in a loop: an event is
 * passed on to its other name only once per call on the current thread.
 */
final class TaskListenerGuard {

    private static final ThreadLocal<List<Object[]>> ACTIVE = new ThreadLocal<List<Object[]>>() {
        @Override
        protected List<Object[]> initialValue() {
            return new ArrayList<>();
        }
    };

    private TaskListenerGuard() {
    }

    static boolean enter(Object listener, int event) {
        List<Object[]> active = ACTIVE.get();
        for (Object[] entry : active) {
            if (entry[0] == listener && (Integer) entry[1] == event) {
                return false;
            }
        }
        active.add(new Object[]{listener, event});
        return true;
    }

    static void exit(Object listener, int event) {
        List<Object[]> active = ACTIVE.get();
        for (int i = active.size() - 1; i >= 0; i--) {
            Object[] entry = active.get(i);
            if (entry[0] == listener && (Integer) entry[1] == event) {
                active.remove(i);
                return;
            }
        }
    }
}
