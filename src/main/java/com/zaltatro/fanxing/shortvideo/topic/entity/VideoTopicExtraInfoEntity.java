package com.zaltatro.fanxing.shortvideo.topic.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

/**
 * The topic a recording joins, carried from the topic page through recording to publishing:
 * id, title, description, participants and the topic's songs.
 */
public class VideoTopicExtraInfoEntity implements Parcelable, AreaInfo {

    private String id;
    private String title;
    private String mark;
    private int participants;
    private String cover;
    private List<TopicEntity.AudioInfo> audioInfoList;

    public VideoTopicExtraInfoEntity(String id, String title, String mark, int participants,
                                     List<TopicEntity.AudioInfo> audioInfoList) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.participants = participants;
        this.audioInfoList = audioInfoList;
    }

    public VideoTopicExtraInfoEntity(String id, String title, String mark, String cover,
                                     List<TopicEntity.AudioInfo> audioInfoList) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.cover = cover;
        this.audioInfoList = audioInfoList;
    }

    protected VideoTopicExtraInfoEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        mark = in.readString();
        participants = in.readInt();
        cover = in.readString();
        audioInfoList = in.createTypedArrayList(TopicEntity.AudioInfo.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMark() {
        return mark;
    }

    public int getParticipants() {
        return participants;
    }

    public String getCover() {
        return cover;
    }

    public List<TopicEntity.AudioInfo> getAudioInfoList() {
        return audioInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(mark);
        dest.writeInt(participants);
        dest.writeString(cover);
        dest.writeTypedList(audioInfoList);
    }

    public static final Creator<VideoTopicExtraInfoEntity> CREATOR = new Creator<VideoTopicExtraInfoEntity>() {
        @Override
        public VideoTopicExtraInfoEntity createFromParcel(Parcel in) {
            return new VideoTopicExtraInfoEntity(in);
        }

        @Override
        public VideoTopicExtraInfoEntity[] newArray(int size) {
            return new VideoTopicExtraInfoEntity[size];
        }
    };
}
