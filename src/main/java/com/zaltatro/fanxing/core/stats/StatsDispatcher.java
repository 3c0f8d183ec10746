/*
 * Static forwarder of id enter/exit and init calls to one StatsDelegate set with setDelegate. Each
 * call is dropped while no delegate is set, init included, so setDelegate has to come before init.
 */
package com.zaltatro.fanxing.core.stats;

import android.content.Context;

public class StatsDispatcher {

    private static StatsDelegate delegate = null;

    /**
     * Replaces any earlier delegate; passing null stops all forwarding.
     */
    public static void setDelegate(StatsDelegate delegate) {
        StatsDispatcher.delegate = delegate;
    }

    /**
     * The id is passed to the delegate unchanged.
     */
    public static void onUidEnter(Context context, long kugouId) {
        if (delegate != null) {
            delegate.onUidEnter(context, kugouId);
        }
    }

    public static void onUidExit(Context context, long kugouId) {
        if (delegate != null) {
            delegate.onUidExit(context, kugouId);
        }
    }

    public static void init(Context context) {
        if (delegate != null) {
            delegate.init(context);
        }
    }

    public StatsDispatcher() {
    }

}
