package com.zaltatro.fanxing.core.statistics;

import com.zaltatro.fanxing.core.report.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计事件上报入口。
 * Every method sends one event: the event id and up to three values p1, p2, p3 (null values are
 * sent as ""; values past the third are joined to p3 with ","). Events go to the statistics
 * server through {@link EventReporter}, and to the listeners added with
 * {@link #addListener(Listener)}.
 */
public final class StatisticsReporter {

    /** Sees every event reported. */
    public interface Listener {
        void onEvent(String eventId, String p1, String p2, String p3);
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<Listener>();
    private static volatile boolean enabled = true;

    private StatisticsReporter() {
    }

    public static void addListener(Listener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    /** Turns sending to the statistics server on or off (listeners are told either way). */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void onEvent(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void report(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void reportEvent(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onEventWithParams(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onEventWithParam(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onEventWithValue(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onEventWithValues(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onEventWithExtras(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onEventValue(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onValueEvent(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void onSimpleEvent(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void reportSimpleEvent(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void reportWithExtra(String eventId, Object... values) {
        send(eventId, values);
    }

    public static void reportEventExtended(String eventId, Object... values) {
        send(eventId, values);
    }

    private static void send(String eventId, Object[] values) {
        if (eventId == null || eventId.length() == 0) {
            return;
        }
        List<String> v = new ArrayList<String>(3);
        if (values != null) {
            for (Object o : values) {
                v.add(o == null ? "" : String.valueOf(o));
            }
        }
        String p1 = v.size() > 0 ? v.get(0) : "";
        String p2 = v.size() > 1 ? v.get(1) : "";
        String p3;
        if (v.size() > 3) {
            StringBuilder sb = new StringBuilder(v.get(2));
            for (int i = 3; i < v.size(); i++) {
                sb.append(',').append(v.get(i));
            }
            p3 = sb.toString();
        } else {
            p3 = v.size() > 2 ? v.get(2) : "";
        }
        for (Listener l : LISTENERS) {
            try {
                l.onEvent(eventId, p1, p2, p3);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (enabled) {
            try {
                EventReporter.reportEventWithP1P2P3(null, eventId, p1, p2, p3);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
