package com.zaltatro.shortvideo.media.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A recorded piece: its file, whether it was recorded over the accompaniment, and the span of the
 * accompaniment (or timeline) it covers, in ms.
 */
public class FileSegment implements Parcelable {
    public String path;
    public boolean accompany;
    public long startms;
    public long endms;

    public FileSegment(String path) {
        this.path = path;
    }

    public FileSegment(String path, boolean accompany, long startms, long endms) {
        this.path = path;
        this.accompany = accompany;
        this.startms = startms;
        this.endms = endms;
    }

    protected FileSegment(Parcel in) {
        path = in.readString();
        accompany = in.readByte() != 0;
        startms = in.readLong();
        endms = in.readLong();
    }

    /** True when the file is missing or empty. */
    public boolean isFileSizeInvalid() {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        return !file.isFile() || file.length() <= 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte(accompany ? (byte) 1 : (byte) 0);
        dest.writeLong(startms);
        dest.writeLong(endms);
    }

    public static final Creator<FileSegment> CREATOR = new Creator<FileSegment>() {
        @Override
        public FileSegment createFromParcel(Parcel in) {
            return new FileSegment(in);
        }

        @Override
        public FileSegment[] newArray(int size) {
            return new FileSegment[size];
        }
    };

    @Override
    public String toString() {
        return "FileSegment{" + path + ", accompany=" + accompany + ", " + startms + "-" + endms + "ms}";
    }
}
