package com.zaltatro.fanxing.keeplive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;

import java.util.List;

/**
 * Static helpers. Their flags are stored through SpUtils under fixed keys.
 */
public class KeepLiveManager {
    public static Account syncAccount;

    public static void startKeepLiveService() {
        Context mContext = AppGlobal.getApplication();
        // API 21 and above use the job service; older versions use the plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(mContext, KeepLiveJobService.class);
            mContext.startService(intent);
        } else {
            Intent intent = new Intent(mContext, KeepLiveService.class);
            mContext.startService(intent);
        }
    }

    public static void stopKeepLiveService() {
        Context mContext = AppGlobal.getApplication();
        // A stop is sent only for services reported as running. The KeepLiveService check runs on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && isServiceRunning(mContext, KeepLiveJobService.class.getName())) {
            Intent intent = new Intent(mContext, KeepLiveJobService.class);
            mContext.stopService(intent);
        }

        if (isServiceRunning(mContext, KeepLiveService.class.getName())) {
            Intent intent = new Intent(mContext, KeepLiveService.class);
            mContext.stopService(intent);
        }
    }

    public static void enableKeepLiveReceiver() {
        SpUtils.put(AppGlobal.getApplication(), "KEEP_LIVE_RECEIVER", true);
    }

    public static void disableKeepLiveReceiver() {
        SpUtils.put(AppGlobal.getApplication(), "KEEP_LIVE_RECEIVER", false);
    }

    public static boolean isKeepLiveReceiverEnabled() {
        return (boolean) SpUtils.get(AppGlobal.getApplication(), "KEEP_LIVE_RECEIVER", false);
    }

    /**
     * Stored as an int, 1 for on and 0 for off. A missing key reads as -1, so sticky mode is on
     * only after an explicit enable.
     */
    public static void enableServiceStartSticky() {
        SpUtils.put(AppGlobal.getApplication(), "SERVICE_START_STICKY", 1);
    }

    public static void disableServiceStartSticky() {
        SpUtils.put(AppGlobal.getApplication(), "SERVICE_START_STICKY", 0);
    }

    public static boolean isServiceStartSticky() {
        int state = (int) SpUtils.get(AppGlobal.getApplication(), "SERVICE_START_STICKY", -1);
        return state == 1;
    }

    public static void enableJobScheduler() {
        SpUtils.put(AppGlobal.getApplication(), "JOB_SCHEDULER", true);
    }

    public static void disableJobScheduler() {
        // Below API 21 nothing is cancelled and the stored flag is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler
                    jobScheduler = (JobScheduler) AppGlobal.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Id 1 is the job id scheduled in KeepLiveJobService.
            jobScheduler.cancel(1);
            SpUtils.put(AppGlobal.getApplication(), "JOB_SCHEDULER", false);
        }
    }

    public static boolean isJobSchedulerEnabled() {
        return (boolean) SpUtils.get(AppGlobal.getApplication(), "JOB_SCHEDULER", false);
    }

    public static void addSyncAccount() {
        AccountManager accountManager =
                (AccountManager) AppGlobal.getApplication().getSystemService(Context.ACCOUNT_SERVICE);
        // Reuses the first existing account of this type; otherwise a new one named
        // fanxing_account is created.
        Account[] accounts = accountManager.getAccountsByType("com.zaltatro.fanxing.keeplive.datasync");
        if (accounts.length > 0) {
            syncAccount = accounts[0];
        } else {
            syncAccount = new Account("fanxing_account",
                    "com.zaltatro.fanxing.keeplive.datasync");
        }
        // Sync is configured only when addAccountExplicitly returns true, so an account that was
        // already present keeps its current sync settings.
        if (accountManager.addAccountExplicitly(syncAccount, null, null)) {
            ContentResolver.setIsSyncable(syncAccount, "com.zaltatro.shortvideoapp.keeplive.datasync.provider", 1);
            ContentResolver.setSyncAutomatically(syncAccount, "com.zaltatro.shortvideoapp.keeplive.datasync.provider", true);
            // The period argument is in seconds: 30 here.
            ContentResolver.addPeriodicSync(syncAccount, "com.zaltatro.shortvideoapp.keeplive.datasync.provider",
                    new Bundle(), 30);
        }
    }

    public static void removeSyncAccount() {
        // Does nothing until addSyncAccount has set syncAccount. Exceptions during removal are
        // ignored.
        if (syncAccount != null) {
            try {
                AccountManager accountManager =
                        (AccountManager) AppGlobal.getApplication().getSystemService(Context.ACCOUNT_SERVICE);
                ContentResolver.cancelSync(syncAccount, "com.zaltatro.shortvideoapp.keeplive.datasync.provider");
                accountManager.removeAccount(syncAccount, null, null);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Matches on the full class name.
     */
    private static boolean isServiceRunning(Context context, String ServiceName) {
        ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked, so a service beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> mInfo = mAm.getRunningServices(30);
        if (mInfo.size() > 0) {
            for (int i = 0; i < mInfo.size(); i++) {
                if (mInfo.get(i).service.getClassName().equals(ServiceName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
