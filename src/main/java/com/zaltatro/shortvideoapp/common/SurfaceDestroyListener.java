/*
 * Callback for a destroyed video surface; BasePlayerViewDelegate leaves it to subclasses.
 */
package com.zaltatro.shortvideoapp.common;

public interface SurfaceDestroyListener {
    void onSurfaceDestroyed();
}
