/*
 * Describes one long video built from short segments, with its audio, author and playback
 * statistics, and makes it Parcelable. It is created three ways: from a Parcel, from an uploading
 * OpusInfo carrying only id and status, or from an SMLvSession being edited locally. Player code
 * reads the first audio address, the segment list and access state through the getters, and tracks
 * playback through the start time, duration and per-segment played flags.
 */
package com.zaltatro.svmontage.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 长视频专用的实体
 */
public class BunchVideo implements Parcelable, AreaInfo {
    /**
     * Named values for status: uploading, passed and checking.
     */
    public static final int STATE_UPLOADING = -1;
    public static final int STATE_PASS = 1;
    public static final int STATE_CHECKING = 2;

    public String longVideoId;
    public String source;
    public int views;
    public int likes;
    public int shares;
    public long playDuration;//本次播放时长
    public long playStartTime;
    public int playedSegmentCount;
    /**
     * Stays -1 unless set; the SMLvSession constructor sets it to 2.
     */
    public int statisticFrom = -1;
    public int kuougId;
    public int status;
    public String longVideoIdPreview;

    /**
     * Defaults to -1 until a value is assigned or read from a Parcel.
     */
    public int longVideoPreviewState = -1;
    public String mSessionId;

    public BunchAudioInfo audio;
    public List<OpusInfo> shortVideoList;
    public BunchAuthorInfo longVideoAuthor;

    public BunchVideo() {

    }

    /**
     * Fields are read in the order writeToParcel writes them, which differs from their declaration
     * order; adding a field means adding it at the same place in both.
     */
    protected BunchVideo(Parcel in) {
        longVideoId = in.readString();
        source = in.readString();
        views = in.readInt();
        likes = in.readInt();
        shares = in.readInt();
        audio = in.readParcelable(BunchAudioInfo.class.getClassLoader());
        shortVideoList = in.createTypedArrayList(OpusInfo.CREATOR);
        longVideoAuthor = in.readParcelable(BunchAuthorInfo.class.getClassLoader());
        playStartTime = in.readLong();
        playDuration = in.readLong();
        playedSegmentCount = in.readInt();
        statisticFrom = in.readInt();
        kuougId = in.readInt();
        status = in.readInt();
        mSessionId = in.readString();
        longVideoIdPreview = in.readString();
        longVideoPreviewState = in.readInt();
    }

    /**
     * Only the id, as text, and status are filled; audio, author and segment list stay null, so
     * getAudioPath, getVideoList and getPlayCover return null. A null opus throws.
     */
    public BunchVideo(OpusInfo uploadingOpus) {
        this.longVideoId = uploadingOpus.lvid + "";
        status = uploadingOpus.status;
    }

    /**
     * Builds a long video from a local editing session; the author comes from the current user
     * session.
     */
    public BunchVideo(SMLvSession sessionData) {
        audio = new BunchAudioInfo(sessionData.mAudioEntity);
        longVideoAuthor = new BunchAuthorInfo();
        mSessionId = sessionData.getSessionId();
        UserInfoHolder userInfoHolder = UserSession.getUserInfo();
        // Without user info the author keeps kugouId 0 and an empty nick name.
        if (userInfoHolder != null) {
            longVideoAuthor.kugouId = UserSession.getKugouId();
            longVideoAuthor.nickName = userInfoHolder.getNickName();
        }
        shortVideoList = new ArrayList<>();
        // A single mvData wins over the segment list; if both are null the list stays empty.
        if (sessionData.mvData != null) {
            OpusInfo opus = new OpusInfo(sessionData.mvData);
            shortVideoList.add(opus);
        } else if (sessionData.mVideoList != null) {
            for (int i = 0; i < sessionData.mVideoList.size(); i++) {
                AudioSegementEntity segmentEntity = sessionData.mVideoList.get(i);
                OpusInfo opus = new OpusInfo(segmentEntity);
                if (!segmentEntity.mMaterial.isLocal) {
                    opus.segmentInfoValid = false;
                }
                shortVideoList.add(opus);
            }
        }
        statisticFrom = 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(longVideoId);
        dest.writeString(source);
        dest.writeInt(views);
        dest.writeInt(likes);
        dest.writeInt(shares);
        dest.writeParcelable(audio, flags);
        dest.writeTypedList(shortVideoList);
        dest.writeParcelable(longVideoAuthor, flags);
        dest.writeLong(playStartTime);
        dest.writeLong(playDuration);
        dest.writeInt(playedSegmentCount);
        dest.writeInt(statisticFrom);
        dest.writeInt(kuougId);
        dest.writeInt(status);
        dest.writeString(mSessionId);
        dest.writeString(longVideoIdPreview);
        dest.writeInt(longVideoPreviewState);
    }

    public static final Creator<BunchVideo> CREATOR = new Creator<BunchVideo>() {
        @Override
        public BunchVideo createFromParcel(Parcel in) {
            return new BunchVideo(in);
        }

        @Override
        public BunchVideo[] newArray(int size) {
            return new BunchVideo[size];
        }
    };

    /**
     * Returns the first play address of the audio, or null when audio, its play info or the
     * address list is missing or empty.
     */
    public String getAudioPath() {
        if (audio != null && audio.playInfo != null && audio.playInfo.url != null && audio.playInfo.url.size() > 0) {
            return audio.playInfo.url.get(0);
        } else {
            return null;
        }
    }

    /**
     * An empty list is reported as null, so callers need to check for null only.
     */
    public List<OpusInfo> getVideoList() {
        if (shortVideoList != null && shortVideoList.size() > 0) {
            return shortVideoList;
        } else {
            return null;
        }
    }

    /**
     * Function: 是否允许访问
     */
    public boolean allowPlay() {
        return audio != null && audio.hasAccess == 1;
    }

    /**
     * Function: 禁止播放的错误信息
     */
    public String getPlayErrMsg() {
        // May still return null when audio exists but has no error message.
        return audio != null ? audio.showAccessErrMsg : "";
    }

    /**
     * The cover is that of the first segment.
     */
    public String getPlayCover() {
        return shortVideoList != null && shortVideoList.size() > 0 ? shortVideoList.get(0).getPlayCover() : null;
    }

    /**
     * Function: 获取本次播放起始时间戳
     */
    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    /**
     * Function: 获取播放时长
     */
    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    /**
     * Function: 获取已播放的段落数
     */
    public int getSegmentPlayedCount() {
        // Counts segments whose bunchSegmentHasPlayed flag is set, e.g. three segments with the
        // first two played give 2; this is separate from the playedSegmentCount field.
        int playedCount = 0;
        if (shortVideoList != null) {
            for (OpusInfo shortVideo : shortVideoList) {
                if (shortVideo.bunchSegmentHasPlayed) {
                    playedCount++;
                }
            }
        }
        return playedCount;
    }

    /**
     * Function: 重置段落播放标识
     */
    public void resetPlayedMark() {
        // Clears every segment's played flag so getSegmentPlayedCount returns 0 until segments are
        // marked again.
        if (shortVideoList != null) {
            for (OpusInfo shortVideo : shortVideoList) {
                shortVideo.bunchSegmentHasPlayed = false;
            }
        }
    }
}
