/*
 * Keeps one process-wide manager that queues per-video upload jobs and then publishes the combined
 * session holding them. enqueue records the material and adds a job; startNext runs one job on the
 * calling thread with a callback that posts progress and result events over EventBus and moves the
 * job into the finished or retry queue. When an MV job finishes while publishing is on and no jobs
 * wait, scheduleLvPublish fetches an lvid for non-MV sessions if needed, and doLvPublish sends the
 * session through MvPublishProtocol or SMLvPublishRequest. A successful publish clears materials,
 * session and queues; a failed one keeps them so resumePending can requeue retry jobs and restart
 * through SMUploadService. Session progress is the average over all materials, kept at least at
 * the session's stored value and capped at 99.
 */
package com.zaltatro.svmontage.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.utils.JsonUtil;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.LogUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.upload.event.JobProgressEvent;
import com.zaltatro.svmontage.upload.event.JobResultEvent;
import com.zaltatro.svmontage.upload.event.LvResultEvent;
import com.zaltatro.svmontage.upload.event.SessionLvEvent;
import com.zaltatro.svmontage.upload.event.SessionProgressEvent;
import com.zaltatro.task.Task;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 剪同款上传管理，单例模式
 *
 */
public class SMUploadManager {
    private static SMUploadManager instance;
    /**
     * Job now running; set by startNext and cleared when the job reports a result or its
     * material's link is removed.
     */
    private SMUploadJob currentJob;
    private boolean lvFlag = false;
    /**
     * Turned on by resumePending and off by a successful publish or clearAll; only while it is on
     * does a finished MV job trigger scheduleLvPublish.
     */
    private AtomicBoolean publishing = new AtomicBoolean(false);
    /**
     * Copy of the caller's session made by copySession; null before that and after clearAll, in
     * which case scheduleLvPublish posts a failure.
     */
    private SMLvSession lvSession;
    private long lastUpdateTime = 0;
    /**
     * Jobs waiting to run, in enqueue order; startNext takes one at a time from the head.
     */
    private ConcurrentLinkedQueue<SMUploadJob> pendingJobs = new ConcurrentLinkedQueue<SMUploadJob>();
    /**
     * Jobs that reported failure, held until resumePending moves them back to pendingJobs.
     */
    private ConcurrentLinkedQueue<SMUploadJob> retryJobs = new ConcurrentLinkedQueue<SMUploadJob>();
    /**
     * Jobs that succeeded, kept until clearAll recycles them.
     */
    private ConcurrentLinkedQueue<SMUploadJob> finishedJobs = new ConcurrentLinkedQueue<SMUploadJob>();
    /**
     * Materials of the current session, newest first; copy-on-write lets the loops here run while
     * other threads add or remove items.
     */
    private CopyOnWriteArrayList<VideoMaterialEntity> materials = new CopyOnWriteArrayList<>();
    private final ActiveDurationHelper shortVideoManager;

    public static SMUploadManager getInstance() {
        if (instance == null) {
            synchronized (SMUploadManager.class) {
                if (instance == null) {
                    instance = new SMUploadManager();
                }
            }
        }
        return instance;
    }

    private SMUploadManager() {
        shortVideoManager = new ActiveDurationHelper();
    }

    public void clearShortVideoCache() {
        shortVideoManager.reset();
    }

    public ActiveDurationHelper getShortVideoManager() {
        return shortVideoManager;
    }

    /**
     * Matches by localId, not by reference; a null model gives false.
     */
    public boolean contains(VideoMaterialEntity model) {
        boolean isContains = false;
        if (model != null) {
            for (VideoMaterialEntity entity : materials) {
                if (TextUtils.equals(entity.localId, model.localId)) {
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }

    public void enqueue(VideoMaterialEntity model) {
        // A stale id is cleared, so the material only carries the id its new publish task returns.
        if (!TextUtils.isEmpty(model.videoId)) {
            model.videoId = "";
        }
        materials.add(0, model);
        SMUploadJob job = SMUploadJob.create(model);
        pendingJobs.add(job);
    }

    public void remove(VideoMaterialEntity videoMaterial) {
        if (videoMaterial != null) {
            // Jobs are dropped from the pending and retry queues only when the material was
            // actually in the list; the running job is matched by link instead and is stopped and
            // cleared either way.
            boolean flag = materials.remove(videoMaterial);
            if (flag) {
                String jobId = videoMaterial.localId;
                removeJob(jobId, pendingJobs, retryJobs);
            }
            if (currentJob != null) {
                VideoMaterialEntity job = currentJob.getMaterial();
                if (job != null && TextUtils.equals(job.link, videoMaterial.link)) {
                    currentJob.stop();
                    currentJob = null;
                }
            }
        }
    }

    public void stopCurrentUpload() {
        if (currentJob != null) {
            VideoMaterialEntity job = currentJob.getMaterial();
            if (job != null) {
                SMUploadService.removeVideo(AppGlobal.getApplication(), job);
            }
        }
    }

    public List<VideoMaterialEntity> getMaterials() {
        return materials;
    }

    @SafeVarargs
    public final void removeJob(String jobId, ConcurrentLinkedQueue<SMUploadJob>... collections) {
        for (ConcurrentLinkedQueue<SMUploadJob> col : collections) {
            for (SMUploadJob un : col) {
                if (TextUtils.equals(un.getLocalId(), jobId)) {
                    un.clearCaches();
                    un.recycle();
                    col.remove(un);
                    return;
                }
            }
        }
    }

    /**
     * Runs at most one job per call, on the calling thread; an empty queue leaves currentJob null
     * and nothing runs.
     */
    public void startNext() {
        currentJob = pendingJobs.poll();
        if (currentJob != null) {
            currentJob.setStateCallback(new SMUploadJob.JobStateCallback() {
                @Override
                public void onStart(SMUploadJob smUploadJob) {
                }

                @Override
                public void onProgress(SMUploadJob smUploadJob, int progress) {
                    try {
                        EventBus.getDefault().post(new JobProgressEvent(smUploadJob.getLvSessionId(), smUploadJob.getLocalId(), progress));
                        // Stores this material's progress and gets the averaged session percentage
                        // from calcProgress.
                        int percent = calcProgress(smUploadJob.getLocalId(), progress);
                        EventBus.getDefault().post(new SessionProgressEvent(smUploadJob.getLvSessionId(), percent));
                    } catch (Throwable e) {
                        //ignore
                    }
                }

                // Handles both an early merge-step failure and the end of the bus, which onJobDone
                // routes here with a null task; the contains check keeps a job that reports twice
                // from entering the retry queue twice.
                @Override
                public void onTaskDone(SMUploadJob smUploadJob, Task curTask, boolean isSucceed) {
                    currentJob = null;
                    if (isSucceed) {
                        finishedJobs.add(smUploadJob);
                        syncJobResult(smUploadJob);
                    } else {
                        if (!retryJobs.contains(smUploadJob)) {
                            retryJobs.add(smUploadJob);
                        }
                    }
                    EventBus.getDefault().post(new JobResultEvent(smUploadJob.getLocalId(), smUploadJob.getMaterial(), isSucceed));
                    // The session publish is triggered here only by an MV job, and only if
                    // publishing is on and nothing waits in pendingJobs.
                    if (smUploadJob.getMaterial().mIsMv) {
                        if (isPublishing() && pendingJobs.isEmpty()) {
                            scheduleLvPublish();
                        }
                    }
                }

                @Override
                public void onJobDone(SMUploadJob smUploadJob, boolean isSucceed) {
                    this.onTaskDone(smUploadJob, null, isSucceed);
                }
            });

            currentJob.run();
        }
    }

    /**
     * True while any job waits or one is running.
     */
    public boolean hasPending() {
        return (pendingJobs != null && !pendingJobs.isEmpty()) || currentJob != null;
    }

    public void copySession(SMLvSession session) {
        Logger.debug("zmx copySet1  --" + session);
        if (session != null) {
            lvSession = session.copy();
            // With no materials progress starts at 99, and because calcProgress keeps the larger
            // of the average and this value, the session then reports 99.
            if (materials.isEmpty()) {
                lvSession.mProgress = 99;
            }
            Logger.debug("zmx copySet2  --" + lvSession);
        }

    }

    /**
     * The lvid request's callback is read as soon as requestLvId returns, and its result decides
     * whether publishing goes on.
     */
    public void scheduleLvPublish() {
        SMLvSession session = lvSession;
        Logger.debug("zmx scheduleLvPublish  --" + session);
        if (session != null) {
            // Resetting to 1 drops any earlier higher session value before calcProgress recomputes
            // the posted percent from the materials.
            lvSession.mProgress = 1;
            int percent = calcProgress("", 1);
            EventBus.getDefault().post(new SessionProgressEvent(session.getSessionId(), percent));

            if (materials.isEmpty()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Non-MV sessions first take the video ids from the materials, then fetch an lvid if
            // none is set; a failed fetch posts a failure event with code 1 and stops.
            if (!session.isMv()) {
                session.updateVideoIds(materials);
                if (TextUtils.isEmpty(session.lvid)) {
                    //如果lvid为空，需要调用接口获取lvid
                    SMLvIdRequest idProtocol = new SMLvIdRequest(BaseCommonApplication.getAppContext());
                    BaseProtocol.ResultCallback lvidCallback = idProtocol.requestLvId();
                    boolean isSuccess = lvidCallback.isSuccess();
                    if (!isSuccess) {
                        EventBus.getDefault().post(new LvResultEvent(session, false, 1, "串串视频发布失败"));
                        return;
                    } else {
                        session.lvid = lvidCallback.getData();
                        EventBus.getDefault().post(new SessionLvEvent(session.getSessionId(), session.lvid));
                    }
                }
            }

            // isPrepared decides whether the session is sent; otherwise the same failure event is
            // posted.
            if (session.isPrepared()) {
                doLvPublish(session);
            } else {
                EventBus.getDefault().post(new LvResultEvent(session, false, 1, "串串视频发布失败"));
            }
        } else {
            // With no session, the failure event carries a null session.
            EventBus.getDefault().post(new LvResultEvent(session, false, 1, "串串视频发布失败"));
        }
    }

    /**
     * doLvPublish sets the washing flag and session only after the request has returned and only
     * while risk-control verification is active, so callbacks made during the request do nothing
     * here, and a later callback does the success or failure handling and posts the result.
     */
    public class LvPublishCallback extends BaseProtocol.ResultCallback {
        private boolean isRcvWashing = false;
        private SMLvSession session;

        public void setRcvWashing(boolean rcvWashing) {
            isRcvWashing = rcvWashing;
        }

        public void setSession(SMLvSession session) {
            this.session = session;
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            if (LogUtils.isEnabled()) {
                LogUtils.log("RCVHelper UploadTaskCallback onSuccess mIsRCVWashing: " + isRcvWashing);
            }
            if (isRcvWashing && session != null) {
                int status = 0;
                try {
                    LogUtils.log("SMLvSessionPublishResultEvent: " + result);
                    JSONObject object = new JSONObject(result);
                    // A missing or unparsable status leaves 0.
                    status = object.getInt("status");
                } catch (Exception e) {
                }
                onPublishSuccess(session);
                // errorCode is the field inherited from ResultCallback.
                postPublishResult(true, session, errorCode, "", status);
            }
        }

        @Override
        public void onFail(Integer validate, String msg) {
            super.onFail(validate, msg);
            if (LogUtils.isEnabled()) {
                LogUtils.log("RCVHelper UploadTaskCallback onFail mIsRCVWashing: " + isRcvWashing);
            }
            if (isRcvWashing && session != null) {
                onPublishFail(session);
                postPublishResult(false, session, validate, msg, 0);
            }
        }
    }

    /**
     * Chooses the protocol by session type: MV sessions send their MV body through
     * MvPublishProtocol, others send the translated session through SMLvPublishRequest.
     */
    private void doLvPublish(SMLvSession session) {
        if (Logger.DEBUG) {
            Logger.debug("lv session: " + JsonUtil.toJson(session));
        }

        LvPublishCallback uploadTaskCallback = new LvPublishCallback();
        BaseProtocol protocol;
        if (session.isMv()) {
            protocol = new MvPublishProtocol(BaseCommonApplication.getAppContext());
            ((MvPublishProtocol) protocol).upload(session.mvData.transMvBody(), uploadTaskCallback);
        } else {
            protocol = new SMLvPublishRequest(BaseCommonApplication.getAppContext());
            ((SMLvPublishRequest) protocol).publish(session.trans(), uploadTaskCallback);
        }

        // While verification is active the outcome is left to the callback; otherwise the callback
        // already holds it and it is handled here.
        if (RiskControlVerifier.getInstance().isVerifying()) {
            uploadTaskCallback.setRcvWashing(true);
            uploadTaskCallback.setSession(session);
        } else {
            boolean isSuccess = uploadTaskCallback.isSuccess();
            int status = 0;
            if (isSuccess) {
                try {
                    LogUtils.log("SMLvSessionPublishResultEvent: " + uploadTaskCallback.getData());
                    JSONObject object = new JSONObject(uploadTaskCallback.getData());
                    // status comes from the response data's "status" field; any parse error keeps
                    // 0.
                    status = object.getInt("status");
                } catch (Exception e) {
                }

                onPublishSuccess(session);
            } else {
                onPublishFail(session);
            }

            postPublishResult(isSuccess, session, uploadTaskCallback.errorCode, uploadTaskCallback.getErrorMessage(), status);
        }
    }

    /**
     * Reports the success statistic, then clears the whole session state so a later session starts
     * empty.
     */
    private void onPublishSuccess(SMLvSession session) {
        /*统计串串视频发布成功*/
        int pgcUsedCount = SMLvSession.getPGCUsedCount(session);
        StatisticsReporter.report("dk_lv_publish_success", session.lvid, session.getP2Flag(),
                StatisticsParamBuilder.create()
                        .put("pgcUsedCount", pgcUsedCount + "")
                        .put("userType", StatisticsParams.getUserType())
                        .build());
        clearAll();
        setPublishing(false);
    }

    /**
     * Only reports; queues, materials and the session stay, so resumePending can retry.
     */
    private void onPublishFail(SMLvSession session) {
        /*统计串串视频发布失败*/
        int pgcUsedCount = SMLvSession.getPGCUsedCount(session);
        StatisticsReporter.report("dk_lv_publish_fail", StatisticsParams.getUserType(), "", StatsReporter.buildPgcUsedParams(pgcUsedCount));
    }

    private void postPublishResult(boolean isSuccess, SMLvSession session, int errorCode, String error, int status) {
        if (Logger.DEBUG) {
            Logger.debug("is publish: " + (isPublishing()) + ",isSuccess=" + isSuccess);
        }
        EventBus.getDefault().post(new LvResultEvent(session, isSuccess, errorCode, error, status));
    }

    /**
     * Each retried job goes back to pendingJobs with its own service start, then one more start
     * asks for the session publish.
     */
    public void resumePending() {
        if (!isPublishing()) {
            setPublishing(true);
        }
        SMUploadJob failedJob;
        while ((failedJob = retryJobs.poll()) != null) {
            pendingJobs.add(failedJob);
            SMUploadService.startAction(BaseCommonApplication.getAppContext(), "lv_item_video_publish");
        }
        SMUploadService.startAction(BaseCommonApplication.getAppContext(), "action_lv_publish");
    }

    /**
     * Returns the previous value.
     */
    public boolean setPublishing(boolean publish) {
        return publishing.getAndSet(publish);
    }

    public boolean isPublishing() {
        return publishing.get();
    }

    /**
     * Resets publishing, the session, the materials and all three queues, recycling each queued
     * job.
     */
    public void clearAll() {
        Logger.debug("zmx clear " + lvSession);
        publishing.getAndSet(false);
        lvSession = null;
        materials.clear();
        clearQueues(pendingJobs, finishedJobs, retryJobs);
    }

    @SafeVarargs
    private final void clearQueues(ConcurrentLinkedQueue<SMUploadJob>... pendingJobs) {
        for (ConcurrentLinkedQueue<SMUploadJob> removed : pendingJobs) {
            SMUploadJob job;
            // Each job drops its session caches before its bus is released.
            while ((job = removed.poll()) != null) {
                job.clearCaches();
                job.recycle();
            }
        }
    }

    public SMLvSession getLvSession() {
        return lvSession;
    }

    /**
     * MV jobs copy the video and first cover URLs from the job's RecordSession into the session's
     * MV data; other jobs copy the returned videoId to every material with the same localId.
     */
    private void syncJobResult(SMUploadJob job) {
        if (job != null) {
            VideoMaterialEntity entity = job.getMaterial();
            if (entity.mIsMv && lvSession != null) {
                RecordSession sessionEntity = job.getSession();
                String mvUrl = sessionEntity.getVideoFileUrl();
                String mvCoverUrl = sessionEntity.getFirstCoverUrl();
                VideoMaterialEntity model = lvSession.mvData;
                model.mvUrl = mvUrl;
                model.mvCoverUrl = mvCoverUrl;
            } else {
                for (VideoMaterialEntity material : materials) {
                    if (TextUtils.equals(material.localId, entity.localId)) {
                        material.videoId = entity.videoId;
                    }
                }
            }
        }
    }

    /**
     * Stores progress on the material with this localId, averages all materials with integer
     * division, then keeps the larger of that and the session's stored value and writes it back.
     * Example: materials at 60 and 80 give 70; with the session at 75 the result is 75. Values
     * above 99 are cut to 99; with no materials, only the session value counts.
     */
    private int calcProgress(String localId, int progress) {
        int counter = 0;
        int totalProgress = 0;
        for (VideoMaterialEntity video : materials) {
            if (TextUtils.equals(video.localId, localId)) {
                video.mProgress = progress;
            }
            counter++;
            totalProgress += video.mProgress;
        }

        if (counter > 0) {
            totalProgress /= counter;
        }
        if (lvSession != null) {
            totalProgress = Math.max(totalProgress, lvSession.mProgress);
            lvSession.mProgress = totalProgress;
        }
        if (totalProgress > 99) {
            totalProgress = 99;
        }
        return totalProgress;
    }

    public SMLvSession newLvSession() {
        return new SMLvSession();
    }
}
