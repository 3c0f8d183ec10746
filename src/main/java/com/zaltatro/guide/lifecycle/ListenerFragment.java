/*
 * A platform fragment that passes its lifecycle events on to one LifecycleListener, always calling
 * the base method first and then the listener. Start and destroy also write a debug log line. With
 * no listener set, each callback does only the base work.
 */
package com.zaltatro.guide.lifecycle;

import android.app.Fragment;

import com.zaltatro.shortvideo.common.util.Logger2;

public class ListenerFragment extends Fragment {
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
