/*
 * Builds the publish payload for a recorded video from a RecordSession. from() fills a video
 * section from the session and, when the session carries multi-show data, a costar section listing
 * the co-starred videos; toString turns the whole object into JSON. VideoBean flattens session
 * state into upload fields, choosing the song fields by a fixed precedence, and is also Parcelable
 * with a read order that matches its write order field for field. CostarBean and TargetsBean copy
 * multi-show data into the same payload.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.helper.LbsHelper;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.protocol.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.List;

public class PublishMultiShowSvEntity implements AreaInfo {
    public VideoBean video;
    /**
     * Null when the session has no multi-show data, because CostarBean.from returns null then.
     */
    public CostarBean costar;

    public static PublishMultiShowSvEntity from(RecordSession session) {
        // A null session gives a null payload rather than an empty one.
        if (session == null) return null;
        PublishMultiShowSvEntity entity = new PublishMultiShowSvEntity();
        entity.costar = CostarBean.from(session);
        entity.video = VideoBean.from(session);
        return entity;
    }

    @Override
    public String toString() {
        // The same JSON form that SaveVideoProtocol sends as video_body.
        return JsonUtils2.toJson(this);
    }

    public static class VideoBean implements Parcelable, AreaInfo {
        public String title;
        public String gif;
        public String gif_cover;
        public int audio_id;
        public String hash;
        public String song_name;
        public String album_audio_id;
        public int song_flag = 0;
        public int ocr_flag = 1;
        public String manual_hash;
        public int useType;
        public String topic_id;
        public String city_code;
        public int area_code;
        public double lon;
        public double lat;
        public String filename;
        public int duration;
        public String user_audio_id;
        public String user_audio_filename;
        public int allow_heyan;
        public int is_upload;
        public int has_dj;
        public String banzou_hash;
        public int width;
        public int height;
        public String list_cover ="";
        public int code_type = 0; // 码率类型 1:540*960  2：其他  0:默认
        public String cover_text = "";
        public String at_kugou_ids = "";
        public boolean from_meiti;
        public int use_kadian;
        //BeatEntity 对应的 mixsongid
        public String mixsongid = "";
        //BeatEntity 对应的 default_sid
        public String sid = "";
        //0:不请求音频, 1:请求音频
        public int req_user_audio = 0;
        //1-同步到个人动态 0-不同步
        public int sync_dynamic = 0;
        public String entry_source = "";
        private int is_cc;
        public VideoBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; a new field must be added
         * at the same position in both, or every later field is read wrongly.
         */
        protected VideoBean(Parcel in) {
            title = in.readString();
            gif = in.readString();
            gif_cover = in.readString();
            audio_id = in.readInt();
            hash = in.readString();
            song_name = in.readString();
            album_audio_id = in.readString();
            song_flag = in.readInt();
            topic_id = in.readString();
            city_code = in.readString();
            area_code = in.readInt();
            lon = in.readDouble();
            lat = in.readDouble();
            filename = in.readString();
            duration = in.readInt();
            user_audio_id = in.readString();
            user_audio_filename = in.readString();
            allow_heyan = in.readInt();
            is_upload = in.readInt();
            has_dj = in.readInt();
            banzou_hash = in.readString();
            width = in.readInt();
            height = in.readInt();
            list_cover = in.readString();
            code_type = in.readInt();
            cover_text = in.readString();
            at_kugou_ids = in.readString();
            // The boolean travels as one byte, where any non-zero value means true.
            from_meiti = in.readByte() != 0;
            use_kadian = in.readInt();
            req_user_audio = in.readInt();
            entry_source = in.readString();
            sync_dynamic = in.readInt();
            useType = in.readInt();
            is_cc = in.readInt();
        }

        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };

        public static VideoBean from(RecordSession session) {
            if (session == null) return null;
            VideoBean video = new VideoBean();
            // Multi-show recordings use the costar list cover; other recordings use the plain
            // video cover.
            if (session.isMultiShowMode()) {
                video.list_cover = session.getCostarListCoverUrl();
            } else {
                video.list_cover = session.getVideoCoverUrl();
            }
            // Booleans from the session are sent as 1 or 0 ints, here and in the fields below.
            video.allow_heyan = session.isAllowCostar() ? 1 : 0;
            video.city_code = LbsHelper.getInstance(AppGlobal.getApplication()).getCityCode();
            video.banzou_hash = session.getAccompanyHash();
            // The session duration is narrowed to int by the cast.
            video.duration = (int) session.getVideoDuration();
            video.filename = session.getVideoFileUrl();
            video.gif = session.getFirstCoverUrl();
            video.gif_cover = session.getVideoWebpUrl();
            video.has_dj = session.isAddDJAudio() ? 1 : 0;
            video.height = session.getVideoHeight();
            video.width = session.getVideoWidth();
            // 1 only for origin 2 or 10, e.g. origin 2 gives 1 and origin 1 gives 0.
            video.is_upload = session.getOrigin() == 2 || session.getOrigin() == 10 ? 1 : 0;
            // topic_id stays null when there is no topic or its id is empty.
            if (session.getTopicInfo() != null && !TextUtils.isEmpty(session.getTopicInfo().getId())) {
                video.topic_id = session.getTopicInfo().getId();
            }
            video.is_cc = session.isCC()?1:0;
            double lon = LbsHelper.getInstance(AppGlobal.getApplication()).getLongitude();
            // Only finite coordinates are copied, because JSON numbers cannot hold NaN or
            // infinity; otherwise lon and lat stay 0.0.
            if (!Double.isNaN(lon) && !Double.isInfinite(lon)) {
                video.lon = lon;
            }
            double lat = LbsHelper.getInstance(AppGlobal.getApplication()).getLatitude();
            if (!Double.isNaN(lat) && !Double.isInfinite(lat)) {
                video.lat = lat;
            }
            video.song_flag = session.getSongFlag();
            video.title = session.getVideoTitle();
            video.user_audio_filename = session.getUser_audio_filename();
            // User audio takes precedence over picked music; with neither, the song fields stay
            // null or 0 unless a branch below fills them.
            if (session.isUserAudio()) {
                video.user_audio_id = session.getUser_audio_id();
            } else if (session.hasMusic()) {
                video.song_name = session.getAudioName();
                video.hash = session.getAudioHash();
                video.audio_id = session.getAudioId();
                video.album_audio_id = session.getAlbumAudioId();
            }
            // When song_flag is 1, the recognised track overrides the song fields set above, and
            // ocr_flag and manual_hash are copied only here, so otherwise ocr_flag keeps its
            // default of 1.
            if (video.song_flag == 1) {
                video.ocr_flag = session.ocr_flag;
                video.manual_hash = session.manual_hash;
                TrackSongEntity song = session.getTrackSongEntity();
                if (song != null) {
                    video.song_name = song.songname;
                    video.hash = song.hash_128;
                    // scid is a string on the track entity and is parsed to int here.
                    video.audio_id = NumberFormatter.parseIntOrZero(song.scid);
                }
            } else if (session.isMultiShowMusicMode()) {
                AudioEntity audio = session.getSVMultiShowData().audio;
                video.song_name = audio.is_user_audio == 0 ? audio.audio_name : audio.song_name;
                video.audio_id = audio.audio_id;
                video.user_audio_id = audio.user_audio_id;
                video.hash = audio.hash;
            }

            // A beat template sets useType 1 and forces use_kadian to 0; otherwise useType is 0
            // and use_kadian follows beat mode.
            if (session.isBeatTemplate()) {
                video.useType = 1;
                video.use_kadian = 0;
            } else {
                video.useType = 0;
                video.use_kadian = session.isBeatMode() ?1:0 ;
            }

            //540*960 为标准分辨率
            boolean isNormal = video .height == 960 && video .width == 540;
            // Only exactly 540 wide by 960 high gives 1; anything else, including a landscape 960
            // by 540, gives 2, so the default 0 never survives from().
            video.code_type = isNormal?1:2;
            //封面文字
            video.cover_text = session.getCoverText();
            // Joins the kugou_id of each @-user with commas and no trailing comma, e.g. ids 11,
            // 22, 33 give "11,22,33"; with no users the field is "".
            if (session.getAtUsers() != null && !session.getAtUsers().isEmpty()) {
                StringBuilder kugouIdBuilder = new StringBuilder();
                for (int i = 0; i < session.getAtUsers().size(); i++) {
                    SVMineFansFollowListEntity.SVMineFansFollowEntity entity = session.getAtUsers().get(i);
                    kugouIdBuilder.append(entity.kugou_id);
                    if (i != session.getAtUsers().size() - 1) {
                        kugouIdBuilder.append(",");
                    }
                }
                video.at_kugou_ids = kugouIdBuilder.toString();
            } else {
                video.at_kugou_ids = "";
            }
            video.req_user_audio = session.isExtractAudio() ? 1 : 0;

            video.from_meiti = session.isBeautyEffect();

            //BeatEntity 对应的mixsongid,sid
            BeatEntity beatEntity = session.getBeatEntity();
            // Without a beat entity, mixsongid and sid keep their "" defaults.
            if (null != beatEntity) {
                video.mixsongid = beatEntity.mixsongid;
                video.sid = beatEntity.default_sid;
            }

            //是否同步到个人动态  0未选择  1选择
            video.sync_dynamic = (session.mSyncKg) ? 1 : 0;
            // entry_source keeps "" when the session has no H5 source.
            if (!TextUtils.isEmpty(session.getH5Source())) {
                video.entry_source = session.getH5Source();
            }

            return video;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor's read order exactly.
            dest.writeString(title);
            dest.writeString(gif);
            dest.writeString(gif_cover);
            dest.writeInt(audio_id);
            dest.writeString(hash);
            dest.writeString(song_name);
            dest.writeString(album_audio_id);
            dest.writeInt(song_flag);
            dest.writeString(topic_id);
            dest.writeString(city_code);
            dest.writeInt(area_code);
            dest.writeDouble(lon);
            dest.writeDouble(lat);
            dest.writeString(filename);
            dest.writeInt(duration);
            dest.writeString(user_audio_id);
            dest.writeString(user_audio_filename);
            dest.writeInt(allow_heyan);
            dest.writeInt(is_upload);
            dest.writeInt(has_dj);
            dest.writeString(banzou_hash);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(list_cover);
            dest.writeInt(code_type);
            dest.writeString(cover_text);
            dest.writeString(at_kugou_ids);
            dest.writeByte((byte) (from_meiti ? 1 : 0));
            dest.writeInt(use_kadian);
            dest.writeInt(req_user_audio);
            dest.writeString(entry_source);
            dest.writeInt(sync_dynamic);
            dest.writeInt(useType);
            dest.writeInt(is_cc);
        }
    }

    public static class CostarBean implements AreaInfo {
        public int index;
        public int replace_flag;
        public String parent_video_id;
        public String filename;
        public String cover;
        public List<TargetsBean> targets;

        public static CostarBean from(RecordSession session) {
            // Returns null when the session has no multi-show data.
            if (session == null || session.getSVMultiShowData() == null) return null;
            SVMultiShowData data = session.getSVMultiShowData();
            CostarBean entity = new CostarBean();
            entity.cover = session.getCostarVideoCoverUrl();
            entity.filename = session.getCostarFileUrl();
            entity.parent_video_id = data.parent_video_id;
            entity.replace_flag = data.replace_flag;
            List<TargetsBean> list = new ArrayList<>();
            // Each mode 1 video becomes a target and a mode 2 video gives this recording's own
            // index; other modes are skipped. For videos (mode 1, index 0), (mode 2, index 1),
            // (mode 1, index 2), the targets are indexes 0 and 2 and index is 1; with no mode 2
            // entry index stays 0, and with several the last one wins.
            for (SVMultiShowVideoEntity temp : data.videos) {
                if (temp.mode == 1) {
                    TargetsBean targetBean = TargetsBean.from(temp);
                    // TargetsBean.from returns null only for a null entry, and such entries are
                    // left out of the list.
                    if (targetBean != null) {
                        list.add(targetBean);
                    }
                } else if (temp.mode == 2) {
                    entity.index = temp.video_index;
                }
            }
            entity.targets = list;
            return entity;
        }

        public static class TargetsBean implements AreaInfo {
            public String video_id;
            public int video_index;
            public int video_type;

            public static TargetsBean from(SVMultiShowVideoEntity temp) {
                // A null entry gives null; otherwise the id, index and type are copied unchanged.
                if (temp == null) return null;
                TargetsBean entity = new TargetsBean();
                entity.video_id = temp.video_id;
                entity.video_index = temp.video_index;
                entity.video_type = temp.video_type;
                return entity;
            }
        }
    }
}
