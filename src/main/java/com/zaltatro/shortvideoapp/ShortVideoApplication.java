package com.zaltatro.shortvideoapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.common.share.ShareManager;
import com.zaltatro.fanxing.push.mipush.PushConfigHelper;
import com.zaltatro.fanxing.common.share.ShareTemplates;
import com.zaltatro.route.ServiceRouter;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.app.MainAppDelegate;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.core.callback.ActivityCallback;
import com.zaltatro.shortvideo.core.listener.ActivityListener;

/**
 * The app's Application. It installs the common application delegate (process detection) before
 * anything else runs, and in the main process registers the routed pages and services before any
 * caller resolves SvHelperProvider's helpers, then runs the app-wide init.
 */
public class ShortVideoApplication extends Application {

    private BaseCommonApplication appLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appLike = new BaseCommonApplication(this) {
            @Override
            protected AppDelegate createServiceConfig(Context base) {
                // The main process's delegate hands each activity the app's sign-in and share
                // providers.
                return new MainAppDelegate(getApplication()) {
                    @Override
                    public ActivityCallback getActivityCallback(Activity context) {
                        return new ShareManager(context);
                    }

                    @Override
                    public ActivityListener getActivityListener(Activity context) {
                        return new ShareTemplates(context);
                    }
                };
            }
        };
        appLike.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (BaseCommonApplication.isMainProcess()) {
            // SvHelperProvider resolves every helper once, on its first use, so the modules
            // register their routes and services first.
            ServiceRouter.initModule("com.zaltatro.shortvideoapp.appImpl.ComponentRegistrar");
            ServiceRouter.initModule("com.zaltatro.svmontage.MontageModuleInitializer");
            Fresco.initialize(this);
            // The download library (dynamic resources, canvas materials) needs its context first.
            FileDownloader.setup(this);
        }
        // Runs AppGlobal.init, and with it the BaseInit named by the manifest meta-data
        // FANXING_CONFIG (AppConfigInit): logs, resource folders, media engine and player.
        appLike.onCreate();
        if (BaseCommonApplication.isMainProcess()) {
            // The server config: the URL config (raw fx_config, its cache, then the server's), the
            // start config (service and picture hosts) and the key-value switches.
            ConfigManager.getInstance().initAsync();
            ConfigHelper.requestConfig(this, false);
            DKConfigHelper.requestConfig(this, false);
            // Fetches the push config, then registers push and keep-alive by its rules.
            PushConfigHelper.init(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        appLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        appLike.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        appLike.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        appLike.onConfigurationChanged(newConfig);
    }
}
