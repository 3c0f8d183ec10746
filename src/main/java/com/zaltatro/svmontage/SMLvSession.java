/*
 * Holds one beat-montage editing session: the chosen audio, an ordered list of audio segments each
 * backed by a video material, optional MV data, and draft bookkeeping. Lookup methods map a time
 * position to a segment. Upload helpers copy server video ids into local segments, average
 * per-segment upload progress and turn the segments into an upload body. The Parcelable
 * constructor reads fields in exactly the order writeToParcel writes them, and copy relies on that
 * to clone a session.
 */
package com.zaltatro.svmontage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.upload.SMLvVideoBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SMLvSession implements Parcelable, DraftSession, AreaInfo {
    private String mSessionId;
    /**
     * Set to the creation time; isExpired treats it as the start of a seven-day window, not as the
     * moment of expiry.
     */
    private long mExpire;//过期时间
    public String lvid;
    public AudioEntity mAudioEntity;
    public List<AudioSegementEntity> mVideoList;
    public int mProgress;
    public String mH5Source = "4";

    /**
     * This is the base drafts path; getRootFolder appends the user id and session id to it.
     */
    private String mRootFolder = ServiceConfig.draftsDir;
    public boolean isDraft = false;
    public VideoMaterialEntity mvData;//mv信息

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604800000 milliseconds, which still fits in an int.
     */
    public static final int EXPIRED_TIME_7_DAYS = 7 * 24 * 60 * 60 * 1000;

    private String firstCover;

    public SMLvSession() {
        mSessionId = UUID.randomUUID().toString();
        mExpire = System.currentTimeMillis();
    }

    /**
     * The field order must match writeToParcel one-to-one; adding a field to one without the other
     * shifts every later read.
     */
    protected SMLvSession(Parcel in) {
        mExpire = in.readLong();
        mSessionId = in.readString();
        lvid = in.readString();
        mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        mVideoList = in.createTypedArrayList(AudioSegementEntity.CREATOR);
        mProgress = in.readInt();
        mH5Source = in.readString();
        mRootFolder = in.readString();
        isDraft = in.readByte() != 0;
        mvData = in.readParcelable(VideoMaterialEntity.class.getClassLoader());
        firstCover = in.readString();
    }


    public AudioSegementEntity getVideo(int second) {
        if (mVideoList != null && !mVideoList.isEmpty()) {
            if (second < 0) {
                second = 0;
            }

            for (AudioSegementEntity videoItem : mVideoList) {
                // The lookup point is shifted 200 ahead. With segments 0–1000 and 1000–2500,
                // second 850 probes 1050 and returns the second segment. Start is inclusive and
                // end exclusive, and no match returns null.
                boolean isCut = videoItem.getStart() <= second + 200 && videoItem.getEnd() > second + 200;
                if (isCut) {
                    return videoItem;
                }
            }
        }

        return null;
    }

    public AudioSegementEntity getVideoByIndex(int index) {
        if (mVideoList != null && !mVideoList.isEmpty() && index >= 0 && index < mVideoList.size()) {
            return mVideoList.get(index);
        }

        return null;
    }

    public List<AudioSegementEntity> getVideoList() {
        return mVideoList;
    }

    /**
     * Unlike getVideo, this uses no 200 offset. When no segment covers the point it returns the
     * segment count, for example 2 for a point past the end of two segments. A null or empty list
     * returns 0.
     */
    public int getIndex(int second) {
        int index = 0;
        if (mVideoList != null && !mVideoList.isEmpty()) {
            if (second < 0) {
                second = 0;
            }

            for (AudioSegementEntity videoItem : mVideoList) {
                boolean isCut = videoItem.getStart() <= second && videoItem.getEnd() > second;
                if (isCut) {
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public int getSegmentSize() {
        return mVideoList != null ? mVideoList.size() : 0;
    }

    public int getSegmentDuration() {
        // Takes the last segment's end as the total, which assumes the segments are stored in time
        // order.
        return mVideoList != null && !mVideoList.isEmpty() ? mVideoList.get(mVideoList.size() - 1).getEnd() : 0;

    }

    public int getPGCUsedCount() {
        int count = 0;
        if (mVideoList != null && !mVideoList.isEmpty()) {
            for (AudioSegementEntity selectedData : mVideoList) {
                if (selectedData.isPGCUsed()) {
                    count++;
                }
            }
        }

        return count;
    }

    public static int getPGCUsedCount(SMLvSession session) {
        return session != null ? session.getPGCUsedCount() : 0;
    }

    public static final Creator<SMLvSession> CREATOR = new Creator<SMLvSession>() {
        @Override
        public SMLvSession createFromParcel(Parcel source) {
            return new SMLvSession(source);
        }

        @Override
        public SMLvSession[] newArray(int size) {
            return new SMLvSession[size];
        }
    };

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public AudioEntity getAudioEntity() {
        return mAudioEntity;
    }

    @Override
    public String getAudioName() {
        // Prefers song_name and falls back to audio_name when it is empty; returns null when there
        // is no audio.
        return null != mAudioEntity ?  TextUtils.isEmpty(mAudioEntity.song_name) ? mAudioEntity.audio_name : mAudioEntity.song_name : null;
    }

    public String getVideoTitle() {
        return null;
    }

    public VideoTopicExtraInfoEntity getTopicInfo() {
        return null;
    }

    @Override
    public long getVideoDuration() {
        return mAudioEntity != null ? mAudioEntity.playDurationMs : 0;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public boolean isMv() {
        return mvData != null;
    }

    public boolean isPrepared() {
        //非 MV：本地片段都需已有 videoId
        if (mvData == null) {
            // Non-MV sessions need mVideoList to be non-null here. MV sessions instead need both a
            // cover URL and a video URL.
            for (AudioSegementEntity seg : mVideoList) {
                if (seg.mMaterial.isLocal && TextUtils.isEmpty(seg.mMaterial.videoId)) {
                    return false;
                }
            }
        } else {
            return TextUtils.isEmpty(mvData.mvCoverUrl) || TextUtils.isEmpty(mvData.mvUrl) ? false : true;
        }

        return true;
    }

    public final boolean isExpired() {
        return System.currentTimeMillis() - mExpire >= EXPIRED_TIME_7_DAYS;
    }

    @Override
    public long getExpire() {
        return mExpire;
    }

    @Override
    public void setExpire(long expire) {
        mExpire = expire;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mExpire);
        dest.writeString(mSessionId);
        dest.writeString(lvid);
        dest.writeParcelable(mAudioEntity, flags);
        dest.writeTypedList(mVideoList);
        dest.writeInt(mProgress);
        dest.writeString(mH5Source);
        dest.writeString(mRootFolder);
        dest.writeByte((byte) (isDraft ? 1 : 0));
        dest.writeParcelable(mvData, flags);
        dest.writeString(firstCover);
    }

    @Override
    public String getRootFolder() {
        // Builds root/userId/sessionId/ and creates any missing directories on every call; the
        // mkdirs result is not checked.
        String rootFolder = mRootFolder + UserSession.getUserId() + "/" + mSessionId + "/";
        File folder = new File(rootFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return rootFolder;
    }

    public String getFirstCover() {
        if (firstCover == null) {
            // The check is repeated under the class lock so the random cover path is chosen only
            // once. The path is then parceled, so copies keep the same path.
            synchronized (SMLvSession.class) {
                if (firstCover == null) {
                    firstCover = getRootFolder() + UUID.randomUUID().toString() + ".jpg";
                }
            }
        }

        return firstCover;
    }

    public SMLvVideoBody trans() {
        SMLvVideoBody body = new SMLvVideoBody();
        body.lvid = lvid;
        // Without audio, hash and mixsongid are sent as empty strings.
        body.hash = mAudioEntity != null ? mAudioEntity.hash : "";
        body.mixsongid = mAudioEntity != null ? mAudioEntity.getMixSongId() : "";
        body.items = new ArrayList<>();
        int seq = 0;
        SMLvVideoBody.SMLvItem item;
        for (AudioSegementEntity seg : mVideoList) {
            item = new SMLvVideoBody.SMLvItem();
            // Pre-increment numbers the items from 1 in list order.
            item.seq = ++seq;
            item.seq_duration = seg.getSegmentDuration();
            item.video_id = seg.mMaterial.videoId;
            body.items.add(item);
        }

        return body;
    }

    public void updateVideoId(VideoMaterialEntity entity) {
        if (entity != null) {
            for (AudioSegementEntity seg : mVideoList) {
                // Every segment whose material localId matches gets the server videoId; a null
                // entity is ignored.
                if (TextUtils.equals(seg.mMaterial.localId, entity.localId)) {
                    seg.mMaterial.videoId = entity.videoId;
                }
            }
        }
    }

    public void updateVideoIds(List<VideoMaterialEntity> list) {
        for (VideoMaterialEntity entity : list) {
            updateVideoId(entity);
        }
    }

    public synchronized int getLocalItemCount() {
        int count = 0;
        for (AudioSegementEntity seg : mVideoList) {
            if (seg.mMaterial.isLocal) {
                count++;
            }
        }

        return count;
    }

    public int updateProgress(String segLocalId, int progress) {
        int localItemCount = 0;
        int localProgress = 0;
        for (AudioSegementEntity seg : mVideoList) {
            if (seg.mMaterial.isLocal) {
                if (TextUtils.equals(seg.mMaterial.localId, segLocalId)) {
                    seg.mMaterial.mProgress = progress;
                }
                localItemCount++;
                localProgress += seg.mMaterial.mProgress;
            }
        }

        // Overall progress is the integer mean of the local segments' progress, capped at 99.
        // Local values 100, 50 and 0 give 150 / 3 = 50, and all at 100 gives 100, which is clamped
        // to 99. With no local segments it stays 0.
        if (localItemCount > 0) {
            mProgress = localProgress / localItemCount;
        } else {
            mProgress = localProgress;
        }

        if (mProgress > 99) {
            mProgress = 99;
        }

        return mProgress;
    }

    /**
     * Clones through a Parcel: write, rewind to 0, read back with the parcel constructor, then
     * recycle the parcel.
     */
    public SMLvSession copy() {
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        writeToParcel(parcel, 1);
        parcel.setDataPosition(0);
        SMLvSession dest = new SMLvSession(parcel);
        parcel.recycle();
        return dest;
    }

    public String getP2Flag(){
        int countLocal = 0;
        int countOnline = 0;
        // Returns "3" as soon as both local and online materials are seen, "2" when only local
        // ones exist, and "1" otherwise, including for an empty list. Segments without a material
        // are skipped.
        for (AudioSegementEntity seg : mVideoList) {
            if (seg.mMaterial == null) {
                continue;
            }
            if (seg.mMaterial.isLocal) {
                countLocal++;
            } else {
                countOnline++;
            }
            if (countLocal > 0 && countOnline > 0) {
                return "3";
            }
        }

        if (countLocal > 0 && countOnline == 0){
            return "2";
        }

        return "1";
    }
}
