package com.zaltatro.shortvideoapp;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host adaptation for the JVM, which has no EGL: libGDX's probe for OpenGL ES 2.0 answers yes, so
 * the like animation's surface view is created as on a device (nothing is drawn here). Named in
 * robolectric.properties.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
