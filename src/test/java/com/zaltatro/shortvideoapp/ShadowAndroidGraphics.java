package com.zaltatro.shortvideoapp;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host adaptation for the JVM, which has no EGL: libGDX's probe for OpenGL ES 2.0 answers yes, so
 * the like animation's surface view is created as on a device (nothing is drawn here). No render
 * thread runs to take a pause or destroy over, so the surface stops at once instead of waiting
 * for it (which would block the main thread when a page with the animation closes). Named in
 * robolectric.properties.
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
