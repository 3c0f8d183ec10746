package com.zaltatro.shortvideoapp.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-show (duet) to record, as the co-star request returns it: the sound, the videos played
 * along, the video it answers (parent_video_id) and whether the user's slot replaces one
 * (replace_flag).
 */
public class SVMultiShowData implements AreaInfo, Parcelable {
    public AudioEntity audio;
    public List<SVMultiShowVideoEntity> videos;
    public String parent_video_id;
    public int replace_flag;

    /** A copy whose video list (and slots) can be changed without touching the original. */
    public static SVMultiShowData from(SVMultiShowData other) {
        SVMultiShowData data = new SVMultiShowData();
        if (other == null) {
            return data;
        }
        data.audio = other.audio;
        data.parent_video_id = other.parent_video_id;
        data.replace_flag = other.replace_flag;
        data.videos = new ArrayList<SVMultiShowVideoEntity>();
        if (other.videos != null) {
            for (SVMultiShowVideoEntity video : other.videos) {
                if (video != null) {
                    data.videos.add(video.copy());
                }
            }
        }
        return data;
    }

    public int getMultiShowVideoSize() {
        return videos == null ? 0 : videos.size();
    }

    public void addMultiShowVideo(SVMultiShowVideoEntity video) {
        if (video == null) {
            return;
        }
        if (videos == null) {
            videos = new ArrayList<SVMultiShowVideoEntity>();
        }
        videos.add(video);
    }

    /** Keeps only the first count videos. */
    public void subMultiShowVideos(int count) {
        if (videos != null && videos.size() > count) {
            videos = new ArrayList<SVMultiShowVideoEntity>(videos.subList(0, Math.max(count, 0)));
        }
    }

    public SVMultiShowData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Parcelled as its JSON (the same form the co-star request returns). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SVMultiShowData> CREATOR = new Creator<SVMultiShowData>() {
        @Override
        public SVMultiShowData createFromParcel(Parcel source) {
            SVMultiShowData data = null;
            try {
                data = new Gson().fromJson(source.readString(), SVMultiShowData.class);
            } catch (RuntimeException e) {
                data = null;
            }
            return data != null ? data : new SVMultiShowData();
        }

        @Override
        public SVMultiShowData[] newArray(int size) {
            return new SVMultiShowData[size];
        }
    };
}
