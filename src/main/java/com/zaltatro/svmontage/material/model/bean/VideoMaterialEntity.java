/*
 * Carries one video material item (link, cover, title, trim range, edited clip list, session,
 * audio and MV data) and can be passed in a Parcel. writeToParcel and updateFrom must keep the
 * same field order, and the Parcel constructor, copy and VideoMaterialItem all depend on that
 * pairing. trans() turns the item into a RecordSession and transMvBody() into an upload body.
 */
package com.zaltatro.svmontage.material.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.data.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.svmontage.upload.SvMVCCBody;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 素材分类的实体
 */
public class VideoMaterialEntity implements Parcelable,AreaInfo{
    public String mSessionTitle;
    public String videoId = "";
    public long duration;
    public String firstFrameImg;
    public String link;
    public String cover;
    public String title;
    /**
     * Package-private. trans() hands this same list object to the BeatEntity, while
     * addVideoEditPlayParam and the static trans() replace it with a one-element list.
     */
    List<VideoEditPlayParam> mMaterialList; //经过剪切的素材列表，见VideoEditPlayParam
    public long sourceDuration; //原来的视频时间
    public long startTime;      //剪切的开始时间
    public long endTime;        //剪切的结束时间
    /**
     * Set to a random UUID by the static trans() and by addVideoEditPlayParam. getId falls back to
     * it when videoId is empty.
     */
    public String localId = ""; //自定义id
    public boolean isLocal = false;
    public boolean mIsFromChuanChuanRecord;
    /*
     * 传传拍进度
     * */
    public int mProgress = 0;
    public String mLvSessionId;
    public String mSid;
    public AudioEntity mAudioEntity;
    public String trace = "";

    public boolean mIsMv;
    public String mvUrl;
    public String mvCoverUrl;

    /**
     * Builds the upload body for an MV item with a fixed 720x1280 size. mAudioEntity must be
     * non-null here, since its id and hash are read without a check.
     */
    public SvMVCCBody transMvBody() {
        SvMVCCBody body = new SvMVCCBody();
        body.code_type = "1";
        // Integer division truncates, so a duration of 15500 gives 15.
        body.duration = (int) (duration / 1000);
        body.filename = mvUrl;
        body.gif = mvCoverUrl;
        body.width = 720;
        body.height = 1280;
        body.mixsongid = mAudioEntity.albumAudioId;
        body.hash = mAudioEntity.hash;
        return body;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order of writes must match updateFrom read for read. A field added in one place but not
     * at the same position in the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSessionTitle);
        dest.writeString(this.videoId);
        dest.writeLong(this.duration);
        dest.writeString(this.firstFrameImg);
        dest.writeString(this.link);
        dest.writeString(this.cover);
        dest.writeString(this.title);
        // A null list is written as a marker and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.mMaterialList);
        dest.writeLong(this.sourceDuration);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.localId);
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeString(this.mLvSessionId);
        dest.writeInt(this.mProgress);
        dest.writeString(this.mSid);
        dest.writeParcelable(this.mAudioEntity, flags);
        dest.writeString(this.trace);
        dest.writeByte(this.mIsFromChuanChuanRecord ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsMv ? (byte) 1 : (byte) 0);
        dest.writeString(this.mvUrl);
        dest.writeString(this.mvCoverUrl);
    }


    public VideoMaterialEntity() {
    }

    /**
     * Delegates to updateFrom so that VideoMaterialItem can fill an already built object from the
     * same parcel layout.
     */
    protected VideoMaterialEntity(Parcel in) {
        updateFrom(in);
    }


    /**
     * Resolves the picked item's content URI to a file path for link and keeps the URI string for
     * firstFrameImg. It sets isLocal so that checkValida can pass.
     */
    public VideoMaterialEntity(MaterialItem materialItem){
        link = MediaPathResolver.getPath(AppGlobal.getApplication(), materialItem.getContentUri());
        firstFrameImg = materialItem.getContentUri().toString();
        startTime = materialItem.startTime;
        endTime = materialItem.endTime;
        sourceDuration = materialItem.duration;
        isLocal = true;
    }

    protected void updateFrom(Parcel in) {
        this.mSessionTitle = in.readString();
        this.videoId = in.readString();
        this.duration = in.readLong();
        this.firstFrameImg = in.readString();
        this.link = in.readString();
        this.cover = in.readString();
        this.title = in.readString();
        this.mMaterialList = in.createTypedArrayList(VideoEditPlayParam.CREATOR);
        this.sourceDuration = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.localId = in.readString();
        this.isLocal = in.readByte() != 0;
        this.mLvSessionId = in.readString();
        this.mProgress = in.readInt();
        this.mSid = in.readString();
        this.mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        this.trace = in.readString();
        this.mIsFromChuanChuanRecord = in.readByte() != 0;
        this.mIsMv =  in.readByte() != 0;
        this.mvUrl = in.readString();
        this.mvCoverUrl = in.readString();
    }

    public static final Creator<VideoMaterialEntity> CREATOR = new Creator<VideoMaterialEntity>() {
        @Override
        public VideoMaterialEntity createFromParcel(Parcel source) {
            return new VideoMaterialEntity(source);
        }

        @Override
        public VideoMaterialEntity[] newArray(int size) {
            return new VideoMaterialEntity[size];
        }
    };

    /**
     * Builds a RecordSession for editing. The beat entity gets beatType -1, a media count range of
     * 1 to 20, and this item's clip list object rather than a copy.
     */
    public RecordSession trans() {
        RecordSession session = new RecordSession(ServiceConfig.recordSessionSource);
        session.setOrigin(2);
        session.setVideoDuration(duration);
        session.setIsCC(true);
        BeatEntity beatEntity = new BeatEntity();
        beatEntity.beatType = -1;
        beatEntity.conf = new BeatEntity.ConfBean();
        beatEntity.conf.min_media = 1;
        beatEntity.conf.max_media = 20;
        beatEntity.mEditPlayParamList = mMaterialList;
        if (mAudioEntity != null) {
            beatEntity.audio = mAudioEntity;
            // The voice track volume is lowered only when an audio entity is attached; otherwise
            // the session keeps its default.
            session.setVoiceTrackVolume(-5);
        }
        beatEntity.default_sid = mSid;
        session.setBeatEntity(beatEntity);
        VideoCanvasEntity videoCanvas = new VideoCanvasEntity(2, 2, R.drawable.dk_edit_icon_zidingyi_50x66, "", 1.0f, "12");
        session.setCanvasEntity(videoCanvas);
        session.setVideoTitle(mSessionTitle);
        return session;
    }

    /**
     * Wraps one edited clip as a new item, with duration set to the clip span: startTime 2000 and
     * endTime 7000 give 5000. videoId keeps its empty default, so getId returns the random
     * localId.
     */
    public static VideoMaterialEntity trans(VideoEditPlayParam videoEditPlayParam) {
        VideoMaterialEntity entity = new VideoMaterialEntity();
        entity.mMaterialList = new ArrayList<>();
        entity.mMaterialList.add(videoEditPlayParam);
        entity.link = videoEditPlayParam.mergePath;
        entity.duration = videoEditPlayParam.endTime - videoEditPlayParam.startTime;
        entity.localId = UUID.randomUUID().toString();
        return entity;
    }

    /**
     * Replaces any existing clip list with a one-element list rather than appending to it, and
     * gives the item a fresh localId.
     */
    public void addVideoEditPlayParam(VideoEditPlayParam videoEditPlayParam) {
        this.localId = UUID.randomUUID().toString();
        mMaterialList = new ArrayList<>();
        mMaterialList.add(videoEditPlayParam);
    }

    /**
     * Makes a deep copy by a parcel round trip, and null gives null. The result is always a plain
     * VideoMaterialEntity, so fields that only subclasses add are dropped.
     */
    public static VideoMaterialEntity copy(VideoMaterialEntity entity) {
        if (entity != null) {
            Parcel parcel = Parcel.obtain();
            parcel.setDataPosition(0);
            entity.writeToParcel(parcel, 1);
            // Writing leaves the position at the end of the data, so it must be rewound before the
            // constructor reads it back.
            parcel.setDataPosition(0);
            VideoMaterialEntity item = new VideoMaterialEntity(parcel);
            parcel.recycle();
            return item;
        }
        return null;
    }

    @Override
    public String toString() {
        return "VideoMaterialEntity{" +
                "mSessionTitle='" + mSessionTitle + '\'' +
                ", videoId='" + videoId + '\'' +
                ", duration=" + duration +
                ", firstFrameImg='" + firstFrameImg + '\'' +
                ", link='" + link + '\'' +
                ", cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", mMaterialList=" + mMaterialList +
                ", sourceDuration=" + sourceDuration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", isLocal=" + isLocal +
                ", mIsFromChuanChuanRecord=" + mIsFromChuanChuanRecord +
                '}';
    }

    /**
     * For example, videoId "" with localId "ab" gives "ab". A null videoId also counts as empty.
     */
    public String getId() {
        return TextUtils.isEmpty(videoId) ? localId : videoId;
    }




    /**
     * True only for a local item whose link file exists and which has at least one clip. An item
     * with isLocal false always fails.
     */
    public boolean checkValida() {
        return isLocal && FileIoUtils.exists(link) && mMaterialList != null && !mMaterialList.isEmpty();
    }

    /**
     * TextUtils.equals accepts a null trace, which yields false.
     */
    public boolean isPgc() {
        return TextUtils.equals(trace, "pgc");
    }
}
