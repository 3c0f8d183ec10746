package com.zaltatro.fanxing.keeplive;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.shortvideo.common.base.AppGlobal;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveJobService extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Runs in the foreground under notification id 1.
        startForeground(1, new Notification());
        // FakeService is started only on API 18 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, FakeService.class));
        }
        if (KeepLiveManager.isJobSchedulerEnabled()) {
            try {
                JobScheduler jobScheduler = (JobScheduler) AppGlobal.getApplication()
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job id 1 is the same id cancelled in KeepLiveManager.disableJobScheduler.
                // Scheduling again with that id replaces the existing job.
                JobInfo.Builder builder = new JobInfo.Builder(1,
                        new ComponentName(AppGlobal.getApplication(), KeepLiveJobService.class));
                // The period is 30000 ms, which is 30 s. The job is persisted across device
                // reboots.
                builder.setPeriodic(30000);
                builder.setPersisted(true);
                jobScheduler.schedule(builder.build());
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
        return  KeepLiveManager.isServiceStartSticky() ?
                START_STICKY : super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false means no work is left running, so each job run ends at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In sticky mode, destroying this service starts the keep-live service again.
        if (KeepLiveManager.isServiceStartSticky()) {
            KeepLiveManager.startKeepLiveService();
        }
    }
}
