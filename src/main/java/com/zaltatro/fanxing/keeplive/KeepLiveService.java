package com.zaltatro.fanxing.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * The keep-alive service used below Android 5.0 (from 5.0 on KeepLiveJobService takes its place):
 * it runs in the foreground, with FakeService removing the notification again, and is started
 * again when destroyed in sticky mode.
 */
public class KeepLiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same notification id as FakeService, which takes the notification down again.
        startForeground(1, new Notification());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, FakeService.class));
        }
        return KeepLiveManager.isServiceStartSticky() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (KeepLiveManager.isServiceStartSticky()) {
            KeepLiveManager.startKeepLiveService();
        }
    }
}
