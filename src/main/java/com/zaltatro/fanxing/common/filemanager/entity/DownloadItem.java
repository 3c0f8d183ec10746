/*
 * Holds the metadata of one download or song task (name, size, progress, hash, path, url, status,
 * track and sing details, error and finish codes, task type) as a mutable bean that can be passed
 * between Android components. writeToParcel and the protected Parcel constructor form a pair that
 * must stay in step: the constructor reads the fields back in exactly the order they were written,
 * and CREATOR is the hook the framework calls to rebuild an instance. singTime and singCount have
 * setters but no getters here, so their values are only carried through the parcel.
 */
package com.zaltatro.fanxing.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {
    private int errType;
    private int finishResult;
    private int taskType;
    private String name;
    private int size;
    private int progress;
    private String hash;
    private String path;
    private String url;
    private int status;
    private int duration;
    private String singer;
    private String displayName;
    private int bitRate;
    private int songId;
    private int multiTrack;
    private long singTime;
    private int singCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getMultiTrack() {
        return multiTrack;
    }

    public void setMultiTrack(int mMultiTrack) {
        this.multiTrack = mMultiTrack;
    }

    /**
     * No getter exists for singTime in this class; a value set here only comes back out through
     * writeToParcel and the Parcel constructor.
     */
    public void setSingTime(long singTime) {
        this.singTime = singTime;
    }

    public void setSingCount(int singCount) {
        this.singCount = singCount;
    }

    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    public int getFinishResult() {
        return finishResult;
    }

    public void setFinishResult(int finishResult) {
        this.finishResult = finishResult;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /**
     * Leaves every int and long at 0 and every String at null; null strings are fine because
     * Parcel.writeString accepts null and readString gives null back.
     */
    public DownloadItem() {

    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which fits since only strings and
        // primitives are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: the Parcel constructor reads values back by
        // position, not by name. Adding, removing or reordering a field on only one side shifts
        // every later value into the wrong field.
        dest.writeString(this.name);
        dest.writeInt(this.size);
        dest.writeInt(this.progress);
        dest.writeString(this.hash);
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeInt(this.status);
        dest.writeInt(this.duration);
        dest.writeString(this.singer);
        dest.writeString(this.displayName);
        dest.writeInt(this.bitRate);
        dest.writeInt(this.songId);
        dest.writeInt(this.multiTrack);
        // singTime is a long, so it is written with writeLong and must be read with readLong; an
        // int read would consume only half of it and misalign every field after it.
        dest.writeLong(this.singTime);
        dest.writeInt(this.singCount);
        dest.writeInt(this.errType);
        dest.writeInt(this.finishResult);
        dest.writeInt(this.taskType);
    }

    /**
     * Mirrors writeToParcel one read per write in the same order. It is protected rather than
     * private, so subclasses can chain to it.
     */
    protected DownloadItem(Parcel in) {
        this.name = in.readString();
        this.size = in.readInt();
        this.progress = in.readInt();
        this.hash = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        this.status = in.readInt();
        this.duration = in.readInt();
        this.singer = in.readString();
        this.displayName = in.readString();
        this.bitRate = in.readInt();
        this.songId = in.readInt();
        this.multiTrack = in.readInt();
        this.singTime = in.readLong();
        this.singCount = in.readInt();
        this.errType = in.readInt();
        this.finishResult = in.readInt();
        this.taskType = in.readInt();
    }

    /**
     * Android looks up a public static final field with this exact name when unparceling, so it
     * must not be renamed.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel source) {
            return new DownloadItem(source);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            // Returns an array of nulls of the requested length, which Parcel fills when it reads
            // typed arrays of this class.
            return new DownloadItem[size];
        }
    };

}
