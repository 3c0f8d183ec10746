package com.zaltatro.shortvideo.common.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;
import android.util.Log;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;

import java.util.List;

/**
 * Wraps an Application and takes its lifecycle calls. Per-process state lives in static fields.
 */
public abstract class BaseCommonApplication {

    // process type: 1 = main, 0 = support, 2 = push, 3 = file downloader, -1 = unknown
    public static int processType = -1;
    public static String processName;
    public static boolean processTypeInited;
    public static boolean initialized = false;
    protected static Context appContext;
    private static AppDelegate serviceConfig;
    protected static int memoryLevel = 0;
    protected static boolean inMainStage = false;
    protected static boolean inBackground = false;
    protected static boolean inForeground = false;
    private final String mainProcessName = "com.zaltatro.shortvideoapp";
    private final String downloadProcessName = "com.zaltatro.shortvideoapp:filedownloader";
    private final String pushProcessName = "com.zaltatro.shortvideoapp.pushservice";
    protected Application application;

    public BaseCommonApplication(Application application) {
        this.application = application;
    }

    /**
     * Maps the process name to processType. An unmatched or empty name gives -1.
     */
    private void initProcessType() {
        processName = getCurrentProcessName();
        if (mainProcessName.equals(processName)) {
            processType = 1;
        } else if ("com.zaltatro.shortvideoapp.support".equals(processName)) {
            processType = 0;
        } else if (pushProcessName.equals(processName)) {
            processType = 2;
        } else if (downloadProcessName.equals(processName)) {
            processType = 3;
        } else {
            processType = -1;
        }
        processTypeInited = true;
        Log.i("BaseCommonApplication", "initProcessType " + processName + ", " + processType + ",pid=" + Process.myPid());
    }

    /**
     * Returns an empty string if the current pid is not in the running list, which maps to -1.
     */
    private String getCurrentProcessName() {
        int pid = Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppList = null;
        if (null != manager) {
            runningAppList = manager.getRunningAppProcesses();
        }
        if (runningAppList != null && runningAppList.size() > 0) {
            for (RunningAppProcessInfo process : runningAppList) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
        }
        return processName;
    }

    /**
     * Only types 0 to 99 are valid. -1 fails, so attachBaseContext then sets no delegate.
     */
    public static boolean isValidProcess() {
        Log.i("exit", "processType: " + processType + " MAX_APP_PROCESS_TYPE : 100");
        return processType >= 0 && processType < 100;
    }

    public static boolean isDownloadProcess() {
        return processType == 3;
    }

    public static boolean isMainProcess() {
        return processType == 1;
    }

    public Application getApplication() {
        return application;
    }

    public void onCreate() {
    }

    /**
     * Frees cached data when the system reports low memory.
     */
    public void onLowMemory() {
        AppGlobal.clearCaches();
        Logger.log("BaseCommonApplication", "--->onLowMemory");
    }

    /**
     * Forwards the trim level unchanged.
     */
    public void onTrimMemory(int level) {
        AppGlobal.postLevelEvent(level);
    }

    public void onTerminate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The process type must be known before choosing the delegate. Only the main process uses
     * createServiceConfig; other valid processes get a plain AppDelegate.
     */
    public void attachBaseContext(Context base) {
        appContext = getApplication();
        initProcessType();
        if (isValidProcess()) {
            if (!BaseCommonApplication.isMainProcess()) {
                serviceConfig = new AppDelegate(getApplication());
            } else {
                serviceConfig = createServiceConfig(base);
            }
            AppGlobal.setDelegate(serviceConfig);
        }
    }

    protected abstract AppDelegate createServiceConfig(Context base);

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * "2" = main stage but not foreground, "1" = main stage in foreground. Returns "" otherwise or
     * outside the main process.
     */
    public static String getProcessFlag() {
        if (BaseCommonApplication.isMainProcess()) {
            if (!BaseCommonApplication.inForeground && BaseCommonApplication.inMainStage) {
                return "2";
            } else if (BaseCommonApplication.inMainStage) {
                return "1";
            }
        }
        return "";
    }

}
