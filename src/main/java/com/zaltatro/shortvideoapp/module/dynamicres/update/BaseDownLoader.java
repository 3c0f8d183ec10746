/*
 * Runs batches of file downloads through one FileDownloader queue set and reports each item's
 * progress and outcome to a single callback. Subclasses turn an item into a job with createJob.
 * Registered jobs sit in a map keyed by job key, and the shared listener maps each library event
 * back to its job through the task's tag. Every end state goes through updateJobState, which hands
 * a completed file to its job, drops ended jobs and reports the batch done once the map empties
 * with no failure. The batchFailed flag is reset only when a job is registered into an empty map.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.update;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.download.BaseDownloadTask;
import com.zaltatro.shortvideo.common.download.DownloadTask;
import com.zaltatro.shortvideo.common.download.TaskListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDownLoader<T> {
    protected String rootDir;
    protected TaskListener<T> callback;
    /**
     * Jobs that have started and not yet ended, keyed by job key; an empty map means no batch is
     * running.
     */
    protected ConcurrentHashMap<String, DownloadTask<T>> jobs;
    protected FileDownloadQueueSet downloader;
    /** A download of the current batch failed, so the batch is not all in place when it ends. */
    private boolean batchFailed;

    // Jobs are looked up by the task's tag; state and error codes are passed on to the callback
    private FileDownloadListener listener = new LoggingDownloadListener() {

        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (task != null) {
                String key = (String) task.getTag();
                // The state number is passed as the error code too: 1 pending, 3 paused, 4 failed,
                // 5 completed.
                updateJobState(key, 1, task.getTargetFilePath(), 1);
            }
        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (task != null) {
                String key = (String) task.getTag();
                // For example, 512 of 1024 bytes gives 0.5 and reports 50. The ratio is clamped to
                // 0..1, so a zero total with bytes already read gives Infinity and reports 100,
                // and 0 of 0 gives NaN and reports 0.
                float percentF = (float) soFarBytes / totalBytes;
                int percent = (int) (Math.max(0f, Math.min(1f, percentF)) * 100);
                updateJobProgress(key, percent);
            }
        }

        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            super.completed(task);
            if (task != null) {
                String key = (String) task.getTag();
                Log.d("svdyres", "completed key = " + key);
                updateJobState(key, 5, task.getTargetFilePath(), 5);
            }
        }

        @Override
        protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) throws Throwable {
            super.blockComplete(task);
            Log.d("svdyres", "blockComplete");
        }

        @Override
        protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (task != null) {
                String key = (String) task.getTag();
                updateJobState(key, 3, task.getTargetFilePath(), 3);
            }
        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            e.printStackTrace();
            if (task != null) {
                String key = (String) task.getTag();
                // Marked before the job is removed, so a later completion that empties the map
                // does not report the batch as all in place.
                batchFailed = true;
                updateJobState(key, 4, task.getTargetFilePath(), 4);
                // Removed only after updateJobState, which needs the job still in the map to find
                // its target for onFinish.
                jobs.remove(key);
            }
        }

    };

    public BaseDownLoader(String dirFullPath) {
        if (TextUtils.isEmpty(dirFullPath)) {
            throw new IllegalArgumentException("download root dir is not exist!");
        }
        rootDir = dirFullPath;
        jobs = new ConcurrentHashMap<String, DownloadTask<T>>();
        // Every job of this loader shares one queue set and one listener, which is why events are
        // told apart by tag.
        downloader = new FileDownloadQueueSet(listener);
        downloader.setDirectory(rootDir);
        // Force re-download ignores any file already at the target path, and each task gets up to
        // two automatic retries before error fires.
        downloader.setForceReDownload(true);
        downloader.setAutoRetryTimes(2);
    }

    public abstract DownloadTask<T> createJob(T targetInfo);

    public void startDownloads(List<T> svResList) {
        if (svResList != null && !svResList.isEmpty()) {
            // A live view of the map, so a key registered earlier in this same loop also counts as
            // running, and a duplicate later in the list is skipped.
            Set<String> keySet = this.jobs.keySet();
            List<com.liulishuo.filedownloader.BaseDownloadTask> mTask = new ArrayList<>();
            for (T resItem : svResList) {
                DownloadTask<T> job = createJob(resItem);

                // No job, no url or already running: report it as skipped
                if (job == null || TextUtils.isEmpty(job.getUrl()) || keySet.contains(job.getKey())) {
                    updateJobState(job != null ? job.getKey() : "", 4, "", 4);
                    continue;
                }
                // Only BaseDownloadTask jobs carry a library task to queue.
                if (job instanceof BaseDownloadTask) {
                    final BaseDownloadTask downloadJob = (BaseDownloadTask) job;
                    mTask.add(downloadJob.downloadTask);
                }
                registerJob(job);
            }
            if (!ListUtils.isEmpty(mTask)) {
                // All queued tasks are submitted as one set and started together; a list with no
                // usable items starts nothing.
                downloader.downloadTogether(mTask);
                downloader.start();
            }
            Logger.log("SvBaseDownLoader", "startDownload: " + mTask.size());
        }
    }

    /**
     * Unlike startDownloads, this makes no url or duplicate check, so a job whose key is already
     * registered replaces that map entry.
     */
    public void startDownload(T svRes) {
        if (svRes != null) {
            final DownloadTask<T> job = createJob(svRes);
            if (job instanceof BaseDownloadTask) {
                registerJob(job);
                final BaseDownloadTask downloadJob = (BaseDownloadTask) job;
                downloader.downloadTogether(downloadJob.downloadTask);
                downloader.start();
            }
            Logger.log("SvBaseDownLoader", "startDownload: ");
        }
    }

    /**
     * An empty map means the previous batch has ended, so its failure is forgotten here; jobs
     * added while others still run join the current batch.
     */
    private void registerJob(DownloadTask<T> job) {
        if (jobs.isEmpty()) {
            batchFailed = false;
        }
        jobs.put(job.getKey(), job);
        job.start();
    }

    /** Some download of the last batch has not ended yet. */
    public boolean isBusy() {
        return !jobs.isEmpty();
    }

    public void cancelAll() {
        Set<String> keys = this.jobs.keySet();
        for (String key : keys) {
            // ConcurrentHashMap's key view allows removal while it is iterated, and remove returns
            // the job to only one caller, so each job is cancelled once.
            final DownloadTask<T> job = jobs.remove(key);
            if (job != null) {
                job.cancel();
            }
        }
    }

    /**
     * Looks the job up first, so a key that is not in the map reaches neither the job nor
     * onFinish.
     */
    public void updateJobState(String jobKey, final int state,
                               final String pathForSuccess, final int err) {
        final DownloadTask<T> job = jobs.get(jobKey);
        final Runnable after = new Runnable() {
            @Override
            public void run() {
                if (callback != null && job != null) {
                    callback.onFinish(job.getTarget(), state, pathForSuccess, err);
                }
            }
        };

        // State 5 is completion: the job handles the file first and notifies the callback afterwards
        if (state == 5) {
            if (job != null) {
                // The job processes the file and runs after when it is done; if it does that on
                // another thread, the removal and batch check below run before onFinish.
                job.download(pathForSuccess, after);
            }
            // Removed even when job is null, and before the batch check, so the last completion
            // sees an empty map.
            jobs.remove(jobKey);
        } else {
            after.run();
        }

        // Only the completion that ends a batch without a failed download reports it all in place;
        // a pause, a cancel or a skipped item does not
        if (state == 5 && !batchFailed && jobs.isEmpty() && callback != null) {
            callback.onStart();
        }
    }

    public void updateJobProgress(String jobKey, int process) {
        final DownloadTask<T> job = jobs.get(jobKey);
        if (job != null) {
            // The percent is handed to the job's setPriority before the callback sees it.
            job.setPriority(process);
        }
        if (this.callback != null && job != null) {
            this.callback.onProgress(job.getTarget(), process);
        }
    }

    public void release() {
        // Pauses only the tasks tied to this loader's listener, and unbinds the download service
        // only when it is idle.
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().pause(this.listener);
            FileDownloader.getImpl().unBindServiceIfIdle();
        }
        // With the callback cleared, events that still arrive notify no one.
        this.jobs.clear();
        this.callback = null;
    }

    public void setCallback(TaskListener<T> callback) {
        this.callback = callback;
    }

    public String getRootDir() {
        return rootDir;
    }

}
