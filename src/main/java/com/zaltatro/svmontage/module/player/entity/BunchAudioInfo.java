/*
 * Holds one audio track's details and its play info so they can be passed in an Android Parcel and
 * used as AreaInfo. The AudioEntity constructor maps a local audio pick into this shape, and the
 * nested PlayInfo carries file data plus the list of play addresses. Each writeToParcel must write
 * fields in exactly the order its Parcel constructor reads them.
 */
package com.zaltatro.svmontage.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 封装音频数据
 */
public class BunchAudioInfo implements Parcelable, AreaInfo {
    public String albumAudioId;
    public String audioId;
    public String authorName;
    public String hash;
    public String songName;
    public String songCover;
    /**
     * Read as allowed when equal to 1, as in BunchVideo.allowPlay; the AudioEntity constructor
     * always sets it to 1.
     */
    public int hasAccess;
    public PlayInfo playInfo;
    public String showAccessErrMsg;

    public BunchAudioInfo() {

    }

    /**
     * A null entity still yields an object with hasAccess 1 and an empty url list; only the text
     * fields stay null.
     */
    public BunchAudioInfo(AudioEntity entity) {
        if (entity != null) {
            this.albumAudioId = entity.albumAudioId;
            this.audioId = entity.audio_id + "";
            // An is_user_audio of 0 takes author_name and audio_name; any other value takes
            // nick_name and song_name instead.
            if (entity.is_user_audio == 0) {
                authorName = entity.author_name;
                songName = entity.audio_name;
            } else {
                authorName = entity.nick_name;
                songName = entity.song_name;
            }
            hash = entity.hash;
        }
        hasAccess = 1;
        playInfo = new PlayInfo();
        playInfo.url = new ArrayList<>();
        // Only a non-empty path is added, so url may be empty but is never null here.
        if (entity != null && !TextUtils.isEmpty(entity.path)) {
            playInfo.url.add(entity.path);
        }
    }

    protected BunchAudioInfo(Parcel in) {
        albumAudioId = in.readString();
        audioId = in.readString();
        authorName = in.readString();
        hash = in.readString();
        songName = in.readString();
        songCover = in.readString();
        // playInfo comes before hasAccess here, not in declaration order, matching writeToParcel.
        playInfo = in.readParcelable(PlayInfo.class.getClassLoader());
        hasAccess = in.readInt();
        showAccessErrMsg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumAudioId);
        dest.writeString(audioId);
        dest.writeString(authorName);
        dest.writeString(hash);
        dest.writeString(songName);
        dest.writeString(songCover);
        // Nested parcelable written with the caller's flags; a null playInfo is written as null
        // and read back as null by readParcelable.
        dest.writeParcelable(playInfo, flags);
        dest.writeInt(hasAccess);
        dest.writeString(showAccessErrMsg);
    }

    public static final Creator<BunchAudioInfo> CREATOR = new Creator<BunchAudioInfo>() {
        @Override
        public BunchAudioInfo createFromParcel(Parcel in) {
            return new BunchAudioInfo(in);
        }

        @Override
        public BunchAudioInfo[] newArray(int size) {
            return new BunchAudioInfo[size];
        }
    };

    public static class PlayInfo implements Parcelable, AreaInfo {
        public String fileName;
        public long timeLength;
        public long fileSize;
        public long bitRate;
        public List<String> url;
        public String extName;
        public int status;

        public PlayInfo() {

        }

        /**
         * Reads in the same order as writeToParcel below; createStringArrayList gives a null url
         * when a null list was written.
         */
        protected PlayInfo(Parcel in) {
            fileName = in.readString();
            timeLength = in.readLong();
            fileSize = in.readLong();
            bitRate = in.readLong();
            url = in.createStringArrayList();
            extName = in.readString();
            status = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fileName);
            dest.writeLong(timeLength);
            dest.writeLong(fileSize);
            dest.writeLong(bitRate);
            dest.writeStringList(url);
            dest.writeString(extName);
            dest.writeInt(status);
        }

        public static final Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {
            @Override
            public PlayInfo createFromParcel(Parcel in) {
                return new PlayInfo(in);
            }

            @Override
            public PlayInfo[] newArray(int size) {
                return new PlayInfo[size];
            }
        };
    }
}
