/*
 * Runs the upload pipeline for one video material as a chain of tasks on a SyncTask bus. The
 * material is turned once into a RecordSession that SvTaskFactory uses to create each task; the
 * constructor builds the bus and run starts it non-blocking. Bus listener callbacks reset and sum
 * weighted progress, interrupt the bus when a merge-effect task fails, copy the published video id
 * into the material, and forward events to the JobStateCallback set by the owner. recycle releases
 * the bus, after which start builds a new one.
 */
package com.zaltatro.svmontage.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svpub.CoverUtils;
import com.zaltatro.svpub.SessionProviderBase;
import com.zaltatro.svpub.svImpl.SvMakeVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvMakeWebpImgTask;
import com.zaltatro.svpub.svImpl.SvMergeEffectTask;
import com.zaltatro.svpub.svImpl.SvMergeWaterMarkTask;
import com.zaltatro.svpub.svImpl.SvUploadGifWebpCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadListCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoTask;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskCallback;
import com.zaltatro.task.TaskListener;
import com.zaltatro.task.sync.SyncListener;
import com.zaltatro.task.sync.SyncTask;

import java.util.Map;

public class SMUploadJob implements Runnable {
    private SyncTask taskBus;
    private VideoMaterialEntity material;
    private final RecordSession session;
    private boolean blockMode;
    private JobStateCallback stateCallback;
    private SessionProviderBase taskSource;
    /**
     * Maps a task id from CoverUtils.resolveTaskId to its share of the job percentage; refilled by
     * initWeights at every bus start.
     */
    private SparseIntArray weights = new SparseIntArray();
    /**
     * Latest reported progress per weighted task id, cleared at every bus start so a rerun starts
     * from zero.
     */
    private SparseIntArray taskProgresses = new SparseIntArray();
    /**
     * Last aggregate percentage; returned unchanged when an unweighted task reports progress.
     */
    private int jobProgress = 0;

    protected SMUploadJob(VideoMaterialEntity material) {
        this.material = material;
        // The RecordSession is derived from the material once here and handed to the task factory,
        // so the tasks of this job share it.
        session = material.trans();
        taskSource = new SvTaskFactory(session);
        // Building at construction means the bus exists before run; start only rebuilds it after
        // recycle has nulled it.
        buildTaskBus();
    }

    public static SMUploadJob create(VideoMaterialEntity material) {
        return new SMUploadJob(material);
    }

    @Override
    public void run() {
        // Both branches start the bus non-blocking; the first only waits 500 ms before doing so,
        // and an interrupt during that wait is printed and ignored.
        if (blockMode && taskBus != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            start(false);
        } else {
            start(false);
        }
    }

    private void buildTaskBus() {
        if (taskBus == null) {
            taskBus = new SyncTask("SVUploadTaskBus");
        }
        // MV material runs a shorter chain: merge effect, make and upload the video cover, upload
        // the video. Other material also merges a watermark, makes a webp image, uploads list and
        // gif/webp covers, and ends with the publish task named by class string, whose success
        // yields the video id.
        if (material.mIsMv) {
            taskBus.withTaskCreator(taskSource)
                    .add(SvMergeEffectTask.NAME, 5)
                    .add(SvMakeVideoCoverTask.NAME, 2, 1)
                    .add(SvUploadVideoCoverTask.NAME, 2, 1)
                    .add(SvUploadVideoTask.NAME, 2, 6)
                    .reset();
        } else {
            taskBus.withTaskCreator(taskSource)
                    .add(SvMergeEffectTask.NAME, 5)
                    .add(SvMergeWaterMarkTask.NAME, 2, 2)
                    .add(SvMakeVideoCoverTask.NAME, 2, 1)
                    .add(SvMakeWebpImgTask.NAME, 2, 1)
                    .add(SvUploadVideoCoverTask.NAME, 2, 1)
                    .add(SvUploadListCoverTask.NAME, 2, 1)
                    .add(SvUploadGifWebpCoverTask.NAME, 2, 1)
                    .add(SvUploadVideoTask.NAME, 2, 6)
                    .add("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask", 4)
                    .reset();
        }

        taskBus.setCallback(new TaskCallback() {
            @Override
            public void onGetTaskExecuteRecord(Map<String, Long> record) {
                Log.d("SMUploadJob", "onGetTaskExecuteRecord = " + record);
            }

            @Override
            public void onGetProjectExecuteTime(long time) {
                //使用总时长
                Log.d("SMUploadJob", "onGetProjectExecuteTime = " + time);
            }
        });
        taskBus.addListener(new TaskListener() {
            @Override
            public void onTaskBusStart() {
                // Weights and progress are reset before any task reports, so countJobProgress sums
                // against a fresh table on each run.
                initWeights();
                synchronized (SMUploadJob.this) {
                    taskProgresses.clear();
                    jobProgress = 0;
                }
                Log.d("SMUploadJob", "onTaskBusStart  ");
                if (stateCallback != null) {
                    stateCallback.onStart(SMUploadJob.this);
                }
            }

            @Override
            public void onTaskFinished(Task task, boolean isSucceed) {
                if(task == null){
                    Log.d("SMUploadJob", "onTaskFinish = task is Null");
                    return;
                }
                Log.d("SMUploadJob", "onTaskFinish = " + task.getName() + "  isSucceed = " + isSucceed);

                String tmpTaskName = task.getName();
                // Only a failed merge-effect or clipping-beat task interrupts the bus and reports
                // at once through onTaskDone; any other failure is only logged and the bus keeps
                // going, with the failure surfacing later through hasFailed in onTaskBusFinish.
                if (!isSucceed) {
                    if (TextUtils.equals(tmpTaskName, SvMergeEffectTask.NAME)
                            || TextUtils.equals(tmpTaskName, "com.zaltatro.fanxing.shortvideo.upload.SvClippingBeatVideoTask")) {
                        taskBus.setInterrupted(true);
                        if (stateCallback != null) {
                            stateCallback.onTaskDone(SMUploadJob.this, task, false);
                        }
                    }
                } else {
                    // The publish task returns the server id under "id" in its info bundle; it is
                    // stored on the material, from where SMUploadManager.syncJobResult copies it
                    // into its own list.
                    if ("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask".equals(task.getName())) {
                        Bundle result = task.getInfo();
                        if (result != null) {
                            material.videoId = result.getString("id");
                        }
                    }
                }
            }

            @Override
            public void onTaskBusFinish() {
                Log.d("SMUploadJob", "onTaskBusFinish  ");
                if (stateCallback != null) {
                    boolean noTaskFailed = !taskBus.hasFailed();
                    Log.d("SMUploadJob", "onTaskBusFinish  noTaskFailed ? " + noTaskFailed);
                    // The job counts as successful only if no task on the bus failed.
                    stateCallback.onJobDone(SMUploadJob.this, !taskBus.hasFailed());
                }
            }

            @Override
            public void onTaskStart(Task task) {
                if(task != null){
                    Log.d("SMUploadJob", "onTaskStart  " + task.getName());
                    // If an earlier task already failed, the publish task is interrupted as it
                    // starts, so a partly built video is not published.
                    if (taskBus.hasFailed() && "com.zaltatro.fanxing.shortvideo.upload.SvPublishTask".equals(task.getName())) {
                        task.getInterrupter().interrupt();
                    }
                }
            }

            // This method locks the listener, while countJobProgress locks the job itself; the
            // callback receives the new 0 to 100 value.
            @Override
            public synchronized void onTaskProgress(Task task, int progress) {
                jobProgress = countJobProgress(task, progress);
                if (stateCallback != null) {
                    stateCallback.onProgress(SMUploadJob.this, jobProgress);
                }
                Log.d("SMUploadJob", "task name = " + task.getName() + ",job progress: " + jobProgress+",task progress="+progress+",weight=" + weights.get(CoverUtils.resolveTaskId(task)));
            }
        });

        taskBus.setMonitor(new SyncListener() {

            @Override
            public void onTaskBlock(Task task) {
                if(task == null){
                    Log.d("SMUploadJob", "onTaskBlock = task is Null");
                    return;
                }
                Log.d("SMUploadJob", "onTaskBlock  " + task.getName());
            }
        });
    }

    public void stop() {
        if (taskBus != null) {
            taskBus.stop();
        }
    }

    /**
     * Recreates the bus if recycle released it; blockingMode is passed straight to the bus.
     */
    private void start(boolean blockingMode) {
        if (taskBus == null) {
            buildTaskBus();
        }
        taskBus.setBlockMode(blockingMode);
        taskBus.start();
    }

    /**
     * Releases and drops the bus; a later start builds a fresh one for the same material and
     * session.
     */
    public void recycle() {
        Log.d("SMUploadJob", " recycle  ");
        if (taskBus != null) {
            taskBus.release();
            taskBus = null;
        }
    }

    public void setStateCallback(JobStateCallback callback) {
        this.stateCallback = callback;
    }

    /**
     * Overwrites any earlier value for the same id, so only the latest progress of each task
     * counts.
     */
    private synchronized void recordTaskProgress(Task curTask, int progress) {
        int id = CoverUtils.resolveTaskId(curTask);
        taskProgresses.put(id, progress);
    }

    /**
     * Returns a 0–100 job percentage, or the previous jobProgress for a task with no weight, since
     * weights.get gives 0 when the id is missing.
     * Each weighted task adds progress * weight / 100, truncated per task. Example: id 19
     * at 100 and id 2 at 50 give 10 + 35 = 45. Id 17 at 99 adds 0.
     */
    public synchronized int countJobProgress(Task curTask, int progress) {
        int id = CoverUtils.resolveTaskId(curTask);
        int currentTaskWeight = weights.get(id);
        int p = 0;
        if (currentTaskWeight <= 0) {
            //ignore the task that is out of defined weighting matrix
            return jobProgress;
        }

        recordTaskProgress(curTask, progress);
        int size = weights.size();
        for (int i = 0; i < size; i++) {
            int weight = weights.valueAt(i);
            // Because the four weights add up to 100, all four tasks at 100 give 10 + 70 + 19 + 1
            // = 100.
            p += (int) (taskProgresses.get(weights.keyAt(i)) * weight / 100f);
            Log.d("SMUploadJob", "countJobProgress: " + p);
        }
        return p;
    }

    /**
     * Only these four ids count toward progress; every other task is skipped by countJobProgress.
     */
    public void initWeights() {
        weights.clear();
        weights.put(19, 10);
        weights.put(2, 70);
        weights.put(13, 19);
        weights.put(17, 1);
    }

    public String getLocalId() {
        return material.localId;
    }

    public String getLvSessionId() {
        return material.mLvSessionId;
    }

    public VideoMaterialEntity getMaterial() {
        return material;
    }

    public interface JobStateCallback {
        void onStart(SMUploadJob smUploadJob);

        void onProgress(SMUploadJob smUploadJob, int progress);

        void onTaskDone(SMUploadJob smUploadJob, Task task, boolean isSucceed);

        void onJobDone(SMUploadJob smUploadJob, boolean isSucceed);
    }

    public RecordSession getSession() {
        return session;
    }

    /**
     * Clears the caches of the session held by the task factory; SMUploadManager calls this right
     * before recycle when it drops a job.
     */
    public void clearCaches() {
        if (taskSource != null) {
            RecordSession session = taskSource.getSession();
            if (session != null) {
                session.clearCaches();
            }
        }
    }
}
