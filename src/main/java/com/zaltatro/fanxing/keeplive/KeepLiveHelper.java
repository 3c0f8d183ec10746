package com.zaltatro.fanxing.keeplive;

/**
 * Turns the keep-alive rules of the push config on and off:
 * type 2 the keep-alive service, type 3 the keep-alive receiver, type 4 sticky restarts,
 * type 5 the periodic job, type 6 the sync account.
 */
public final class KeepLiveHelper {
    private KeepLiveHelper() {
    }

    public static void enableKeepType2() {
        KeepLiveManager.startKeepLiveService();
    }

    public static void disableKeepType2() {
        KeepLiveManager.stopKeepLiveService();
    }

    public static void enableKeepType3() {
        KeepLiveManager.enableKeepLiveReceiver();
    }

    public static void disableKeepType3() {
        KeepLiveManager.disableKeepLiveReceiver();
    }

    public static void enableKeepType4() {
        KeepLiveManager.enableServiceStartSticky();
    }

    public static void disableKeepType4() {
        KeepLiveManager.disableServiceStartSticky();
    }

    public static void enableKeepType5() {
        KeepLiveManager.enableJobScheduler();
    }

    public static void disableKeepType5() {
        KeepLiveManager.disableJobScheduler();
    }

    public static void enableKeepType6() {
        try {
            KeepLiveManager.addSyncAccount();
        } catch (SecurityException e) {
            // The account type has no authenticator in this app, so no account can be added.
        }
    }

    public static void disableKeepType6() {
        KeepLiveManager.removeSyncAccount();
    }
}
