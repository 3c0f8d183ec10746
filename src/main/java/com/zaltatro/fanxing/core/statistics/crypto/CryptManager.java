package com.zaltatro.fanxing.core.statistics.crypto;

import com.zaltatro.shortvideo.common.base.AppGlobal;

/**
 * State of the statistics packets: the device id used as the AES IV, and the difference between
 * the server's clock and this device's, so packet times are in server time.
 */
public final class CryptManager {

    private static final CryptManager INSTANCE = new CryptManager();

    /** Device id (IV of the packet encryption); never null. */
    public volatile String deviceId;
    private volatile long serverOffsetMs;

    private CryptManager() {
        String id = null;
        try {
            id = AppGlobal.getDeviceId();
        } catch (RuntimeException ignored) {
        }
        deviceId = id == null ? "" : id;
    }

    public static CryptManager getInstance() {
        return INSTANCE;
    }

    /** Records the server's time (ms) now, as read from a reply. */
    public void setServerTime(long serverTimeMs) {
        serverOffsetMs = serverTimeMs - System.currentTimeMillis();
    }

    /** A device time (ms) as server time in seconds. */
    public long toServerTime(long clientTimeMs) {
        return (clientTimeMs + serverOffsetMs) / 1000L;
    }
}
