/*
 * Bundles a video material with play options: whether to start automatically and whether it comes
 * from recording.
 */
package com.zaltatro.svmontage.material.state;

import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

public class MaterialPlayParam {

    public boolean autoPlay = false;

    public final VideoMaterialEntity entity;

    public boolean fromRecord;

    /**
     * This constructor leaves fromRecord false; autoPlay starts false with either constructor and
     * can be set afterwards.
     */
    public MaterialPlayParam(VideoMaterialEntity entity){
        this.entity = entity;
    }

    public MaterialPlayParam(VideoMaterialEntity entity,boolean isFromRecordChuanChuan){
        this.entity = entity;
        this.fromRecord = isFromRecordChuanChuan;
    }
}
