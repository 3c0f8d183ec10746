package com.zaltatro.fanxing.core.statistics;

/** Short name of {@link StatisticsReporter} used by the recorder. */
public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    public static void onEvent(String eventId, Object... values) {
        StatisticsReporter.onEvent(eventId, values);
    }

    public static void onEventWithValue(String eventId, Object... values) {
        StatisticsReporter.onEventWithValue(eventId, values);
    }
}
