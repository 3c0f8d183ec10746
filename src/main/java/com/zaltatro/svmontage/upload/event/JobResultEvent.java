/*
 * Immutable outcome of one job: its id, the material entity it produced and whether it succeeded,
 * all fixed at construction.
 */
package com.zaltatro.svmontage.upload.event;

import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

public class JobResultEvent {

    public final String jobId;

    public final VideoMaterialEntity jobData;

    public final boolean isSuccess;

    public JobResultEvent(String jobId, VideoMaterialEntity jobData, boolean isSuccess) {
        this.jobId = jobId;
        this.jobData = jobData;
        this.isSuccess = isSuccess;
    }

}
