/*
 * Callbacks forwarded from a host fragment's start, stop and destroy events.
 */
package com.zaltatro.guide.lifecycle;

public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
