/*
 * Rejects a video item whose duration is shorter than the target segment's duration, using code 0
 * so the message is toasted.
 */
package com.zaltatro.svmontage.material.selection;

import android.content.Context;

import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;

public class MinDurationFilter extends MaterialFilter {

    @Override
    public FilterResult filter(Context context, VideoMaterialItem item, AudioSegementEntity segement,int segmentCount) {
        long requestDuration = segement.getSegmentDuration();
        if (item.duration < requestDuration){
            return new FilterResult(0,"视频小于" + formatSeconds(requestDuration) + ",换个试试吧");
        }
        return null;
    }

    /**
     * Converts milliseconds to seconds before rounding to one place. For example, 2500 becomes
     * 2.5f and is shown with an "s" suffix.
     */
    public String formatSeconds(long ms){
        float duration = (float) ms / 1000;
        return StringUtils.roundFloat(duration,1) + "s";
    }
}
