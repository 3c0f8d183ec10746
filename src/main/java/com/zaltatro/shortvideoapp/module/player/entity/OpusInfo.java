package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.common.helper.HevcHelper;
import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.player.report.RecommendInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

import java.util.Map;

/**
 * One short video (opus) of the feed, as the video list protocols return it. Gson fills the fields
 * by their names from each item of the list JSON; the fields below the "local state" mark are
 * kept by the app while the video is shown (play statistics, segment state of a bunch video).
 * Two items are the same opus when their ids are equal. The recommendation tags (videoFrom,
 * recommendId) come from RecommendInfo.
 */
public class OpusInfo extends RecommendInfo implements Parcelable, AreaInfo {

    /** Video id. */
    public String id = "";
    /** Description the author wrote. */
    public String title = "";
    /** Playback address (H.264). */
    public String link = "";
    /** Playback address of the H.265 copy, when the server has one. */
    public String link_h265 = "";
    /** Address of the copy with a watermark, used for download and share. */
    public String mark_link = "";
    /** Watermarked file name/address from the older download service. */
    public String water_filename = "";
    /** Id that the low-version download service takes. */
    public String view_id = "";
    /** Still cover (first frame). */
    public String cover = "";
    /** Cover the lists show. */
    public String list_cover = "";
    /** Animated cover. */
    public String gif = "";
    /** Animated cover for lists. */
    public String gif_cover = "";
    /** Covers of the segments of a montage (bunch) video. */
    public String[] covers;

    /** Author. */
    public long kugou_id;
    public long user_id;
    public String nick_name = "";
    /** Author avatar. */
    public String img = "";
    public int star_status;
    public int kugou_status;
    public int tme_status;
    public int super_status;
    /** Follow state of the author: -1 unknown, 0 not followed, 1 followed. */
    public int follow_state = -1;

    public int likes;
    public int views;
    /** Number of comments; -1 when not known yet. */
    public int commentCount = -1;
    /** Review state: 0 checking, 1 passed, 2 refused. */
    public int status = 1;
    /** Label shown on the cover: 1 hot, 2 top, 3/4 original, 5 CGC. */
    public int lable_type;
    /** Distance text from the viewer (nearby list). */
    public String distance = "";

    /** Music. */
    public String audio_id = "";
    public String user_audio_id = "";
    /** Audio hash. */
    public String hash = "";
    public String song = "";
    public String song_name = "";
    public String singer = "";
    public String song_cover = "";

    /** Topic. */
    public String topic_id = "";
    public String topic_title = "";

    /** Long (bunch) video this segment belongs to. */
    public String lvid = "";
    public long itemId;
    /** Duration of a bunch segment in ms. */
    public long seqDuration;
    /** Start of a bunch segment in its source video, in ms. */
    public int bunchPlayOffset;

    /** Comment to open first, and whether to open the comments when the video shows. */
    public String topCommentId = "";
    public boolean isShowComment;

    /** Whether the viewer has liked this video. */
    public boolean videoHaslike;

    public SvBizExtend biz_extend;
    public TingMusicPreview listen_play_preview;

    // ---- local state ----
    public boolean isShareDownloading;
    public boolean segmentInfoValid = true;
    public boolean bunchSegmentHasPlayed;
    private long playStartTime;
    private long playDuration;
    private int replayCount;

    public OpusInfo() {
    }

    /**
     * A montage video made from one MV material: a single segment.
     */
    public OpusInfo(VideoMaterialEntity material) {
        if (material == null) {
            return;
        }
        id = material.getId();
        title = material.title;
        if (material.mIsMv && !TextUtils.isEmpty(material.mvUrl)) {
            link = material.mvUrl;
        } else {
            link = material.link;
        }
        cover = !TextUtils.isEmpty(material.mvCoverUrl) ? material.mvCoverUrl
                : (!TextUtils.isEmpty(material.cover) ? material.cover : material.firstFrameImg);
        list_cover = cover;
        bunchPlayOffset = (int) material.startTime;
        seqDuration = material.duration;
    }

    /**
     * One segment of a montage video: the material chosen for it, played from its start time for
     * the length of the segment.
     */
    public OpusInfo(AudioSegementEntity segment) {
        this(segment != null ? segment.mMaterial : null);
        if (segment != null) {
            seqDuration = segment.getSegmentDuration();
        }
    }

    protected OpusInfo(Parcel in) {
        OpusInfo copy = new Gson().fromJson(in.readString(), OpusInfo.class);
        if (copy != null) {
            updateInfo(copy);
            isShareDownloading = copy.isShareDownloading;
            segmentInfoValid = copy.segmentInfoValid;
            bunchSegmentHasPlayed = copy.bunchSegmentHasPlayed;
            playStartTime = copy.playStartTime;
            playDuration = copy.playDuration;
            replayCount = copy.replayCount;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this, OpusInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpusInfo> CREATOR = new Creator<OpusInfo>() {
        @Override
        public OpusInfo createFromParcel(Parcel in) {
            return new OpusInfo(in);
        }

        @Override
        public OpusInfo[] newArray(int size) {
            return new OpusInfo[size];
        }
    };

    /**
     * Copies the server data of another item onto this one (the local play state stays).
     */
    public void updateInfo(OpusInfo o) {
        if (o == null) {
            return;
        }
        id = o.id;
        title = o.title;
        link = o.link;
        link_h265 = o.link_h265;
        mark_link = o.mark_link;
        water_filename = o.water_filename;
        view_id = o.view_id;
        cover = o.cover;
        list_cover = o.list_cover;
        gif = o.gif;
        gif_cover = o.gif_cover;
        covers = o.covers;
        kugou_id = o.kugou_id;
        user_id = o.user_id;
        nick_name = o.nick_name;
        img = o.img;
        star_status = o.star_status;
        kugou_status = o.kugou_status;
        tme_status = o.tme_status;
        super_status = o.super_status;
        follow_state = o.follow_state;
        likes = o.likes;
        views = o.views;
        commentCount = o.commentCount;
        status = o.status;
        lable_type = o.lable_type;
        distance = o.distance;
        audio_id = o.audio_id;
        user_audio_id = o.user_audio_id;
        hash = o.hash;
        song = o.song;
        song_name = o.song_name;
        singer = o.singer;
        song_cover = o.song_cover;
        topic_id = o.topic_id;
        topic_title = o.topic_title;
        lvid = o.lvid;
        itemId = o.itemId;
        seqDuration = o.seqDuration;
        bunchPlayOffset = o.bunchPlayOffset;
        recommendId = o.recommendId;
        videoFrom = o.videoFrom;
        topCommentId = o.topCommentId;
        isShowComment = o.isShowComment;
        videoHaslike = o.videoHaslike;
        biz_extend = o.biz_extend;
        listen_play_preview = o.listen_play_preview;
    }

    /**
     * Copies an entry of a user's works list: the fields of the same name are taken over.
     */
    public void updateInfo(Object entity) {
        if (entity == null) {
            return;
        }
        if (entity instanceof OpusInfo) {
            updateInfo((OpusInfo) entity);
            return;
        }
        Gson gson = new Gson();
        JsonObject merged = gson.toJsonTree(this, OpusInfo.class).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : gson.toJsonTree(entity).getAsJsonObject().entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        updateInfo(gson.fromJson(merged, OpusInfo.class));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * H.265 when the server has a copy and the device plays it, else H.264.
     */
    public boolean isHevcSupport() {
        return !TextUtils.isEmpty(link_h265) && HevcHelper.isHevcEnabled();
    }

    public String getPlayUrl() {
        String url = isHevcSupport() ? link_h265 : link;
        return url == null ? "" : url;
    }

    public String getMarkLink() {
        return mark_link;
    }

    public void setMarkLink(String markLink) {
        this.mark_link = markLink;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getGif_cover() {
        return gif_cover;
    }

    /** Cover for lists: the list cover, else the still cover. */
    public String getListShowCover() {
        return !TextUtils.isEmpty(list_cover) ? list_cover : cover;
    }

    /** Cover shown over the player until the first frame: the still cover, else the list cover. */
    public String getPlayCover() {
        return !TextUtils.isEmpty(cover) ? cover : list_cover;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getImg() {
        return img;
    }

    public int getStar_status() {
        return star_status;
    }

    public int getKugou_status() {
        return kugou_status;
    }

    public int getTme_status() {
        return tme_status;
    }

    public int getSuper_status() {
        return super_status;
    }

    public int getFollowState() {
        return follow_state;
    }

    public void setFollowState(int followState) {
        this.follow_state = followState;
    }

    public int getLikes() {
        return likes;
    }

    public int getViews() {
        return views;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getStatus() {
        return status;
    }

    public int getLable_type() {
        return lable_type;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public String getUser_audio_id() {
        return user_audio_id;
    }

    /** Song name shown on the player: song, else song_name. */
    public String getSong() {
        return !TextUtils.isEmpty(song) ? song : song_name;
    }

    public String getSong_name() {
        return !TextUtils.isEmpty(song_name) ? song_name : song;
    }

    public String getSinger() {
        return singer;
    }

    public String getSong_cover() {
        return song_cover;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public long getSegmentDuration() {
        return seqDuration;
    }

    /** True when the video takes part in share-to-earn (share type 1 or 2). */
    public boolean isABShareMode() {
        int type = SvBizExtend.getShareType(this);
        return type == 1 || type == 2;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public int getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(int replayCount) {
        this.replayCount = replayCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OpusInfo)) {
            return false;
        }
        OpusInfo other = (OpusInfo) o;
        return TextUtils.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "OpusInfo{id='" + id + "', title='" + title + "', kugou_id=" + kugou_id + "}";
    }

    /**
     * Business extension of a video: share-to-earn.
     */
    public static class SvBizExtend implements AreaInfo {
        /** 0 none, 1 share for more viewers, 2 share for a VIP draw. */
        public int share_type;
        /** Number of viewers the share reward brings. */
        public int share_reward_count;

        public static int getShareType(OpusInfo opusInfo) {
            if (opusInfo == null || opusInfo.biz_extend == null) {
                return 0;
            }
            return opusInfo.biz_extend.share_type;
        }
    }

    /**
     * Song preview a video plays in music mode: song, singer, audio hash, start offset in ms.
     */
    public static class TingMusicPreview implements AreaInfo {
        public String songname;
        public String singer;
        public String hash;
        public long start_offset;
        /** 1 when the video is a song preview. */
        public int is_preview;
    }
}
