package com.zaltatro.shortvideo.common.app;

import android.app.Application;
import android.content.Context;

import com.zaltatro.shortvideo.common.base.AppDelegate;

/**
 * The common application delegate with the main-process delegate {@link MainAppDelegate}.
 * The app's Application creates it and forwards attachBaseContext, onCreate, onLowMemory,
 * onTrimMemory, onTerminate and onConfigurationChanged to it.
 */
public class DefaultCommonApplication extends BaseCommonApplication {

    public DefaultCommonApplication(Application application) {
        super(application);
    }

    @Override
    protected AppDelegate createServiceConfig(Context base) {
        return new MainAppDelegate(getApplication());
    }
}
