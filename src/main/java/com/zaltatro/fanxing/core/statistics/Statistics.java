package com.zaltatro.fanxing.core.statistics;

/** Short name of {@link StatisticsReporter} used by the material screens. */
public final class Statistics {

    private Statistics() {
    }

    public static void onEvent(String eventId, Object... values) {
        StatisticsReporter.onEvent(eventId, values);
    }

    public static void onEventWithValue(String eventId, Object... values) {
        StatisticsReporter.onEventWithValue(eventId, values);
    }

    public static void onEventWithParams(String eventId, Object... values) {
        StatisticsReporter.onEventWithParams(eventId, values);
    }
}
