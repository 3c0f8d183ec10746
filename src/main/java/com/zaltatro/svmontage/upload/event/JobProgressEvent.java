/*
 * Immutable record of one job's progress within a session, with all three values fixed by the
 * constructor.
 */
package com.zaltatro.svmontage.upload.event;

/**
 * 素材子任务上传进度
 */
public class JobProgressEvent {

    public final String sessionId;

    public final String jobId;

    public final int progress;

    public JobProgressEvent(String sessionId, String jobId, int jobProgress) {
        this.sessionId = sessionId;
        this.jobId = jobId;
        this.progress = jobProgress;
    }
}
