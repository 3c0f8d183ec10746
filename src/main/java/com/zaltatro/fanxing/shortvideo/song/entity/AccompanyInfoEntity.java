/*
 * Holds the metadata of one accompaniment track: author, name, id, several hash strings,
 * durations, and local audio and lyric paths. It travels between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two lists must change together. The private string fields are reached through
 * getters and setters (audio_id and the other fields whose names begin with hash have setters),
 * while the numeric, flag and path fields are public and assigned directly.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * 伴奏信息实体
 */
public class AccompanyInfoEntity implements Parcelable,AreaInfo {
    /**
     * 作者的名字
     */
    private String author_name;
    /**
     * 声音名字
     */
    private String audio_name;
    /**
     * 音乐ID
     */
    private String audio_id;
    /**
     * 音乐flac格式hash
     */
    private String hash_flac;
    /**
     * 320的hash
     */
    private String hash_320;
    /**
     * 128的hash
     */
    private String hash_128;
    /**
     * 原始获取的hash
     */
    private String hash;
    /**
     * Private like the other hash strings, but only setRealHash and the Parcel constructor ever
     * assign it.
     */
    private String realHash;
    /**
     * 文件的时长
     */
    public int timelength;

    /**
     * Keep the name as it stands; it is parcelled right after timelength, and only the read/write
     * order matters to the parcel layout.
     */
    public int imelength_128;
    public int timelength_320;
    public int realLength;
    /**
     * 是否正在下载
     */
    public boolean isDownloading = false;

    /**
     * 文件路径
     */
    public String path;
    public String lyricPath;
    /**
     * Last value in the parcel layout; a new field should be appended after it in both the Parcel
     * constructor and writeToParcel.
     */
    public int lyricAdjustMs;

    /**
     * Leaves every string null, every int 0 and isDownloading false until the setters or public
     * fields fill them.
     */
    public AccompanyInfoEntity() {
    }

    /**
     * Each read consumes the next value written by writeToParcel; swapping two reads would shift
     * every later field into the wrong slot.
     */
    protected AccompanyInfoEntity(Parcel in) {
        author_name = in.readString();
        audio_name = in.readString();
        audio_id = in.readString();
        hash_flac = in.readString();
        hash_320 = in.readString();
        hash_128 = in.readString();
        hash = in.readString();
        realHash = in.readString();
        timelength = in.readInt();
        imelength_128 = in.readInt();
        timelength_320 = in.readInt();
        realLength = in.readInt();
        // The boolean travels as one byte, and any nonzero byte reads back as true; this pairs
        // with the 1/0 byte written in writeToParcel.
        isDownloading = in.readByte() != 0;
        path = in.readString();
        lyricPath = in.readString();
        lyricAdjustMs = in.readInt();
    }

    /**
     * Static creator that the Parcelable framework uses to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<AccompanyInfoEntity> CREATOR = new Creator<AccompanyInfoEntity>() {
        @Override
        public AccompanyInfoEntity createFromParcel(Parcel in) {
            return new AccompanyInfoEntity(in);
        }

        @Override
        public AccompanyInfoEntity[] newArray(int size) {
            return new AccompanyInfoEntity[size];
        }
    };

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public void setHash_flac(String hash_flac) {
        this.hash_flac = hash_flac;
    }

    public void setHash_320(String hash_320) {
        this.hash_320 = hash_320;
    }

    public void setHash_128(String hash_128) {
        this.hash_128 = hash_128;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public String getHash_flac() {
        return hash_flac;
    }

    public String getHash_320() {
        return hash_320;
    }

    public String getHash_128() {
        return hash_128;
    }

    public String getHash() {
        return hash;
    }

    public String getRealHash() {
        return realHash;
    }

    public void setRealHash(String realHash) {
        this.realHash = realHash;
    }

    @Override
    public int describeContents() {
        // 0 signals that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the parcel layout that the Parcel constructor depends on; null
        // strings are written as null and come back as null.
        dest.writeString(author_name);
        dest.writeString(audio_name);
        dest.writeString(audio_id);
        dest.writeString(hash_flac);
        dest.writeString(hash_320);
        dest.writeString(hash_128);
        dest.writeString(hash);
        dest.writeString(realHash);
        dest.writeInt(timelength);
        dest.writeInt(imelength_128);
        dest.writeInt(timelength_320);
        dest.writeInt(realLength);
        dest.writeByte((byte) (isDownloading ? 1 : 0));
        dest.writeString(path);
        dest.writeString(lyricPath);
        dest.writeInt(lyricAdjustMs);
    }

    @Override
    public String toString() {
        // Debug text listing every field, including the nulls and zeros of an unfilled instance.
        return "AccompanyInfoEntity{" +
                "author_name='" + author_name + '\'' +
                ", audio_name='" + audio_name + '\'' +
                ", audio_id='" + audio_id + '\'' +
                ", hash_flac='" + hash_flac + '\'' +
                ", hash_320='" + hash_320 + '\'' +
                ", hash_128='" + hash_128 + '\'' +
                ", hash='" + hash + '\'' +
                ", realHash='" + realHash + '\'' +
                ", timelength=" + timelength +
                ", imelength_128=" + imelength_128 +
                ", timelength_320=" + timelength_320 +
                ", realLength=" + realLength +
                ", isDownloading=" + isDownloading +
                ", path='" + path + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", lyricAdjustMs=" + lyricAdjustMs +
                '}';
    }
}
