/*
 * Does the same as ListenerFragment for the support-library Fragment: each lifecycle callback runs
 * the base method first and then the one LifecycleListener, if set. Start and destroy also log a
 * debug line.
 */
package com.zaltatro.guide.lifecycle;

import android.support.v4.app.Fragment;

import com.zaltatro.shortvideo.common.util.Logger2;

public class V4ListenerFragment extends Fragment {
    /**
     * Holds at most one listener: setLifecycle replaces any earlier one, and null turns forwarding
     * off.
     */
    LifecycleListener lifecycle;

    public void setLifecycle(LifecycleListener lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override public void onStart() {
        super.onStart();
        Logger2.debug("onStart: ");
        if (lifecycle != null) {
            lifecycle.onStart();
        }
    }

    @Override public void onStop() {
        super.onStop();
        if (lifecycle != null) {
            lifecycle.onStop();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (lifecycle != null) {
            lifecycle.onDestroyView();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Logger2.debug("onDestroy: ");
        if (lifecycle != null) {
            lifecycle.onDestroy();
        }
    }
}
