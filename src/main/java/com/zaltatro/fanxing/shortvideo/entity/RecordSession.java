package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * One recording or upload session: the recorded segments, the chosen music, the effects and
 * every file and server url made on the way to publishing. It is kept by SessionManager, saved
 * as JSON in the crash cache and in drafts, and read by the record, edit, publish and upload
 * steps.
 * <p>
 * origin tells how the session was made: 1 recorded, 2 uploaded from local media, 8 made from
 * a song clip, 9 and 10 the other entrances that always start a fresh session. src tells the
 * last step that was reached (1 recorder, 3 editor, 4 publish page, 5 sound effects).
 */
public class RecordSession implements DraftSession, Cloneable, Parcelable {

    public static final long EXPIRED_TIME_7_DAYS = 7L * 24 * 60 * 60 * 1000;

    /**
     * A video effect applied on a time span of the merged video. A node made with only a type
     * and a time is a probe for checkEffectType.
     */
    public static class EffectNode implements Cloneable {
        public int type;
        public int startTime;
        public int endTime;

        public EffectNode(int type, int time) {
            this.type = type;
            this.startTime = time;
            this.endTime = time;
        }

        public EffectNode(int type, int startTime, int endTime) {
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getType() {
            return type;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public boolean contains(int time) {
            return time >= startTime && time < endTime;
        }

        @Override
        public EffectNode clone() {
            return new EffectNode(type, startTime, endTime);
        }
    }

    private String mSessionId;
    private long mExpire;
    private String mRootFolder = ServiceConfig.draftsDir;
    private int mOrigin = 1;
    private int mSrc;

    // recording
    private ArrayList<RecordFileSegment> mFileSegments = new ArrayList<RecordFileSegment>();
    private int mSegmentSeq;
    private int mCameraFacing;
    private int mRecordLimitIndex = -1;
    private boolean mCutMusicMode;
    private boolean mMultiShowRecordSound = true;
    private String mMergePath;
    private String mOriginMergePath;
    private String mConvertPath;
    private String mVideoCostarPath;
    private long mVideoDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mVideoTitle;
    private String mCoverText;
    private List<String> mTempFiles = new ArrayList<String>();

    // music
    private AudioEntity mAudioEntity;
    private AudioEntity mOrgAudioEntity;
    private AudioSegementEntity mAudioSegementEntity;
    private String mAudioPath;
    private String mAudioName;
    private String mAudioAuthor;
    private String mAudioCover;
    private String mAudioHash;
    private int mAudioId;
    private String mAlbumAudioId;
    private String mAudioChords;
    private String mAudioDbeats;
    private String mAudioTonality;
    private int mAudioFileType;
    private String mUserAudioId;
    private String mUserAudioFilename;
    private int mIsUserAudio;
    private boolean mPartAudio;
    private boolean mReplaceAudio;
    private long mStartMls;
    private long mEndMls;
    private String mLyricPath;
    private String mAccompanyPath;
    private String mAccompanyHash;
    private String mAccompanyPcmPath;
    private boolean mOpenAccompany;
    private boolean mAudioChanged;
    private int mSongFlag;
    private String mH5Source;
    private boolean mAddDJAudio;
    private AudioDJEntity mDJEntity;
    private TrackSongEntity mTrackSongEntity;
    private int mVoiceTrackVolume = 5;
    private int mAccompanyTrackVolume = 5;
    private boolean mShowLyric = true;
    private String mUserAudioPath;

    public int accompanyLyricAdjust;
    public String accompanyLyricPath;
    public int lyricAdjustMs;
    public boolean isOrgAccompanyMode;

    // effects
    private ArrayList<EffectNode> mNodes = new ArrayList<EffectNode>();
    private ArrayList<EffectParam> mAEParams = new ArrayList<EffectParam>();
    private SVFilterDataEntity mFilterData;
    private boolean mAutoEffectAnim;
    private List<CurveAnimationParamNode> mAutoEffectAnimParam;
    private List<? extends PictureDynamicParamNode> mPictureDynamicParamNodeList;
    private List<? extends SplitScreenParamNode> mSplitScreenParamNode;
    private boolean mSplitScreenApplyAll;
    private int mSplitScreenApplyAllType = -1;
    private List<SvTranslateParam> mTranslateData;
    private int mTranslateApplyAllType = -1;
    private VideoCanvasEntity mCanvasEntity;

    // modes
    private BeatEntity mBeatEntity;
    private String mBeatTemplatePath;
    private SVMultiShowData mSVMultiShowData;
    private boolean mIsCC;
    private VideoTopicExtraInfoEntity mTopicInfo;
    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> mAtUsers;
    private boolean mAllowCostar = true;
    private boolean mRemoveCache;

    // covers and upload results
    private String mVideoCover;
    private String mGifCover;
    private String mFirstCover;
    private String mVideoWebpCover;
    private String mCostarVideoCover;
    private String mCostarListCoverPath;
    private String mVideoFileUrl;
    private String mVideoCoverUrl;
    private String mFirstCoverUrl;
    private String mVideoWebpUrl;
    private String mCostarFileUrl;
    private String mCostarVideoCoverUrl;
    private String mCostarListCoverUrl;

    public String mCoverLayerPath;
    public long mCoverStartTime;
    public String mPreviewCover;
    public int mPubCnt;
    public boolean isNetRetry;
    public int mStackerId = -1;
    public boolean mSyncKg;
    public String manual_hash;
    public int ocr_flag;
    public boolean isChangeCameraFocus;
    public boolean isChangeCameraZoom;
    public boolean isChangeVolume;

    public RecordSession() {
        mSessionId = UUID.randomUUID().toString();
        mExpire = System.currentTimeMillis();
    }

    /**
     * @param origin how the session is made, see the class comment
     */
    public RecordSession(int origin) {
        this();
        mOrigin = origin;
    }

    // ---------------------------------------------------------------- DraftSession

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public long getExpire() {
        return mExpire;
    }

    @Override
    public void setExpire(long expire) {
        mExpire = expire;
    }

    public final boolean isExpired() {
        return System.currentTimeMillis() - mExpire >= EXPIRED_TIME_7_DAYS;
    }

    /**
     * The session's own folder under the user's draft folder; it is made on first use.
     */
    @Override
    public String getRootFolder() {
        String rootFolder = mRootFolder + UserSession.getUserId() + "/" + mSessionId + "/";
        File folder = new File(rootFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return rootFolder;
    }

    @Override
    public long getVideoDuration() {
        if (mVideoDuration <= 0 && !mFileSegments.isEmpty()) {
            return getRecordedDuration();
        }
        return mVideoDuration;
    }

    public void setVideoDuration(long duration) {
        mVideoDuration = duration;
    }

    @Override
    public AudioEntity getAudioEntity() {
        return mAudioEntity;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        mAudioEntity = audioEntity;
    }

    @Override
    public String getAudioName() {
        return mAudioName;
    }

    public void setAudioName(String audioName) {
        mAudioName = audioName;
    }

    // ---------------------------------------------------------------- origin and modes

    public int getOrigin() {
        return mOrigin;
    }

    public void setOrigin(int origin) {
        mOrigin = origin;
    }

    public int getSrc() {
        return mSrc;
    }

    public void setSrc(int src) {
        mSrc = src;
    }

    /**
     * The type reported with the publish statistics: how the session was made.
     */
    public int getEditType() {
        if (isMultiShowMode()) {
            return 4;
        }
        if (isBeatMode() || isBeatTemplate()) {
            return 3;
        }
        return mOrigin;
    }

    public boolean isRecordMode() {
        return mOrigin == 1;
    }

    public boolean isUploadMode() {
        return mOrigin == 2;
    }

    public boolean isLocalUpload() {
        return mOrigin == 2 || mOrigin == 10;
    }

    public boolean isBeatTemplate() {
        return !TextUtils.isEmpty(mBeatTemplatePath);
    }

    /**
     * A beat (kadian) video made from clips: it has a beat entity and is neither an upload nor
     * a beat template.
     */
    public boolean isBeatMode() {
        return mBeatEntity != null && !isUploadMode() && !isBeatTemplate();
    }

    public boolean isMultiShowMode() {
        return mSVMultiShowData != null;
    }

    public boolean isMultiShowMusicMode() {
        return mSVMultiShowData != null && mSVMultiShowData.audio != null;
    }

    /**
     * Two pictures side by side: one existing video plus this recording.
     */
    public boolean isMultiShowDoubleMode() {
        return mSVMultiShowData != null && mSVMultiShowData.videos != null && mSVMultiShowData.videos.size() == 2;
    }

    /**
     * Every video of the multi-show has been downloaded (the slot being recorded has none).
     */
    public boolean isMultiShowAllPrepared() {
        if (mSVMultiShowData == null || mSVMultiShowData.videos == null) {
            return false;
        }
        for (SVMultiShowVideoEntity video : mSVMultiShowData.videos) {
            if (video != null && video.mode == SVMultiShowVideoEntity.MODE_RECORD) {
                continue;
            }
            if (video == null || TextUtils.isEmpty(video.localPath) || !new File(video.localPath).exists()) {
                return false;
            }
        }
        return true;
    }

    public boolean isMultiShowRecordSound() {
        return mMultiShowRecordSound;
    }

    public void setMultiShowRecordSound(boolean recordSound) {
        mMultiShowRecordSound = recordSound;
    }

    /**
     * A multi-show take may be as long as the music of the show, else as long as the recording
     * limit of a normal take.
     */
    public long getMultiShowRecordLimit() {
        if (mSVMultiShowData != null && mSVMultiShowData.audio != null && mSVMultiShowData.audio.playDurationMs > 0) {
            return mSVMultiShowData.audio.playDurationMs;
        }
        if (mEndMls > mStartMls) {
            return mEndMls - mStartMls;
        }
        return 15000L;
    }

    public List<SVMultiShowVideoEntity> getMultiShowVideos() {
        return mSVMultiShowData != null ? mSVMultiShowData.videos : null;
    }

    /**
     * The videos to put side by side, in slot order: the others' downloaded files and, in the
     * slot being recorded, this recording as the effect export leaves it (the costar path).
     */
    public List<RecordFileSegment> getMultiShowAllSegments() {
        List<RecordFileSegment> list = new ArrayList<RecordFileSegment>();
        for (SVMultiShowVideoEntity video : mSVMultiShowData.videos) {
            list.add(new RecordFileSegment(video.mode == SVMultiShowVideoEntity.MODE_RECORD ? getVideoCostarPath() : video.localPath));
        }
        return list;
    }

    public SVMultiShowData getSVMultiShowData() {
        return mSVMultiShowData;
    }

    public void setSVMultiShowData(SVMultiShowData data) {
        mSVMultiShowData = data;
    }

    /**
     * A recording of one part of a song (chuanchuan): the session carries the song segment.
     */
    public boolean isForChuanchuanRecord() {
        return mAudioSegementEntity != null;
    }

    /**
     * The video is made from the user's own media (a song clip or a local video with its sound).
     */
    public boolean isUgcMode() {
        return isUgcFromTing() || mOrigin == 8;
    }

    public boolean isUgcFromTing() {
        return mAudioEntity != null && mAudioEntity.isUgcFromTing();
    }

    public boolean isDistinguishSongMode() {
        return mTrackSongEntity != null;
    }

    public boolean isCC() {
        return mIsCC;
    }

    public void setIsCC(boolean isCC) {
        mIsCC = isCC;
    }

    public boolean isCutMusicMode() {
        return mCutMusicMode;
    }

    public void setCutMusicMode(boolean cutMusicMode) {
        mCutMusicMode = cutMusicMode;
    }

    public int getRecordLimitIndex() {
        return mRecordLimitIndex;
    }

    public void setRecordLimitIndex(int index) {
        mRecordLimitIndex = index;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    public void setCameraFacing(int cameraFacing) {
        mCameraFacing = cameraFacing;
    }

    // ---------------------------------------------------------------- segments

    public List<RecordFileSegment> getFileSegments() {
        return mFileSegments;
    }

    /**
     * The segment being recorded or the last one recorded, or null before the first take.
     */
    public RecordFileSegment getCurrentSegment() {
        return mFileSegments.isEmpty() ? null : mFileSegments.get(mFileSegments.size() - 1);
    }

    /**
     * Starts a new take at beginMls of the music: a segment file in the session folder, which
     * becomes the current segment. Returns its path.
     */
    public String generatorSegmentFile(long beginMls, boolean accompany) {
        mSegmentSeq++;
        String path = getRootFolder() + "segment_" + mSegmentSeq + "_" + System.currentTimeMillis() + ".mp4";
        RecordFileSegment seg = new RecordFileSegment(path, accompany, beginMls, beginMls);
        seg.setOpenAccompany(accompany);
        mFileSegments.add(seg);
        return path;
    }

    public boolean isEmptyRecord() {
        return mFileSegments.isEmpty();
    }

    /**
     * The length of all takes; a session without takes is as long as its video.
     */
    public long getRecordedDuration() {
        if (mFileSegments.isEmpty()) {
            return mVideoDuration;
        }
        long total = 0;
        for (RecordFileSegment seg : mFileSegments) {
            if (seg != null && !seg.isRemoved()) {
                total += seg.getDuration();
            }
        }
        return total;
    }

    /**
     * The recording starts from a chosen part of the song instead of its beginning.
     */
    public boolean hasHighPoint() {
        return mPartAudio || mStartMls > 0;
    }

    public boolean hasUserVoice() {
        for (RecordFileSegment seg : mFileSegments) {
            if (seg != null && seg.hasUserVoice) {
                return true;
            }
        }
        return false;
    }

    public boolean isBeautyEffect() {
        for (RecordFileSegment seg : mFileSegments) {
            if (seg != null && seg.mBeautyEffect) {
                return true;
            }
        }
        return false;
    }

    /**
     * The AR materials used in the takes, comma separated, each once.
     */
    public String getMaterialIds() {
        Set<String> ids = new LinkedHashSet<String>();
        for (RecordFileSegment seg : mFileSegments) {
            if (seg != null && !TextUtils.isEmpty(seg.mARId)) {
                ids.add(seg.mARId);
            }
        }
        return TextUtils.join(",", ids);
    }

    // ---------------------------------------------------------------- files

    public String generateMergeInputPath() {
        return getRootFolder() + "merge_input.txt";
    }

    /**
     * The merged video of all takes; it becomes the session's merge path.
     */
    public String generateMergePath() {
        mMergePath = getRootFolder() + "merge_" + System.currentTimeMillis() + ".mp4";
        return mMergePath;
    }

    public String generateTempCoverPath() {
        return addTemp(getRootFolder() + "cover_" + UUID.randomUUID().toString() + ".jpg");
    }

    public String generateTempMp4File() {
        return addTemp(getRootFolder() + "temp_" + UUID.randomUUID().toString() + ".mp4");
    }

    public String generateTempAccompanyPcmPath() {
        return addTemp(getRootFolder() + "accompany_" + UUID.randomUUID().toString() + ".pcm");
    }

    private String addTemp(String path) {
        synchronized (mTempFiles) {
            mTempFiles.add(path);
        }
        return path;
    }

    public String getMergePath() {
        return mMergePath;
    }

    public void setMergePath(String mergePath) {
        mMergePath = mergePath;
    }

    public String getOriginMergePath() {
        return mOriginMergePath;
    }

    public void setOriginMergePath(String path) {
        mOriginMergePath = path;
    }

    public String getConvertPath() {
        if (mConvertPath == null) {
            mConvertPath = getRootFolder() + "convert.mp4";
        }
        return mConvertPath;
    }

    public String getVideoCostarPath() {
        if (mVideoCostarPath == null) {
            mVideoCostarPath = getRootFolder() + "costar.mp4";
        }
        return mVideoCostarPath;
    }

    public String getFirstCover() {
        if (mFirstCover == null) {
            mFirstCover = getRootFolder() + "first_cover.jpg";
        }
        return mFirstCover;
    }

    public String getVideoWebpCover() {
        if (mVideoWebpCover == null) {
            mVideoWebpCover = getRootFolder() + "cover.webp";
        }
        return mVideoWebpCover;
    }

    public String getCostarVideoCover() {
        if (mCostarVideoCover == null) {
            mCostarVideoCover = getRootFolder() + "costar_cover.jpg";
        }
        return mCostarVideoCover;
    }

    public String getCostarListCoverPath() {
        if (mCostarListCoverPath == null) {
            mCostarListCoverPath = getRootFolder() + "costar_list_cover.jpg";
        }
        return mCostarListCoverPath;
    }

    public String getUserAudioPath() {
        if (mUserAudioPath == null) {
            mUserAudioPath = getRootFolder() + "user_audio.m4a";
        }
        return mUserAudioPath;
    }

    public String getVideoCover() {
        return mVideoCover;
    }

    public void setVideoCover(String videoCover) {
        mVideoCover = videoCover;
    }

    public String getGifCover() {
        return mGifCover;
    }

    public void setGifCover(String gifCover) {
        mGifCover = gifCover;
    }

    /**
     * Deletes a file of this session.
     */
    public boolean remove(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Deletes the temporary files made for this session (covers, pcm, temp videos, the merge
     * list). The takes and the merged video stay, since a draft may still need them.
     */
    public void clearCaches() {
        List<String> temps;
        synchronized (mTempFiles) {
            temps = new ArrayList<String>(mTempFiles);
            mTempFiles.clear();
        }
        for (String path : temps) {
            if (!path.equals(mVideoCover) && !path.equals(mGifCover) && !path.equals(mMergePath)
                    && !path.equals(mAccompanyPcmPath) && !path.equals(mPreviewCover)) {
                remove(path);
            }
        }
        remove(getRootFolder() + "merge_input.txt");
    }

    // ---------------------------------------------------------------- video

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int width) {
        mVideoWidth = width;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int height) {
        mVideoHeight = height;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public void setVideoTitle(String title) {
        mVideoTitle = title;
    }

    public String getCoverText() {
        return mCoverText;
    }

    public void setCoverText(String coverText) {
        mCoverText = coverText;
    }

    public VideoTopicExtraInfoEntity getTopicInfo() {
        return mTopicInfo;
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        mTopicInfo = topicInfo;
    }

    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtUsers() {
        return mAtUsers;
    }

    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers) {
        mAtUsers = atUsers;
    }

    public boolean isAllowCostar() {
        return mAllowCostar;
    }

    public void setAllowCostar(boolean allowCostar) {
        mAllowCostar = allowCostar;
    }

    public boolean isRemoveCache() {
        return mRemoveCache;
    }

    public void setRemoveCache(boolean removeCache) {
        mRemoveCache = removeCache;
    }

    public String getH5Source() {
        if (TextUtils.isEmpty(mH5Source) && mAudioEntity != null) {
            return mAudioEntity.h5Source;
        }
        return mH5Source;
    }

    public void setH5Source(String h5Source) {
        mH5Source = h5Source;
    }

    // ---------------------------------------------------------------- music

    /**
     * Takes the music of the given entity: path, names, ids, beat data, lyric and accompaniment.
     * A null entity clears the music.
     */
    public void updateAudioInfo(AudioEntity audioEntity) {
        if (audioEntity == null) {
            clearAudioInfo();
            return;
        }
        mAudioEntity = audioEntity;
        mAudioPath = audioEntity.path;
        mStartMls = audioEntity.start;
        mEndMls = audioEntity.end;
        mAudioId = audioEntity.audio_id;
        mAudioName = TextUtils.isEmpty(audioEntity.song_name) ? audioEntity.audio_name : audioEntity.song_name;
        mAudioCover = audioEntity.cover;
        mAudioAuthor = audioEntity.author_name;
        mAudioHash = audioEntity.hash;
        mAudioChords = audioEntity.chords;
        mAudioDbeats = audioEntity.dbeats;
        mAudioTonality = audioEntity.tonality;
        mUserAudioId = audioEntity.user_audio_id;
        mUserAudioFilename = audioEntity.filename;
        mIsUserAudio = audioEntity.is_user_audio;
        mLyricPath = audioEntity.lyricPath;
        lyricAdjustMs = audioEntity.lyricAdjustMs;
        mAudioFileType = audioEntity.audioFileType;
        mPartAudio = audioEntity.is_part;
        mReplaceAudio = audioEntity.is_replace;
        mAlbumAudioId = audioEntity.albumAudioId;
        mH5Source = audioEntity.h5Source;
        mDJEntity = null;
        if (audioEntity.accompanyInfo != null && !TextUtils.isEmpty(audioEntity.accompanyInfo.path)) {
            mAccompanyPath = audioEntity.accompanyInfo.path;
            mAccompanyHash = audioEntity.accompanyInfo.getRealHash();
            accompanyLyricAdjust = audioEntity.accompanyInfo.lyricAdjustMs;
            accompanyLyricPath = audioEntity.accompanyInfo.lyricPath;
        } else {
            mAccompanyPath = null;
            mAccompanyHash = null;
            accompanyLyricAdjust = 0;
            accompanyLyricPath = null;
        }
    }

    /**
     * A paid song replaced by its playable version: the ids and names follow the new entity,
     * the recorded span stays.
     */
    public void updatePayAudioInfo(AudioEntity audioEntity) {
        if (audioEntity == null) {
            return;
        }
        mAudioEntity = audioEntity;
        if (!TextUtils.isEmpty(audioEntity.path)) {
            mAudioPath = audioEntity.path;
        }
        mAudioId = audioEntity.audio_id;
        mAudioName = TextUtils.isEmpty(audioEntity.song_name) ? audioEntity.audio_name : audioEntity.song_name;
        mAudioCover = audioEntity.cover;
        mAudioAuthor = audioEntity.author_name;
        mAudioHash = audioEntity.hash;
        mAlbumAudioId = audioEntity.albumAudioId;
        mUserAudioId = audioEntity.user_audio_id;
        mIsUserAudio = audioEntity.is_user_audio;
    }

    public void clearAudioInfo() {
        mAudioEntity = null;
        mAudioPath = null;
        mAudioId = 0;
        mAudioName = null;
        mAudioCover = null;
        mAudioAuthor = null;
        mAudioHash = null;
        mAudioChords = null;
        mAudioDbeats = null;
        mAudioTonality = null;
        mUserAudioId = null;
        mUserAudioFilename = null;
        mIsUserAudio = 0;
        mLyricPath = null;
        lyricAdjustMs = 0;
        mAudioFileType = 0;
        mPartAudio = false;
        mReplaceAudio = false;
        mAlbumAudioId = null;
        mAccompanyPath = null;
        mAccompanyHash = null;
        mAccompanyPcmPath = null;
        accompanyLyricAdjust = 0;
        accompanyLyricPath = null;
        mOpenAccompany = false;
        mDJEntity = null;
        mAddDJAudio = false;
        mTrackSongEntity = null;
        mStartMls = 0;
        mEndMls = 0;
    }

    public boolean hasMusic() {
        return !TextUtils.isEmpty(mAudioPath);
    }

    public boolean hasAccompany() {
        return !TextUtils.isEmpty(mAccompanyPath);
    }

    /**
     * Recording sings over the accompaniment instead of the original song.
     */
    public boolean isAccompanyMode() {
        return hasAccompany() && mOpenAccompany;
    }

    public boolean isOpenAccompany() {
        return mOpenAccompany;
    }

    public void setOpenAccompany(boolean openAccompany) {
        mOpenAccompany = openAccompany;
    }

    public void setOpenAccompany(Boolean openAccompany) {
        mOpenAccompany = openAccompany != null && openAccompany;
    }

    public boolean hasLyricMode() {
        return !TextUtils.isEmpty(mLyricPath) || !TextUtils.isEmpty(accompanyLyricPath);
    }

    /**
     * The lyric shown while recording: the accompaniment's lyric in accompany mode, else the
     * song's. The preview always shows the song's lyric when there is one.
     */
    public String getRecordLyricPath(boolean isPreview) {
        if (!isPreview && isAccompanyMode() && !TextUtils.isEmpty(accompanyLyricPath)) {
            return accompanyLyricPath;
        }
        if (TextUtils.isEmpty(mLyricPath) && !TextUtils.isEmpty(accompanyLyricPath)) {
            return accompanyLyricPath;
        }
        return mLyricPath;
    }

    public String getLyricPath() {
        if (isAccompanyMode() && !TextUtils.isEmpty(accompanyLyricPath)) {
            return accompanyLyricPath;
        }
        return mLyricPath;
    }

    public void setLyricPath(String lyricPath) {
        mLyricPath = lyricPath;
    }

    public int getAdjustMs() {
        return isAccompanyMode() ? accompanyLyricAdjust : lyricAdjustMs;
    }

    public int getPreViewAdjust() {
        return lyricAdjustMs;
    }

    public boolean isShowLyric() {
        return mShowLyric;
    }

    public void setShowLyric(boolean showLyric) {
        mShowLyric = showLyric;
    }

    public boolean isAudioFileTypeMP3() {
        return mAudioFileType == 2 || (!TextUtils.isEmpty(mAudioPath) && mAudioPath.toLowerCase().endsWith(".mp3"));
    }

    public void setAudioFileType(int audioFileType) {
        mAudioFileType = audioFileType;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public String getAudioAuthor() {
        return mAudioAuthor;
    }

    public void setAudioAuthor(String audioAuthor) {
        mAudioAuthor = audioAuthor;
    }

    public String getAudioCover() {
        return mAudioCover;
    }

    public void setAudioCover(String audioCover) {
        mAudioCover = audioCover;
    }

    public String getAudioHash() {
        return mAudioHash;
    }

    public void setAudioHash(String audioHash) {
        mAudioHash = audioHash;
    }

    public int getAudioId() {
        return mAudioId;
    }

    public void setAudioId(int audioId) {
        mAudioId = audioId;
    }

    public String getAlbumAudioId() {
        return mAlbumAudioId;
    }

    public void setAlbumAudioId(String albumAudioId) {
        mAlbumAudioId = albumAudioId;
    }

    public String getAudioChords() {
        return mAudioChords;
    }

    public void setAudioChords(String chords) {
        mAudioChords = chords;
    }

    public String getAudioDbeats() {
        return mAudioDbeats;
    }

    public void setAudioDbeats(String dbeats) {
        mAudioDbeats = dbeats;
    }

    public String getAudioTonality() {
        return mAudioTonality;
    }

    public void setAudioTonality(String tonality) {
        mAudioTonality = tonality;
    }

    public String getUser_audio_id() {
        return mUserAudioId;
    }

    public void setUser_audio_id(String userAudioId) {
        mUserAudioId = userAudioId;
    }

    public String getUser_audio_filename() {
        return mUserAudioFilename;
    }

    public void setUser_audio_filename(String filename) {
        mUserAudioFilename = filename;
    }

    public boolean isUserAudio() {
        return mIsUserAudio == 1;
    }

    public void setIs_user_audio(int isUserAudio) {
        mIsUserAudio = isUserAudio;
    }

    /**
     * An uploaded video with its own sound and no chosen song: the server extracts its audio.
     */
    public boolean isExtractAudio() {
        return isLocalUpload() && !hasMusic();
    }

    public boolean isPartAudio() {
        return mPartAudio;
    }

    public void setPartAudio(boolean partAudio) {
        mPartAudio = partAudio;
    }

    public boolean isReplaceAudio() {
        return mReplaceAudio;
    }

    public void setReplaceAudio(boolean replaceAudio) {
        mReplaceAudio = replaceAudio;
    }

    public long getStartMls() {
        return mStartMls;
    }

    public void setStartMls(long startMls) {
        mStartMls = startMls;
    }

    public long getEndMls() {
        return mEndMls;
    }

    public void setEndMls(long endMls) {
        mEndMls = endMls;
    }

    public String getAccompanyPath() {
        return mAccompanyPath;
    }

    public void setAccompanyPath(String path) {
        mAccompanyPath = path;
    }

    public String getAccompanyHash() {
        return mAccompanyHash;
    }

    public void setAccompanyHash(String hash) {
        mAccompanyHash = hash;
    }

    public String getAccompanyPcmPath() {
        return mAccompanyPcmPath;
    }

    public void setAccompanyPcmPath(String path) {
        mAccompanyPcmPath = path;
    }

    public boolean isAudioChanged() {
        return mAudioChanged;
    }

    public void setAudioChanged(boolean changed) {
        mAudioChanged = changed;
    }

    public AudioEntity getOrgAudioEntity() {
        return mOrgAudioEntity;
    }

    public void setOrgAudioEntity(AudioEntity audioEntity) {
        mOrgAudioEntity = audioEntity;
    }

    public AudioSegementEntity getAudioSegementEntity() {
        return mAudioSegementEntity;
    }

    public void setAudioSegementEntity(AudioSegementEntity entity) {
        mAudioSegementEntity = entity;
    }

    public int getSongFlag() {
        return mSongFlag;
    }

    public void setSongFlag(int songFlag) {
        mSongFlag = songFlag;
    }

    public boolean isAddDJAudio() {
        return mAddDJAudio;
    }

    public void setAddDJAudio(boolean addDJAudio) {
        mAddDJAudio = addDJAudio;
    }

    public AudioDJEntity getDJEntity() {
        return mDJEntity;
    }

    public void setDJEntity(AudioDJEntity entity) {
        mDJEntity = entity;
    }

    public boolean hasDJSource() {
        return mDJEntity != null && mDJEntity.hasDJSource();
    }

    /**
     * Where the DJ track starts in the song: the start of the recorded music span.
     */
    public int getDJOffset() {
        return (int) mStartMls;
    }

    public TrackSongEntity getTrackSongEntity() {
        return mTrackSongEntity;
    }

    public void setTrackSongEntity(TrackSongEntity entity) {
        mTrackSongEntity = entity;
    }

    public int getVoiceTrackVolume() {
        return mVoiceTrackVolume;
    }

    public void setVoiceTrackVolume(int volume) {
        mVoiceTrackVolume = volume;
    }

    public int getAccompanyTrackVolume() {
        return mAccompanyTrackVolume;
    }

    public void setAccompanyTrackVolume(int volume) {
        mAccompanyTrackVolume = volume;
    }

    // ---------------------------------------------------------------- effects

    public List<EffectNode> getNodes() {
        return mNodes;
    }

    /**
     * Adds a video effect; a later node wins where it overlaps earlier ones.
     */
    public void addNode(EffectNode node) {
        if (node != null) {
            mNodes.add(node);
        }
    }

    /**
     * Removes the last effect added and returns it, or null.
     */
    public EffectNode removeLastNode() {
        return mNodes.isEmpty() ? null : mNodes.remove(mNodes.size() - 1);
    }

    /**
     * The type of the effect in force at the node's start time (the last added one that covers
     * it), or -1 where none is.
     */
    public int checkEffectType(EffectNode node) {
        if (node == null) {
            return -1;
        }
        for (int i = mNodes.size() - 1; i >= 0; i--) {
            EffectNode n = mNodes.get(i);
            if (n != node && n.contains(node.startTime)) {
                return n.type;
            }
        }
        return node.type >= 0 && mNodes.contains(node) ? node.type : -1;
    }

    public void clearEffect() {
        mNodes.clear();
    }

    /**
     * The video effects as the media engine takes them.
     */
    public List<EffectParam> getConvertEffectList() {
        List<EffectParam> list = new ArrayList<EffectParam>();
        for (int i = 0; i < mNodes.size(); i++) {
            EffectNode node = mNodes.get(i);
            EffectParam param = new EffectParam(node.type, node.startTime, node.endTime);
            param.setmIndex(i);
            list.add(param);
        }
        return list;
    }

    public ArrayList<EffectParam> getAEParams() {
        return mAEParams;
    }

    public void addAENode(EffectParam param) {
        if (param != null) {
            mAEParams.add(param);
        }
    }

    public void clearAE() {
        mAEParams.clear();
    }

    /**
     * The sound effects as the media engine takes them, indexed in order.
     */
    public List<EffectParam> getConvertAEList() {
        List<EffectParam> list = new ArrayList<EffectParam>();
        for (int i = 0; i < mAEParams.size(); i++) {
            EffectParam param = mAEParams.get(i);
            param.setmIndex(i);
            list.add(param);
        }
        return list;
    }

    public SVFilterDataEntity getFilterData() {
        return mFilterData;
    }

    public void setFilterData(SVFilterDataEntity filterData) {
        mFilterData = filterData;
    }

    public void autoEffectAnim(boolean auto) {
        mAutoEffectAnim = auto;
    }

    public boolean isAutoEffectAnim() {
        return mAutoEffectAnim;
    }

    public List<CurveAnimationParamNode> getAutoEffectAnimParam() {
        return mAutoEffectAnim ? mAutoEffectAnimParam : null;
    }

    public void setAutoEffectAnimParam(List<CurveAnimationParamNode> params) {
        mAutoEffectAnimParam = params;
    }

    public List<? extends PictureDynamicParamNode> getPictureDynamicParamNodeList() {
        return mPictureDynamicParamNodeList;
    }

    public void setPictureDynamicParamNodeList(List<? extends PictureDynamicParamNode> list) {
        mPictureDynamicParamNodeList = list;
    }

    public List<? extends SplitScreenParamNode> getSplitScreenParamNode() {
        return mSplitScreenParamNode;
    }

    public void setSplitScreenParamNode(List<? extends SplitScreenParamNode> list) {
        mSplitScreenParamNode = list;
    }

    public boolean isSplitScreenApplyAll() {
        return mSplitScreenApplyAll;
    }

    public void setSplitScreenApplyAll(boolean applyAll) {
        mSplitScreenApplyAll = applyAll;
    }

    public int getSplitScreenApplyAllType() {
        return mSplitScreenApplyAllType;
    }

    public void setSplitScreenApplyAllType(int type) {
        mSplitScreenApplyAllType = type;
    }

    public List<SvTranslateParam> getTranslateData() {
        return mTranslateData;
    }

    public void setTranslateData(List<SvTranslateParam> data) {
        mTranslateData = data;
    }

    public void setTranslateParam(List<SvTranslateParam> data) {
        mTranslateData = data;
    }

    public int getTranslateApplyAllType() {
        return mTranslateApplyAllType;
    }

    public void setTranslateApplyAllType(int type) {
        mTranslateApplyAllType = type;
    }

    public VideoCanvasEntity getCanvasEntity() {
        return mCanvasEntity;
    }

    public void setCanvasEntity(VideoCanvasEntity canvasEntity) {
        mCanvasEntity = canvasEntity;
    }

    public BeatEntity getBeatEntity() {
        return mBeatEntity;
    }

    public void setBeatEntity(BeatEntity beatEntity) {
        mBeatEntity = beatEntity;
    }

    public String getBeatTemplatePath() {
        return mBeatTemplatePath;
    }

    public void setBeatTemplatePath(String path) {
        mBeatTemplatePath = path;
    }

    // ---------------------------------------------------------------- upload results

    public String getVideoFileUrl() {
        return mVideoFileUrl;
    }

    public void setVideoFileUrl(String url) {
        mVideoFileUrl = url;
    }

    public String getVideoCoverUrl() {
        return mVideoCoverUrl;
    }

    public void setVideoCoverUrl(String url) {
        mVideoCoverUrl = url;
    }

    public String getFirstCoverUrl() {
        return mFirstCoverUrl;
    }

    public void setFirstCoverUrl(String url) {
        mFirstCoverUrl = url;
    }

    public String getVideoWebpUrl() {
        return mVideoWebpUrl;
    }

    public void setVideoWebpUrl(String url) {
        mVideoWebpUrl = url;
    }

    public String getCostarFileUrl() {
        return mCostarFileUrl;
    }

    public void setCostarFileUrl(String url) {
        mCostarFileUrl = url;
    }

    public String getCostarVideoCoverUrl() {
        return mCostarVideoCoverUrl;
    }

    public void setCostarVideoCoverUrl(String url) {
        mCostarVideoCoverUrl = url;
    }

    public String getCostarListCoverUrl() {
        return mCostarListCoverUrl;
    }

    public void setCostarListCoverUrl(String url) {
        mCostarListCoverUrl = url;
    }

    // ---------------------------------------------------------------- parcel

    /**
     * The session crosses a parcel as its JSON (the same form drafts use); fields Android can't
     * put in JSON (sparse arrays) are left out.
     */
    private static final Gson PARCEL_GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return SparseArray.class.isAssignableFrom(f.getDeclaredClass());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return SparseArray.class.isAssignableFrom(clazz);
                }
            })
            .create();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PARCEL_GSON.toJson(this));
    }

    public static final Creator<RecordSession> CREATOR = new Creator<RecordSession>() {
        @Override
        public RecordSession createFromParcel(Parcel in) {
            RecordSession session = PARCEL_GSON.fromJson(in.readString(), RecordSession.class);
            return session != null ? session : new RecordSession();
        }

        @Override
        public RecordSession[] newArray(int size) {
            return new RecordSession[size];
        }
    };

    // ---------------------------------------------------------------- copies

    /**
     * Takes every value of the given session, so that holders of this object see it.
     */
    public void update(RecordSession other) {
        if (other == null || other == this) {
            return;
        }
        for (Field field : RecordSession.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A copy whose segment, effect and temp lists are its own.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RecordSession copy = (RecordSession) super.clone();
        copy.mFileSegments = new ArrayList<RecordFileSegment>(mFileSegments);
        copy.mNodes = new ArrayList<EffectNode>();
        for (EffectNode node : mNodes) {
            copy.mNodes.add(node.clone());
        }
        copy.mAEParams = new ArrayList<EffectParam>(mAEParams);
        copy.mTempFiles = new ArrayList<String>(mTempFiles);
        return copy;
    }
}
