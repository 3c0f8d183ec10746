package com.zaltatro.fanxing.core.statistics.crypto;

/** Told how the sending of a statistics packet went (a short text). */
public interface CsccCallback {
    void report(String info);
}
