/*
 * Immutable event pairing a job id with the material entity that job produced.
 */
package com.zaltatro.svmontage.upload.event;

import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

/**
 * 素材上传完成事件
 */
public class MaterialReadyEvent {

    public final String jobId;

    public final VideoMaterialEntity data;

    public MaterialReadyEvent(String jobId, VideoMaterialEntity data) {
        this.jobId = jobId;
        this.data = data;
    }
}
