/*
 * Base for rules that decide whether a video item may fill an audio segment.
 * SelectionCollection.getItemState runs them in order and stops at the first non-null result.
 */
package com.zaltatro.svmontage.material.selection;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;

public abstract class MaterialFilter {

    /**
     * @return 返回null表示过滤成功
     */
    public abstract FilterResult filter(Context context,VideoMaterialItem item,AudioSegementEntity segement,int segmentCount);
}
