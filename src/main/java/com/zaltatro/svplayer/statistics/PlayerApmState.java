/*
 * Holds one playback's startup and stall metrics, mostly in fields annotated for native access,
 * plus download speed, video id and URL set from Java. totalDelayTime sums the stall durations and
 * toString flattens everything into a single log line.
 */
package com.zaltatro.svplayer.statistics;

import com.zaltatro.svplayer.media.annotations.CalledByNative;

import java.util.List;

public class PlayerApmState {
    @CalledByNative
    public int playDelayCount;
    @CalledByNative
    public long firstFrameShowTime;
    @CalledByNative
    public long firstDemuxTime;
    @CalledByNative
    public List<Long> delayTime;
    @CalledByNative
    public boolean isBufferingEnd;//设置是否buffering完毕
    public float downloadAveargeSpeed = -1;//video file 平均下载速度
    public String videoId;
    public String url;

    /**
     * Adds up every entry of delayTime with plain long addition; a null list gives 0.
     */
    public long totalDelayTime(){
        long totalDelayTime = 0;
        if(delayTime != null){
            for(long tempDelayTime:delayTime){
                totalDelayTime += tempDelayTime;
            }
        }
        return totalDelayTime;
    }

    @Override
    public String toString() {
        // Stays null when delayTime is null or empty, which selects the branch printing
        // delayTime:0; otherwise [120, 80] becomes "delayTime: 120, 80,".
        StringBuilder delayTimeSb = null;
        if(delayTime != null){
            if(delayTime.size() > 0){
                delayTimeSb = new StringBuilder("delayTime:");
            }
            for(int i=0;i<delayTime.size();i++){
                delayTimeSb.append(" "+String.valueOf(delayTime.get(i))+",");
            }
        }
        String info;
        if(delayTimeSb == null){
            info = "playDelayCount:" + playDelayCount + ", firstFrameShowTime:" + firstFrameShowTime + ", firstDemuxTime:" + firstDemuxTime + ", isBufferingEnd:" + isBufferingEnd  + ", videoId:" + videoId + ", delayTime:0" + ", , avgSpeed:" + downloadAveargeSpeed + "url:"+url;

        }else{
            info = "playDelayCount:" + playDelayCount + ", firstFrameShowTime:" + firstFrameShowTime + ", firstDemuxTime:" + firstDemuxTime + ",isBufferingEnd:" + isBufferingEnd + ", videoId:" + videoId + ","+delayTimeSb.toString() + ",, avgSpeed:" + downloadAveargeSpeed + "url:"+url;
        }
        return info;
    }
}
