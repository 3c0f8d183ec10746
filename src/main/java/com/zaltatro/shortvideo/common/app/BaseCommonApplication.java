/*
 * Classifies the current process by its name in attachBaseContext, then sets up shared state only
 * for processes it recognises. attachBaseContext must run before anything else: it fills the
 * static processType that isValidProcess, isMainProcess and onCreate read. It also installs a
 * service delegate into AppGlobal: one built by the subclass in the main process, a plain
 * AppDelegate elsewhere. onCreate then initialises AppGlobal and, in the main process only,
 * registers ForegroundTracker, whose static flags feed getProcessFlag. Process and foreground
 * state live in static fields, so the static helpers answer without an instance.
 */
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
 * Not an Application subclass: it wraps the Application given to the constructor and offers
 * methods named after Application's lifecycle callbacks.
 */
public abstract class BaseCommonApplication {

    // process type: 1 = main, 0 = support, 2 = push, 3 = file downloader, -1 = unknown
    public static int processType = -1;
    /**
     * Filled by initProcessType; it is empty when no source gave a name.
     */
    public static String processName;
    /**
     * Set true once initProcessType has run, whatever type it found.
     */
    public static boolean processTypeInited;
    public static boolean initialized = false;
    /**
     * Set to the Application itself, not the base context, in attachBaseContext; null before that.
     */
    protected static Context appContext;
    /**
     * Delegate handed to AppGlobal; stays null in a process classified as invalid.
     */
    private static AppDelegate serviceConfig;
    /**
     * Last level passed to onTrimMemory; 0 until the first call.
     */
    protected static int memoryLevel = 0;
    /**
     * Set once any activity has been created in the main process, and never cleared here.
     */
    protected static boolean inMainStage = false;
    /**
     * Both this flag and inForeground are false until the first activity starts, so "not
     * foreground" does not imply "background".
     */
    protected static boolean inBackground = false;
    protected static boolean inForeground = false;
    /**
     * Exact names compared in initProcessType; the support process name is compared inline there.
     */
    private final String mainProcessName = "com.zaltatro.shortvideoapp";
    private final String downloadProcessName = "com.zaltatro.shortvideoapp:filedownloader";
    private final String pushProcessName = "com.zaltatro.shortvideoapp.pushservice";
    protected Application application;

    public BaseCommonApplication(Application application) {
        this.application = application;
    }

    /**
     * Maps the process name to the processType codes. Any name other than the four listed,
     * including an empty one, gives -1 and so makes isValidProcess false.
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
     * Looks this pid up in the running-process list, falling back to readProcessName when the list
     * is absent or lacks the pid.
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
        // A matching entry can still carry a null name, so both null and empty fall through to the
        // fallback.
        if (processName == null || processName.length() == 0) {
            processName = readProcessName();
        }
        return processName;
    }

    /**
     * The process name when the running-process list does not list this process: from the
     * platform (Android 9+) or from /proc/self/cmdline; "" when neither gives one.
     */
    private static String readProcessName() {
        // Application.getProcessName exists only from API 28, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        java.io.FileInputStream in = null;
        try {
            in = new java.io.FileInputStream("/proc/self/cmdline");
            // cmdline holds the argv strings separated by NUL bytes; the name is taken as the
            // bytes before the first NUL, within at most 256 bytes.
            byte[] buffer = new byte[256];
            // read returns -1 on an empty file; the loop then leaves len at 0 and the result is
            // empty.
            int n = in.read(buffer);
            int len = 0;
            while (len < n && buffer[len] != 0) {
                len++;
            }
            return len > 0 ? new String(buffer, 0, len, "UTF-8").trim() : "";
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * True for codes 0 to 99. With the codes assigned here, that means exactly the four named
     * processes. It is false before initProcessType has run, since processType starts at -1.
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

    /**
     * Sets up the shared state of a valid process: AppGlobal's preferences and start hook, and
     * in the main process the foreground tracking read by {@link #getProcessFlag()}.
     */
    public void onCreate() {
        if (!isValidProcess()) {
            return;
        }
        AppGlobal.init(getApplication());
        if (isMainProcess()) {
            // Registered only in the main process, so elsewhere the foreground flags stay false
            // and getProcessFlag returns "".
            getApplication().registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    /**
     * Counts started activities: the app is in the foreground while one is started, and in its
     * main stage once its first activity was created.
     */
    private static class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Activities between onActivityStarted and onActivityStopped. Example: A starts (1), B
         * starts (2), A stops (1); the app stays foreground until B stops (0).
         */
        private int started;

        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
            inMainStage = true;
        }

        @Override
        public void onActivityStarted(android.app.Activity activity) {
            started++;
            inForeground = true;
            inBackground = false;
        }

        @Override
        public void onActivityResumed(android.app.Activity activity) {
        }

        @Override
        public void onActivityPaused(android.app.Activity activity) {
        }

        @Override
        public void onActivityStopped(android.app.Activity activity) {
            // Clamped at 0 so a stop without a recorded start cannot drive the count negative.
            started = Math.max(0, started - 1);
            if (started == 0) {
                inForeground = false;
                inBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(android.app.Activity activity) {
        }
    }

    public void onLowMemory() {
        AppGlobal.clearCaches();
        Logger.log("BaseCommonApplication", "--->onLowMemory");
    }

    /**
     * Kept in the protected memoryLevel for subclasses and forwarded to AppGlobal.
     */
    public void onTrimMemory(int level) {
        memoryLevel = level;
        AppGlobal.postLevelEvent(level);
    }

    public void onTerminate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Must run before onCreate, which checks the processType set here. base reaches only
     * createServiceConfig, and only in the main process.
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

    /**
     * Builds the main process's delegate; called only from attachBaseContext, and only when the
     * process is the main one.
     */
    protected abstract AppDelegate createServiceConfig(Context base);

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    /**
     * The user flag reported with statistics: see {@link #getProcessFlag()}.
     */
    public static String getUserFlag() {
        return getProcessFlag();
    }

    /**
     * Returns "2" when the main process has created an activity but none is started now, and "1"
     * when one is started. It returns "" before any activity was created or outside the main
     * process. Example: after the last started activity stops, inMainStage is true and
     * inForeground is false, giving "2".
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
