package com.zaltatro.fanxing.core.ack.retry;

import android.os.SystemClock;

/**
 * One attempt of a request: the URL to try (the original, or the same path on a backup host) and
 * the timing of the attempt. The modes of one request form a chain through getPrevious(); the
 * outcome of each attempt is reported to {@link AckRetryManager}, which moves a failing host
 * behind its backups for later requests.
 */
public class AckRetryMode {

    /** Where and when an attempt ran. */
    public static class Record {
        public final String url;
        public final String host;
        public long startTime;
        public long costTime;

        Record(String url, String host) {
            this.url = url;
            this.host = host;
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

    private final Record record;
    private final AckRetryMode previous;
    private final AckRetryManager manager;

    AckRetryMode(AckRetryManager manager, String url, String host, AckRetryMode previous) {
        this.manager = manager;
        this.record = new Record(url, host);
        this.previous = previous;
    }

    public Record getRecord() {
        return record;
    }

    public Record getInfo() {
        return record;
    }

    public Record getEndpoint() {
        return record;
    }

    public AckRetryMode getPrevious() {
        return previous;
    }

    public AckRetryMode getPreviousMode() {
        return previous;
    }

    public void onSuccess() {
        manager.reportSuccess(record);
    }

    public void reportSuccess() {
        onSuccess();
    }

    public void onFailure(Exception e) {
        manager.reportFailure(record, e);
    }

    public void reportFailure(Exception e) {
        onFailure(e);
    }
}
