/*
 * Models one segment of an audio track, with start and end values, beat data, climax and hot
 * flags, and client-side state for the chosen material and selection. The static filter first
 * drops segments that end after the track's last beat. It then picks a default index, either from
 * the segment holding the audio's start offset or from the first climax, and stores that index and
 * the list on the BeatEntity. Instances are Parcelable and can be copied either as bare segment
 * data or as a shallow clone.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

import java.util.Iterator;
import java.util.List;

/**
 * 分段
 */

public class AudioSegementEntity implements Parcelable, AreaInfo, Cloneable{
    private static final String TAG = "AudioSegementEntity";
    private String beats;
    private int end;
    /**
     * Stored as ints; isClimax and isHot treat only the value 1 as true.
     */
    private int is_climax;
    private int is_hot;
    private int opus;
    private int sid;
    private int start;
    public int best_media;
    /**
     * Material currently applied to this segment; isPGCUsed compares it with video.
     */
    public VideoMaterialEntity mMaterial;
    //标识该segment是否被选中成为分段
    public boolean isSelected;
    //标识该segment显示的pgc
    public VideoMaterialEntity video;
    // 所属分段中的序号 0 1 2 ...
    public int position;

    public String getBeats() {
        return beats;
    }

    public void setBeats(String beats) {
        this.beats = beats;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isClimax() {
        return is_climax == 1;
    }

    public boolean isHot() {
        return is_hot == 1;
    }

    public int getOpus() {
        return opus;
    }

    public void setOpus(int opus) {
        this.opus = opus;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }


    public boolean isPGCUsed() {
        // True only when the segment shows a PGC and the applied material has the same videoId;
        // TextUtils.equals also treats two null ids as equal.
        return hasPGC() && (mMaterial != null && TextUtils.equals(video.videoId, mMaterial.videoId));
    }

    public boolean hasPGC() {
        return video != null && video.isPgc();
    }

    public AudioSegementEntity() {
    }

    /**
     * Changes the passed list in place and then stores that same list on beatEntity, so the
     * caller's list and mAudioSegements are one object. Null input returns without touching
     * beatEntity.
     */
    public static void filter(BeatEntity beatEntity,List<AudioSegementEntity> segments) {
        if(beatEntity == null || segments== null) {
            return;
        }
        AudioEntity audioshow = beatEntity.audio;
        List<Float> beatList = BeatUtils.getBeatsAfterOffset(audioshow, 1, 0f);

        // start_offset is multiplied by 1000 and rounded, e.g. 12.5 gives 12500, so it can be
        // compared with segment start and end.
        int offset = Math.round(audioshow.start_offset * 1000);
        if(Logger.DEBUG) Logger.debug(TAG, "start_offset: " + offset);
        //阈值过滤 过滤的小于0敏和超过audio的beats的数据
        Iterator<AudioSegementEntity> iterator = segments.iterator();
        int minBeatStart = 0 ;
        int maxBeatEnd = 0;
        // The last beat marks the end of the usable range: a final beat of 92.4 gives 92400, so a
        // segment from 90000 to 93000 is removed. With no beats, maxBeatEnd stays 0 and every
        // segment ending after 0 is dropped.
        if (beatList != null && !beatList.isEmpty()) {
            maxBeatEnd = Math.round(beatList.get(beatList.size() - 1) * 1000);
        }
        // Removal goes through Iterator.remove so the list can shrink during the loop without
        // items being skipped.
        while (iterator.hasNext()) {
            AudioSegementEntity item = iterator.next();
            if (item.getStart() < minBeatStart || item.getEnd() > maxBeatEnd) {
                iterator.remove();
            }
        }
        // 寻找高潮
        int jClimax = 0;
        int offsetClimax = 0;
        // Indexes refer to the filtered list. The jClimax == 0 guard keeps the first climax found.
        // Without a positive offset the search stops there; otherwise it continues until a segment
        // contains the offset.
        for(int j = 0; j < segments.size(); j++) {
            AudioSegementEntity data = segments.get(j);
            if(data == null) continue;
            if(data.isClimax() && jClimax == 0) {
                jClimax = j;
                if(Logger.DEBUG) Logger.debug(TAG, "jClimax: " + jClimax + ",data=" + JsonUtils2.toJson(data));
                if(offset <= 0) {
                    break;
                }
            }
            // Start is inclusive and end exclusive, so an offset equal to one segment's end falls
            // in the next segment.
            if(offset > 0 && offset >= data.getStart() && offset < data.getEnd()) {
                offsetClimax = j;
                if(Logger.DEBUG) Logger.debug(TAG, "offsetClimax: " + offsetClimax + ",data=" + JsonUtils2.toJson(data));
                break;
            }
        }
        // A segment containing the offset takes precedence over the climax; a match at index 0
        // leaves jClimax in effect.
        if (offsetClimax > 0) {
            beatEntity.mDefaultIndx = offsetClimax;
        } else {
            beatEntity.mDefaultIndx = jClimax;
        }
        beatEntity.mAudioSegements = segments;
    }

    /**
     * Copies only the segment fields plus a copy of video made by VideoMaterialEntity.copy;
     * mMaterial, isSelected and position start at their defaults.
     */
    public AudioSegementEntity copyPureDate() {
        AudioSegementEntity item = new AudioSegementEntity();
        item.beats = this.beats;
        item.end = this.end;
        item.is_climax = this.is_climax;
        item.is_hot = this.is_hot;
        item.opus = this.opus;
        item.sid = this.sid;
        item.start = this.start;
        item.best_media = this.best_media;
        item.video = VideoMaterialEntity.copy(this.video);
        return item;
    }

    public long getSegmentDuration() {
        // The int difference is widened to long, e.g. end 30000 and start 12000 give 18000.
        return this.end - this.start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beats);
        dest.writeInt(this.end);
        dest.writeInt(this.is_climax);
        dest.writeInt(this.is_hot);
        dest.writeInt(this.opus);
        dest.writeInt(this.sid);
        dest.writeInt(this.start);
        dest.writeInt(this.best_media);
        dest.writeParcelable(this.mMaterial, flags);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.video, flags);
    }

    protected AudioSegementEntity(Parcel in) {
        this.beats = in.readString();
        this.end = in.readInt();
        this.is_climax = in.readInt();
        this.is_hot = in.readInt();
        this.opus = in.readInt();
        this.sid = in.readInt();
        this.start = in.readInt();
        this.best_media = in.readInt();
        // Both materials are read with VideoMaterialEntity's class loader, matching the
        // writeParcelable calls.
        this.mMaterial = in.readParcelable(VideoMaterialEntity.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.video = in.readParcelable(VideoMaterialEntity.class.getClassLoader());
    }

    public static final Creator<AudioSegementEntity> CREATOR = new Creator<AudioSegementEntity>() {
        @Override
        public AudioSegementEntity createFromParcel(Parcel source) {
            return new AudioSegementEntity(source);
        }

        @Override
        public AudioSegementEntity[] newArray(int size) {
            return new AudioSegementEntity[size];
        }
    };

    @Override
    public AudioSegementEntity clone() {
        AudioSegementEntity audioSegementEntity = null;
        try {
            audioSegementEntity = (AudioSegementEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return audioSegementEntity;
    }
}
