/*
 * Models one selectable audio track as a Parcelable: server metadata, local file paths, lyric and
 * accompaniment data, a clip range and UI state. Two static from factories build instances from a
 * bunch-audio record or from a recorded media clip, copyRecordAudioEntity overlays fields from a
 * RecordAudioEntity, and clone gives a shallow copy. Several getters derive their result instead
 * of returning the stored field. getFilenameHash hashes lazily, getBpm_type shifts the stored
 * value by one, getMixSongId picks between two id fields and getBeatStartOffset falls back to
 * start.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.svmontage.module.player.entity.BunchAudioInfo;

import java.util.List;
import java.util.Locale;

public class AudioEntity implements Parcelable, AreaInfo, Cloneable {
    public int audio_id;
    public String author_name;
    public String audio_name;
    public String hash;
    public String cover;
    public String duration;
    /**
     * Milliseconds, since getBeatStartOffset divides it by 1000 to get seconds.
     * from(SvUgcMediaEntity) sets start to 0 and end to the clip length.
     */
    public int start;
    public int end;
    public String albumAudioId;//音频合辑id
    /**
     * These strings start out empty, but the Parcel constructor replaces them with null whenever
     * null was written.
     */
    public String user_audio_id = "";
    public String filename = "";
    public String filenameHash = "";
    public String chords = "";
    public String dbeats = "";
    public String tonality = "";
    public String nick_name;
    public String song_name;
    public String img;
    public long kugou_id;
    public long use_users;
    public String user_audio_duration;
    public int is_user_audio;
    public int audio_type;
    public int videos;
    /**
     * Sits alongside albumAudioId. getMixSongId reads this field first and falls back to
     * albumAudioId when it is empty.
     */
    public String album_audio_id;
    public String beats;
    /**
     * 特殊字段：音频起始偏移度，单位秒
     */
    public float start_offset;
    /**
     * Not written to or read from the Parcel, so it comes back as 0 after a round trip.
     */
    public float end_offset;
    public int time;
    /**
     * 播放音频时长
     */
    public int playDurationMs;
    public boolean isPlaying;

    public String path="";

    /**
     * 伴奏信息
     */
    public AccompanyInfoEntity accompanyInfo;
    public String lyricPath="";
    public int lyricAdjustMs = 0;

    /**
     * Not parceled, so the receiving side always sees false.
     */
    public boolean isDownloading;

    /**
     * 具备试听的能力
     */
    public boolean audition = true;
    public int audioFileType;
    /**
     * 是否是片段模式
     */
    public boolean is_part;
    /**
     * 是否是替换音乐
     */
    public boolean is_replace;
    public boolean fromReplaceAudio;
    /**
     * 是否在RecordPage页面下载素材
     */
    public boolean downloadMatrialInRecordPage = false;
    /**
     * 是否前往剪输模式
     */
    public boolean mCutMusicMode = false;
    public long mPartStart;
    public long mPartEnd;
    public SvUgcMediaEntity mUgcMediaEntity;

    public boolean highPointCriclePlay = true;
    /**
     * Read by isSingHigh (2 or 4) and isSameStyle (3 or 4), and parceled as an int.
     */
    private int flag;
    /**
     * Stored one higher than the type callers get; read it only through getBpm_type.
     */
    private int bpm_type = 0;
    @Expose(serialize = false)
    public SparseArray<List<Float>> mTypeBeats;//bpm:速度

    public String h5Source = "";//跳转来源

    public boolean isBeatPointTab = false;

    //是否支持下载音频歌词
    public boolean enableDownloadAudioLyric = true;
    //是否支持下载音频信息和伴奏
    public boolean enableDownloadAccompany = true;

    /**
     * Not parceled, so an unparcelled copy has isMv false.
     */
    public boolean isMv = false;


    public AudioEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position on both sides, or every later field is read from the wrong bytes. end_offset,
     * isDownloading, mTypeBeats and isMv are not in the stream and keep their initial values (0,
     * false, null, false).
     */
    protected AudioEntity(Parcel in) {
        audio_id = in.readInt();
        author_name = in.readString();
        audio_name = in.readString();
        hash = in.readString();
        cover = in.readString();
        duration = in.readString();
        start = in.readInt();
        end = in.readInt();
        albumAudioId = in.readString();
        user_audio_id = in.readString();
        filename = in.readString();
        nick_name = in.readString();
        song_name = in.readString();
        img = in.readString();
        kugou_id = in.readLong();
        use_users = in.readLong();
        user_audio_duration = in.readString();
        filenameHash = in.readString();
        is_user_audio = in.readInt();
        audio_type = in.readInt();
        videos = in.readInt();
        chords = in.readString();
        dbeats = in.readString();
        tonality = in.readString();
        playDurationMs = in.readInt();
        isPlaying = in.readByte() != 0;
        path = in.readString();
        // Nested parcelables are given their own class loader so the framework can instantiate
        // them while unmarshalling.
        accompanyInfo = in.readParcelable(AccompanyInfoEntity.class.getClassLoader());
        lyricPath = in.readString();
        lyricAdjustMs = in.readInt();
        flag = in.readInt();
        mUgcMediaEntity = in.readParcelable(SvUgcMediaEntity.class.getClassLoader());
        highPointCriclePlay = in.readByte() != 0;
        audioFileType = in.readInt();
        is_part = in.readByte() != 0;
        is_replace = in.readByte() != 0;
        fromReplaceAudio = in.readByte() != 0;
        downloadMatrialInRecordPage = in.readByte() != 0;
        mCutMusicMode = in.readByte() != 0;
        mPartStart = in.readLong();
        mPartEnd = in.readLong();
        album_audio_id = in.readString();
        beats = in.readString();
        start_offset = in.readFloat();
        h5Source = in.readString();
        isBeatPointTab = in.readByte() != 0;
        enableDownloadAudioLyric = in.readByte() != 0;
        enableDownloadAccompany = in.readByte() != 0;
        audition = in.readByte() != 0;
        bpm_type = in.readInt();
        time = in.readInt();
    }

    /**
     * Returns null for a null info. Only the names, cover, ids and hash are copied; end, duration
     * and path keep their defaults.
     */
    public static AudioEntity from(BunchAudioInfo info) {
        AudioEntity audioInfo = null;

        if(info != null) {
            audioInfo = new AudioEntity();

            audioInfo.start = 0;

            audioInfo.audio_name = info.songName;
            audioInfo.cover = info.songCover;
            audioInfo.author_name = info.authorName;
            try {
                // A null or non-numeric audioId such as "abc" makes Integer.valueOf throw. The
                // exception is printed, audio_id stays 0, and the remaining fields are still
                // filled in.
                audioInfo.audio_id = Integer.valueOf(info.audioId);
            }catch (Exception e) {
                e.printStackTrace();
            }

            audioInfo.albumAudioId = info.albumAudioId;
            audioInfo.hash = info.hash;
        }

        return audioInfo;
    }

    public boolean isUgcFromTing() {
        return false;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


    // stored value is one higher than the returned type; never below 0
    public int getBpm_type() {
        // Example: the default stored 0 and a stored 1 both yield 0; a stored 3 yields 2.
        int type = bpm_type - 1;
        if (type < 0) {
            type = 0;
        }
        return type;
    }

    public boolean isSingHigh() {
        // A flag of 4 also satisfies isSameStyle, so both checks can be true at once; 3 counts
        // only there.
        return flag == 2 || flag == 4;
    }

    public boolean isSameStyle() {
        return flag == 3 || flag == 4;
    }

    public String getFilenameHash() {
        // Computes the MD5 of filename once and caches it in filenameHash. After that, a changed
        // filename is not rehashed here, and an empty filename returns the field unchanged.
        if (!TextUtils.isEmpty(filename) && TextUtils.isEmpty(filenameHash)) {
            filenameHash = Md5Utils.md5(filename);
        }
        return filenameHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(author_name);
        dest.writeString(audio_name);
        dest.writeString(hash);
        dest.writeString(cover);
        dest.writeString(duration);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(albumAudioId);
        dest.writeString(user_audio_id);
        dest.writeString(filename);
        dest.writeString(nick_name);
        dest.writeString(song_name);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeLong(use_users);
        dest.writeString(user_audio_duration);
        dest.writeString(filenameHash);
        dest.writeInt(is_user_audio);
        dest.writeInt(audio_type);
        dest.writeInt(videos);
        dest.writeString(chords);
        dest.writeString(dbeats);
        dest.writeString(tonality);
        dest.writeInt(playDurationMs);
        // Booleans go out as a single byte, 1 or 0, and are read back with != 0.
        dest.writeByte(isPlaying ? (byte) 1 : (byte) 0);
        dest.writeString(path);
        dest.writeParcelable(accompanyInfo, flags);
        dest.writeString(lyricPath);
        dest.writeInt(lyricAdjustMs);
        dest.writeInt(flag);
        dest.writeParcelable(mUgcMediaEntity, flags);
        dest.writeByte(highPointCriclePlay ? (byte) 1 : (byte) 0);
        dest.writeInt(audioFileType);
        dest.writeByte(is_part ? (byte) 1 : (byte) 0);
        dest.writeByte(is_replace ? (byte) 1 : (byte) 0);
        dest.writeByte(fromReplaceAudio ? (byte) 1 : (byte) 0);
        dest.writeByte(downloadMatrialInRecordPage ? (byte) 1 : (byte) 0);
        dest.writeByte(mCutMusicMode ? (byte) 1 : (byte) 0);
        dest.writeLong(mPartStart);
        dest.writeLong(mPartEnd);
        dest.writeString(album_audio_id);
        dest.writeString(beats);
        dest.writeFloat(start_offset);
        dest.writeString(h5Source);
        dest.writeByte(isBeatPointTab ? (byte) 1 : (byte) 0);
        dest.writeByte(enableDownloadAudioLyric ? (byte) 1 : (byte) 0);
        dest.writeByte(enableDownloadAccompany ? (byte) 1 : (byte) 0);
        dest.writeByte(audition ? (byte) 1 : (byte) 0);
        dest.writeInt(bpm_type);
        dest.writeInt(time);
    }

    public boolean hasLyricMode() {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(lyricPath);
    }

    /**
     * Returns null for null media. The result points at the clipped file, with a range starting at
     * 0.
     */
    public static AudioEntity from(SvUgcMediaEntity media) {
        AudioEntity data = null;

        if (media != null) {
            data = new AudioEntity();
            data.path = media.getClippedPath();
            data.start = 0;
            // end is the clip length: mClipStart 1500 and mClipEnd 6500 give 5000. The same value
            // becomes playDurationMs, so clip values are treated as milliseconds, and the cast to
            // int drops any fraction.
            data.end = (int) (media.mClipEnd - media.mClipStart);
            data.duration = media.mClipDuration;
            data.playDurationMs = data.end;

            // With no session user, song_name and img stay null.
            UserInfoHolder userInfo = UserSession.getUserInfo();
            if (userInfo != null) {
                data.song_name = String.format(Locale.getDefault(), "@%s的原声", userInfo.getNickName());
                data.img = userInfo.getUserLogo();
            }
            // This factory marks its entries with audio_type 3 and keeps the source media in
            // mUgcMediaEntity.
            data.audio_type = 3;
            data.mUgcMediaEntity = media;
        }

        return data;
    }

    @Override
    public String toString() {
        // Prints only part of the state: beat, chord, offset, bpm and source fields are left out.
        return "AudioEntity{" +
                "audio_id=" + audio_id +
                ", author_name='" + author_name + '\'' +
                ", audio_name='" + audio_name + '\'' +
                ", hash='" + hash + '\'' +
                ", cover='" + cover + '\'' +
                ", duration='" + duration + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", albumAudioId='" + albumAudioId + '\'' +
                ", user_audio_id='" + user_audio_id + '\'' +
                ", filename='" + filename + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", song_name='" + song_name + '\'' +
                ", img='" + img + '\'' +
                ", kugou_id=" + kugou_id +
                ", use_users=" + use_users +
                ", user_audio_duration='" + user_audio_duration + '\'' +
                ", filenameHash='" + filenameHash + '\'' +
                ", is_user_audio=" + is_user_audio +
                ", audio_type=" + audio_type +
                ", videos=" + videos +
                ", playDurationMs=" + playDurationMs +
                ", isPlaying=" + isPlaying +
                ", isDownloading=" + isDownloading +
                ", path='" + path + '\'' +
                ", accompanyInfo=" + accompanyInfo +
                ", lyricPath='" + lyricPath + '\'' +
                ", lyricAdjustMs=" + lyricAdjustMs +
                ", flag=" + flag +
                ", mUgcMediaEntity=" + mUgcMediaEntity +
                ", highPointCriclePlay=" + highPointCriclePlay +
                ", audioFileType=" + audioFileType +
                ", is_part=" + is_part +
                ", is_replace=" + is_replace +
                ", fromReplaceAudio=" + fromReplaceAudio +
                '}';
    }

    @Override
    public Object clone() {
        AudioEntity stu = null;
        try{
            // super.clone copies fields shallowly, so the copy shares accompanyInfo,
            // mUgcMediaEntity and mTypeBeats with the original. The class implements Cloneable, so
            // the exception path that would return null is not taken.
            stu = (AudioEntity)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }

    public void copyRecordAudioEntity(RecordAudioEntity info) {
        // Does nothing unless both the record and its inner info are non-null. The source's
        // album_audio_id lands in albumAudioId, which getMixSongId reads only as a fallback.
        if(info != null && info.info != null) {
            albumAudioId = info.info.album_audio_id;
            audio_id = info.info.audio_id;
            audio_name = info.info.audio_name;
            audio_type = info.info.audio_type;
            author_name = info.info.author_name;
            chords = info.info.chords;
            cover = info.info.cover;
            dbeats = info.info.dbeats;
            end = info.info.end;
            hash = info.info.hash;
            start = info.info.start;
        }
    }

    public String getMixSongId() {
        String mixsongid = album_audio_id;
        // Example: album_audio_id null and albumAudioId "88" return "88". If both are empty,
        // albumAudioId's value (empty or null) is returned.
        if(TextUtils.isEmpty(mixsongid)) {
            mixsongid = albumAudioId;
        }

        return mixsongid;
    }

    // -1 means no offset was set; fall back to start (ms) in seconds
    public float getBeatStartOffset() {
        // Example: start_offset -1 and start 2500 return 2.5f. A new instance has start_offset 0,
        // not -1, so it returns 0 until something sets the field.
        if(start_offset == -1) {
            return ((float)start)/1000;
        } else {
            return start_offset;
        }
    }

    public static final Creator<AudioEntity> CREATOR = new Creator<AudioEntity>() {
        @Override
        public AudioEntity createFromParcel(Parcel in) {
            return new AudioEntity(in);
        }

        @Override
        public AudioEntity[] newArray(int size) {
            return new AudioEntity[size];
        }
    };
}
