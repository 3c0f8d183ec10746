package com.zaltatro.shortvideo.common.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

/**
 * The app delegate of the main process: it enables AppGlobal's activity and touch hooks,
 * reports debug mode from the build's debuggable flag and takes
 * the channel from the manifest. The app's own sign-in and share providers come from a
 * subclass (getActivityCallback / getActivityListener).
 */
public class MainAppDelegate extends AppDelegate {

    public MainAppDelegate(Application application) {
        super(application);
        String channel = ScreenUtils.getChannelName(application);
        if (!TextUtils.isEmpty(channel)) {
            channelId = channel;
        }
    }

    @Override
    public boolean isSdkEnabled() {
        return getApplication() != null;
    }

    @Override
    public boolean isDebugMode() {
        Context context = getApplication();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
