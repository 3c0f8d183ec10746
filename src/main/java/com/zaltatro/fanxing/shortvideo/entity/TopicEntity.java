package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic (#title#) that a video can join: id, title, its description (mark), how many users
 * joined, and the songs that go with it.
 */
public class TopicEntity implements Parcelable, AreaInfo, java.io.Serializable {

    private String id;
    private String title;
    private String mark;
    private int participants;
    private List<AudioInfo> audios;

    public TopicEntity() {
    }

    public TopicEntity(String id, String title, String mark, List<AudioInfo> audios) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.audios = audios;
    }

    protected TopicEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        mark = in.readString();
        participants = in.readInt();
        audios = in.createTypedArrayList(AudioInfo.CREATOR);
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

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public List<AudioInfo> getAudios() {
        return audios;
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
        dest.writeTypedList(audios);
    }

    public static final Creator<TopicEntity> CREATOR = new Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel in) {
            return new TopicEntity(in);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };

    /**
     * A song of a topic.
     */
    public static class AudioInfo implements Parcelable, java.io.Serializable {
        public int audio_id;
        public String hash;

        public AudioInfo(int audioId, String hash) {
            this.audio_id = audioId;
            this.hash = hash;
        }

        protected AudioInfo(Parcel in) {
            audio_id = in.readInt();
            hash = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(audio_id);
            dest.writeString(hash);
        }

        public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel in) {
                return new AudioInfo(in);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };

        public static List<AudioInfo> copy(List<AudioInfo> list) {
            return list == null ? null : new ArrayList<AudioInfo>(list);
        }
    }
}
