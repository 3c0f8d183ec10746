package com.zaltatro.shortvideoapp;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host adaptation for the JVM, which has no native libraries: when Fresco initialises SoLoader,
 * SoLoader runs in its test mode (no native sources) instead of reading the app's native library
 * folder, which Robolectric leaves unset. Named in robolectric.properties.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
