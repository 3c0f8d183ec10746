package com.zaltatro.shortvideoapp.module.topiccollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic with the first page of its videos, as the topic detail request returns it: id, title,
 * mark (description), cover, activity link, number of participants, its creator, the sounds
 * suggested for it and the videos ({"hasNext":..,"list":[...]}).
 */
public class TopicDetailListEntity implements Parcelable, AreaInfo {
    private String id;
    private String title;
    private String mark;
    private String cover;
    private String link;
    private int participants;
    private long kugou_id;
    private long user_id;
    public List<AudioEntity> audios;
    private AudioListEntity videos;

    public TopicDetailListEntity() {
    }

    protected TopicDetailListEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        mark = in.readString();
        cover = in.readString();
        link = in.readString();
        participants = in.readInt();
        kugou_id = in.readLong();
        user_id = in.readLong();
        audios = in.createTypedArrayList(AudioEntity.CREATOR);
        videos = in.readParcelable(AudioListEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(mark);
        dest.writeString(cover);
        dest.writeString(link);
        dest.writeInt(participants);
        dest.writeLong(kugou_id);
        dest.writeLong(user_id);
        dest.writeTypedList(audios);
        dest.writeParcelable(videos, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicDetailListEntity> CREATOR = new Creator<TopicDetailListEntity>() {
        @Override
        public TopicDetailListEntity createFromParcel(Parcel in) {
            return new TopicDetailListEntity(in);
        }

        @Override
        public TopicDetailListEntity[] newArray(int size) {
            return new TopicDetailListEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public int getParticipants() {
        return participants;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public List<AudioEntity> getAudios() {
        if (audios == null) {
            audios = new ArrayList<AudioEntity>();
        }
        return audios;
    }

    /** The videos page; never null. */
    public AudioListEntity getVideos() {
        if (videos == null) {
            videos = new AudioListEntity();
        }
        return videos;
    }
}
