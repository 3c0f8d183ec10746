package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * One choice of recording length: the shortest and the longest take in milliseconds. max is the
 * label in whole seconds.
 */
public class SvRecordTimeLimit implements AreaInfo {

    private int minMs;
    private int maxMs;

    public SvRecordTimeLimit() {
    }

    public SvRecordTimeLimit(int minMs, int maxMs) {
        this.minMs = minMs;
        this.maxMs = maxMs;
    }

    public int getMinMs() {
        return minMs;
    }

    public int getMaxMs() {
        return maxMs;
    }

    /**
     * The longest take in whole seconds, rounded down.
     */
    public int getMax() {
        return maxMs / 1000;
    }
}
