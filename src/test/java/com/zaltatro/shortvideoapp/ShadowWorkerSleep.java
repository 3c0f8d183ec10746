package com.zaltatro.shortvideoapp;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host adaptation for the JVM's shared clock: on a device SystemClock.sleep only stops the thread
 * that calls it, but the host's sleep moves the one clock every looper reads. The HTTP client
 * (loopj) sleeps 1.5 s before each of its 5 retries on its worker threads, so a failing request
 * made the main looper's delayed work (the splash ad's 3 s timeout) run early, at whatever moment
 * the retry came. Off the main thread the sleep leaves that clock alone and returns at once (only
 * the pace of background retries changes). Named in robolectric.properties.
 */
@Implements(SystemClock.class)
public class ShadowWorkerSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
        }
    }
}
