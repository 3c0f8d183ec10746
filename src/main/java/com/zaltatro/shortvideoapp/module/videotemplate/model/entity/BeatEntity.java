package com.zaltatro.shortvideoapp.module.videotemplate.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One beat-sync entry (a song with its beat points, or a template with its video and resource
 * package) as the kadian lists return it. Fields named in snake case come from the JSON; the
 * m-prefixed ones are filled on the client while the entry is used.
 */
public class BeatEntity implements Parcelable, AreaInfo {

    /** beatType of a plain beat-point song. */
    public static final int TYPE_BEAT = 1;
    /** beatType of a template (video plus resource package). */
    public static final int TYPE_TEMPLATE = 2;
    /** beatType of an entry made from the user's own upload. */
    public static final int TYPE_UPLOAD = 3;

    public int beatType;
    public AudioEntity audio;
    public ConfBean conf;
    public ResBean res;
    public BeatUser beatUser;
    public String default_sid;
    public String mixsongid;
    public boolean has_segements;
    /** Where the song can be played from (urls), as the play request returns it. */
    public PlayEntity play;

    /** Client side: selected in a list. */
    public boolean isSelect;
    /** Client side: the audio segments of the song and the default one. */
    public List<AudioSegementEntity> mAudioSegements;
    public int mDefaultIndx;
    /** Client side: the clips chosen for this beat. */
    public List<VideoEditPlayParam> mEditPlayParamList;
    /** Client side: material type reported with the publish statistics. */
    public int mMaterialType;
    /** Client side: where the entry was opened from. */
    public int mFrom;

    public BeatEntity() {
    }

    protected BeatEntity(Parcel in) {
        beatType = in.readInt();
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        conf = in.readParcelable(ConfBean.class.getClassLoader());
        res = in.readParcelable(ResBean.class.getClassLoader());
        beatUser = in.readParcelable(BeatUser.class.getClassLoader());
        default_sid = in.readString();
        mixsongid = in.readString();
        has_segements = in.readByte() != 0;
        play = new Gson().fromJson(in.readString(), PlayEntity.class);
        isSelect = in.readByte() != 0;
        mAudioSegements = in.createTypedArrayList(AudioSegementEntity.CREATOR);
        mDefaultIndx = in.readInt();
        mMaterialType = in.readInt();
        mFrom = in.readInt();
    }

    public boolean isTemplateType() {
        return beatType == TYPE_TEMPLATE;
    }

    public boolean isUploadType() {
        return beatType == TYPE_UPLOAD;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beatType);
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(conf, flags);
        dest.writeParcelable(res, flags);
        dest.writeParcelable(beatUser, flags);
        dest.writeString(default_sid);
        dest.writeString(mixsongid);
        dest.writeByte((byte) (has_segements ? 1 : 0));
        dest.writeString(new Gson().toJson(play));
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeTypedList(mAudioSegements);
        dest.writeInt(mDefaultIndx);
        dest.writeInt(mMaterialType);
        dest.writeInt(mFrom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeatEntity> CREATOR = new Creator<BeatEntity>() {
        @Override
        public BeatEntity createFromParcel(Parcel in) {
            return new BeatEntity(in);
        }

        @Override
        public BeatEntity[] newArray(int size) {
            return new BeatEntity[size];
        }
    };

    /**
     * The template/beat settings: how many clips it takes, its cover and demo video.
     */
    public static class ConfBean implements Parcelable {
        public String cover;
        public String video_cover;
        public String video;
        public String videoId;
        /** Demo video length in seconds. */
        public float video_duration;
        /** Length of one clip segment in seconds. */
        public float segment_duration;
        public int min_media;
        public int max_media;
        public int best_media;
        /** 0 any media, else a MimeType group (see SelectionLauncher.mimeTypesForType). */
        public int select_type;
        public String sourceText;
        public long users;
        /** 1 plays the demo video in the preview, 0 plays the user's clips. */
        public int play_demo;

        public ConfBean() {
        }

        protected ConfBean(Parcel in) {
            cover = in.readString();
            video_cover = in.readString();
            video = in.readString();
            videoId = in.readString();
            video_duration = in.readFloat();
            segment_duration = in.readFloat();
            min_media = in.readInt();
            max_media = in.readInt();
            best_media = in.readInt();
            select_type = in.readInt();
            sourceText = in.readString();
            users = in.readLong();
            play_demo = in.readInt();
        }

        public boolean isPlayDemo() {
            return play_demo == 1 && !TextUtils.isEmpty(video);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cover);
            dest.writeString(video_cover);
            dest.writeString(video);
            dest.writeString(videoId);
            dest.writeFloat(video_duration);
            dest.writeFloat(segment_duration);
            dest.writeInt(min_media);
            dest.writeInt(max_media);
            dest.writeInt(best_media);
            dest.writeInt(select_type);
            dest.writeString(sourceText);
            dest.writeLong(users);
            dest.writeInt(play_demo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConfBean> CREATOR = new Creator<ConfBean>() {
            @Override
            public ConfBean createFromParcel(Parcel in) {
                return new ConfBean(in);
            }

            @Override
            public ConfBean[] newArray(int size) {
                return new ConfBean[size];
            }
        };
    }

    /**
     * The template's resource package (a zip); localPath is set once it is unpacked.
     */
    public static class ResBean implements Parcelable {
        public String name;
        public String url;
        public String digest;
        public int resId;
        public String localPath;

        public ResBean() {
        }

        protected ResBean(Parcel in) {
            name = in.readString();
            url = in.readString();
            digest = in.readString();
            resId = in.readInt();
            localPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(digest);
            dest.writeInt(resId);
            dest.writeString(localPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResBean> CREATOR = new Creator<ResBean>() {
            @Override
            public ResBean createFromParcel(Parcel in) {
                return new ResBean(in);
            }

            @Override
            public ResBean[] newArray(int size) {
                return new ResBean[size];
            }
        };
    }

    /**
     * The user who made the template.
     */
    public static class BeatUser implements Parcelable {
        public long kugouId;
        public String nickName;
        public String userLogo;
        public int identity;
        public boolean isFollow;

        public BeatUser() {
        }

        protected BeatUser(Parcel in) {
            kugouId = in.readLong();
            nickName = in.readString();
            userLogo = in.readString();
            identity = in.readInt();
            isFollow = in.readByte() != 0;
        }

        public void setFollowing(boolean follow) {
            this.isFollow = follow;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(kugouId);
            dest.writeString(nickName);
            dest.writeString(userLogo);
            dest.writeInt(identity);
            dest.writeByte((byte) (isFollow ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BeatUser> CREATOR = new Creator<BeatUser>() {
            @Override
            public BeatUser createFromParcel(Parcel in) {
                return new BeatUser(in);
            }

            @Override
            public BeatUser[] newArray(int size) {
                return new BeatUser[size];
            }
        };
    }
}
