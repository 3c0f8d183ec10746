/*
 * Extends AreaInfo with an integer type code, which VideoMaterialItem returns as its itemType.
 */
package com.zaltatro.svmontage.material.model.bean;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

public interface IVideoMaterial extends AreaInfo {
    int getType();
}
