package com.zaltatro.shortvideoapp;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host adaptation for the JVM, which has no EGL: libGDX's probe for OpenGL ES 2.0 answers yes, so
 * the like animation's surface view is created as on a device (nothing is drawn here). The host runs
 * no GL thread, which on a device answers the pause and destroy handshakes (pause waits 4 s and then
 * kills the process, destroy waits with no limit), so here pausing and destroying only stop the
 * surface running. Named in robolectric.properties.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @RealObject
    private AndroidGraphics graphics;

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void pause() {
        ReflectionHelpers.setField(graphics, "running", false);
    }

    @Implementation
    protected void destroy() {
        ReflectionHelpers.setField(graphics, "running", false);
    }
}
