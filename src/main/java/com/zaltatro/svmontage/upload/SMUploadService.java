/*
 * Drives uploads and publishing through the SMUploadManager singleton. Static helpers first change
 * the manager's queue or publishing flag, then start this service with an action string.
 * onHandleIntent later runs on the IntentService worker thread, handling intents one at a time,
 * and turns each action into a manager call. publishSession skips the service and schedules
 * publishing on the shared IO executor. Both paths rely on the manager's publishing flag to keep a
 * second publish from starting while one is active.
 */
package com.zaltatro.svmontage.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

/**
 * Description：上传服务
 */
public class SMUploadService extends IntentService {

    public SMUploadService() {
        super("SMUploadService");
    }

    /**
     * startService queues the intent, and onHandleIntent picks it up in arrival order.
     */
    public static void startAction(Context context, String action) {
        Intent intent = new Intent(context, SMUploadService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public static void stopAction(Context context, String action) {
        Intent intent = new Intent(context, SMUploadService.class);
        intent.setAction(action);
        context.stopService(intent);
    }

    /**
     * Nothing happens for a null or invalid video, or one the manager already holds, so the same
     * video is never queued twice.
     */
    public static void enqueueVideo(Context context, VideoMaterialEntity video) {
        if (video != null && video.checkValida() && !SMUploadManager.getInstance().contains(video)) {
            SMUploadManager.getInstance().enqueue(video);
            startAction(context, ACTION_ITEM_VIDEO_PUBLISH);
        }
    }

    /**
     * The publishing flag is set before the session is copied and the service started, so a second
     * call while it is still true does nothing.
     */
    public static void startPublish(Context context, SMLvSession session) {
        boolean isPublishing = SMUploadManager.getInstance().isPublishing();
        if (!isPublishing) {
            SMUploadManager.getInstance().setPublishing(true);
            SMUploadManager.getInstance().copySession(session);
            startAction(context, ACTION_LV_PUBLISH);
        }
    }

    /**
     * Unlike startPublish, this path does not use the service. When the manager still has pending
     * items, nothing is scheduled here, but the flag and copied session stay set.
     */
    public static void publishSession(SMLvSession session) {
        boolean isPublishing = SMUploadManager.getInstance().isPublishing();
        if (!isPublishing) {
            SMUploadManager.getInstance().setPublishing(true);
            SMUploadManager.getInstance().copySession(session);
            if(!SMUploadManager.getInstance().hasPending()) {
                ThreadExecutor.IO.execute(new Runnable() {
                    @Override
                    public void run() {
                        SMUploadManager.getInstance().scheduleLvPublish();
                    }
                });
            }
        }
    }

    /**
     * The service is started with the remove action and then stopped right away. The manager has
     * already dropped the video synchronously before either call.
     */
    public static void removeVideo(Context context, VideoMaterialEntity video) {
        if (video != null && video.checkValida()) {
            SMUploadManager.getInstance().remove(video);
            startAction(context, ACTION_LV_REMOVE);
            stopAction(context, ACTION_LV_REMOVE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (TextUtils.equals(action, ACTION_LV_REMOVE)) {
            stopSelf();
        }
        if (Logger.DEBUG) {
            Logger.debug("onStartCommand action: " + action);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (Logger.DEBUG) {
            Logger.debug("action: " + action);
        }
        if (TextUtils.equals(action, ACTION_ITEM_VIDEO_PUBLISH)) {
            SMUploadManager.getInstance().startNext();
        } else if (TextUtils.equals(action, ACTION_LV_PUBLISH)) {
            SMUploadManager.getInstance().scheduleLvPublish();
        } else if (TextUtils.equals(action, ACTION_LV_REMOVE)) {
            stopSelf();
        }
    }

    /**
     * Actions are compared with TextUtils.equals, so these strings must match exactly what the
     * static helpers set.
     */
    public static final String ACTION_ITEM_VIDEO_PUBLISH = "lv_item_video_publish";
    public static final String ACTION_LV_PUBLISH = "action_lv_publish";
    public static final String ACTION_LV_REMOVE = "action_lv_remove";
}
