package com.zaltatro.svplayer.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zaltatro.svplayer.VideoCacheEntry;

/**
 * The app's id and version as the player reports them in its user agent, read from the package
 * manager once the video cache knows the application context.
 */
class AppBulidConfig {

    private String applicationId = "";
    private int versionCode;
    private String versionName = "";
    private boolean loaded;

    private static final AppBulidConfig INSTANCE = new AppBulidConfig();

    static AppBulidConfig getInstance() {
        INSTANCE.load();
        return INSTANCE;
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        Context context = VideoCacheEntry.sAppContext;
        if (context == null) {
            return;
        }
        try {
            applicationId = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(applicationId, 0);
            versionCode = info.versionCode;
            versionName = info.versionName != null ? info.versionName : "";
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
    }

    /** The last part of the application id, e.g. "shortvideoapp" for com.zaltatro.shortvideoapp. */
    public String getShortApplicatinId() {
        int dot = applicationId.lastIndexOf('.');
        return dot >= 0 ? applicationId.substring(dot + 1) : applicationId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        return "AppBulidConfig{applicationId=" + applicationId + ", versionCode=" + versionCode
                + ", versionName=" + versionName + "}";
    }
}
