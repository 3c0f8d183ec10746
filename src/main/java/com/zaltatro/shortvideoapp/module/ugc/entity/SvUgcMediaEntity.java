/*
 * Holds one media item's metadata (path, name, duration, size, date, author, clip range and cover)
 * so it can be passed between Android components as a Parcel. The Parcel constructor and
 * writeToParcel read and write the same fields in the same fixed order. Two values are built
 * lazily on first request and then cached in fields: the cover Uri, taken from mPath, and the
 * clipped output path, placed in the UGC directory. Once built, both are also written into the
 * Parcel.
 */
package com.zaltatro.shortvideoapp.module.ugc.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.File;
import java.util.UUID;

/**
 * @desc 用于UGC上传用的媒体信息收集
 */

public class SvUgcMediaEntity implements Parcelable, AreaInfo {

    /**
     * Parcelable requires this public static CREATOR; it rebuilds an entity through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SvUgcMediaEntity> CREATOR = new Parcelable.Creator<SvUgcMediaEntity>() {
        public SvUgcMediaEntity createFromParcel(Parcel source) {
            return new SvUgcMediaEntity(source);
        }

        public SvUgcMediaEntity[] newArray(int size) {
            return new SvUgcMediaEntity[size];
        }
    };

    public int type;
    public String mName;
    public String mPath;
    public int mDuration;
    public String mCoverPath = "";
    /**
     * transient affects only Java serialization; writeToParcel still writes this Uri, so a cached
     * value survives parceling.
     */
    private transient Uri mCoverUri;
    public int mId;
    public long mSize;
    public long mDate;
    public String mAuthor;
    public long mClipStart;
    public long mClipEnd;
    public String mClipDuration;
    /**
     * Stays empty until getClippedPath builds it; a non-empty value read from a Parcel is kept as
     * is.
     */
    private String mClippedPath;

    public SvUgcMediaEntity() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, so a new field has to be
     * added at the same position in both methods.
     */
    protected SvUgcMediaEntity(Parcel in) {
        this.mPath = in.readString();
        this.mName = in.readString();
        this.mDuration = in.readInt();
        this.mCoverPath = in.readString();
        this.mCoverUri = in.readParcelable(Uri.class.getClassLoader());
        this.mId = in.readInt();
        this.mSize = in.readLong();
        this.mDate = in.readLong();
        this.type = in.readInt();
        this.mAuthor = in.readString();
        this.mClipStart = in.readLong();
        this.mClipEnd = in.readLong();
        this.mClipDuration = in.readString();
        this.mClippedPath = in.readString();
    }

    /**
     * Built only once, and only when mPath is non-empty; otherwise returns null. The path is
     * passed as already encoded, so it is not escaped.
     */
    public Uri getCoverUri() {
        if (mCoverUri == null && !TextUtils.isEmpty(mPath)) {
            mCoverUri = new Uri.Builder().scheme("file").encodedPath(mPath).build();
        }
        return mCoverUri;
    }

    public boolean isAudio() {
        // Only type value 2 counts as audio here.
        return type == 2;
    }

    /**
     * MD5 of the source path plus a random UUID makes each entity's output name unique, even for
     * the same source. ugcDir is created if absent, and the name gets an .m4a suffix. The parts
     * are joined by plain string concatenation, so ugcDir must end with a separator.
     */
    public String getClippedPath() {
        if (TextUtils.isEmpty(mClippedPath)) {
            String md5 = Md5Utils.getMd5(mPath);
            mClippedPath =
                    md5 + UUID.randomUUID().toString();
            File file = new File(ServiceConfig.ugcDir);
            if (!file.exists())
                file.mkdirs();
            mClippedPath = ServiceConfig.ugcDir + mClippedPath + ".m4a";
        }
        return mClippedPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor.
        dest.writeString(this.mPath);
        dest.writeString(this.mName);
        dest.writeInt(this.mDuration);
        dest.writeString(this.mCoverPath);
        dest.writeParcelable(this.mCoverUri, flags);
        dest.writeInt(this.mId);
        dest.writeLong(this.mSize);
        dest.writeLong(this.mDate);
        dest.writeInt(this.type);
        dest.writeString(this.mAuthor);
        dest.writeLong(this.mClipStart);
        dest.writeLong(this.mClipEnd);
        dest.writeString(this.mClipDuration);
        dest.writeString(this.mClippedPath);
    }
}
