/*
 * Describes one recorded file segment, adding to FileSegment's path, accompany flag and start/end
 * times the flags for damage, removal, reversal and open accompaniment, plus an AR id and whether
 * the background music has a human voice. It is Parcelable, so writeToParcel and the Parcel
 * constructor must handle the extra fields in the same order, after the superclass fields. reverse
 * derives a follow-on segment of equal length.
 */
package com.zaltatro.shortvideo.media.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;

@CalledByNative
public class RecordFileSegment extends FileSegment implements Cloneable {
    //拍摄的文件是否损坏
    private boolean isDamaged = false;
    // 文件是否已经删除
    private boolean isRemoved;
    private boolean isReversed;
    private boolean isOpenAccompany;
    public boolean mBeautyEffect;
    public String mARId;
    public boolean hasUserVoice = false; // 背景音乐有人声

    /**
     * Reads fields in exactly the order writeToParcel writes them (removed, reversed, damaged,
     * open accompany, AR id, user voice); adding or moving a field in one place needs the same
     * change in the other.
     */
    protected RecordFileSegment(Parcel in) {
        super(in);
        isRemoved = in.readByte() != 0;
        isReversed = in.readByte() != 0;
        isDamaged = in.readByte() != 0;
        isOpenAccompany = in.readByte() != 0;
        mARId = in.readString();
        hasUserVoice = in.readByte() != 0;
    }

    public RecordFileSegment(String path) {
        super(path);
    }

    public RecordFileSegment(String path, boolean accompany, long startms, long endms) {
        super(path, accompany, startms, endms);
    }

    public boolean isDamaged() {
        return isDamaged;
    }

    public void setDamaged(boolean damaged) {
        isDamaged = damaged;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    public boolean isReversed() {
        return isReversed;
    }

    /**
     * Length in milliseconds as an int, e.g. startms 1000 and endms 4500 give 3500.
     */
    public final int getDuration() {
        return (int) (endms - startms);
    }


    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean remove) {
        isRemoved = remove;
    }

    public boolean isOpenAccompany() {
        return isOpenAccompany;
    }

    public void setOpenAccompany(boolean openAccompany) {
        isOpenAccompany = openAccompany;
    }

    /**
     * The new segment starts where this one ends and lasts just as long, e.g. 1000–4000 becomes
     * 4000–7000. Only the removed flag is copied and the reversed flag is flipped; damaged, open
     * accompany, AR id and user voice keep their defaults.
     */
    public final RecordFileSegment reverse() {
        RecordFileSegment seg = new RecordFileSegment(path, accompany, endms, endms + (endms - startms));
        seg.setRemoved(isRemoved());
        seg.setReversed(!isReversed());
        return seg;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean is stored as one byte, 1 or 0, and read back as true when non-zero.
        dest.writeByte(isRemoved ? (byte) 1 : (byte) 0);
        dest.writeByte(isReversed ? (byte) 1 : (byte) 0);
        dest.writeByte(isDamaged ? (byte) 1 : (byte) 0);
        dest.writeByte(isOpenAccompany ? (byte) 1 : (byte) 0);
        dest.writeString(mARId);
        dest.writeByte(hasUserVoice ? (byte) 1 : (byte) 0);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild segments and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RecordFileSegment> CREATOR = new Parcelable.Creator<RecordFileSegment>() {
        @Override
        public RecordFileSegment createFromParcel(Parcel in) {
            return new RecordFileSegment(in);
        }

        @Override
        public RecordFileSegment[] newArray(int size) {
            return new RecordFileSegment[size];
        }
    };
}
