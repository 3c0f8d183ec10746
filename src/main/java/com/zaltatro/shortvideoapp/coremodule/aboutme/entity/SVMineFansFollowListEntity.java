/*
 * Carries one page of fan or followed users: a total count, a hasNext flag and the user list, all
 * passable through a Parcel. The outer entity writes its list with writeTypedList, which calls
 * each nested user's writeToParcel, and reads it back through the nested CREATOR. Nested users are
 * equal when their kugou_id matches, so collections can drop the same user when it appears on more
 * than one page.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.IEntity;

import java.util.List;

/**
 * 用作【粉丝】和【关注】的实体
 */
public class SVMineFansFollowListEntity implements IEntity ,Parcelable{
    public int count;
    public boolean hasNext;
    public List<SVMineFansFollowEntity> list;

    /**
     * Reached only through CREATOR. The boolean comes back from a single byte, 1 for true and 0
     * for false, because writeToParcel stores it with writeByte.
     */
    protected SVMineFansFollowListEntity(Parcel in) {
        count = in.readInt();
        hasNext = in.readByte() != 0;
        list = in.createTypedArrayList(SVMineFansFollowEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeTypedList(list);
    }

    public static final Creator<SVMineFansFollowListEntity> CREATOR = new Creator<SVMineFansFollowListEntity>() {
        @Override
        public SVMineFansFollowListEntity createFromParcel(Parcel parcel) {
            return new SVMineFansFollowListEntity(parcel);
        }

        @Override
        public SVMineFansFollowListEntity[] newArray(int i) {
            return new SVMineFansFollowListEntity[i];
        }
    };


    /**
     * One fan or followed user, with public fields filled directly.
     */
    public static class SVMineFansFollowEntity implements IEntity, Parcelable {
        public String img;
        public long kugou_id;
        public long user_id;
        public String nick_name;
        public long time;//": 24,
        public String sign;//": "我们的水电费",
        public int isFollow;//": 0

        public String letter;//头字母
        public int status;

        public SVMineFansFollowEntity() {
        }

        /**
         * Reads status before letter, which matches writeToParcel rather than the field
         * declaration order; both sides must change together.
         */
        protected SVMineFansFollowEntity(Parcel in) {
            img = in.readString();
            kugou_id = in.readLong();
            user_id = in.readLong();
            nick_name = in.readString();
            time = in.readLong();
            sign = in.readString();
            isFollow = in.readInt();
            status = in.readInt();
            letter = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeLong(kugou_id);
            dest.writeLong(user_id);
            dest.writeString(nick_name);
            dest.writeLong(time);
            dest.writeString(sign);
            dest.writeInt(isFollow);
            dest.writeInt(status);
            dest.writeString(letter);
        }

        public static final Creator<SVMineFansFollowEntity> CREATOR = new Creator<SVMineFansFollowEntity>() {
            @Override
            public SVMineFansFollowEntity createFromParcel(Parcel in) {
                return new SVMineFansFollowEntity(in);
            }

            @Override
            public SVMineFansFollowEntity[] newArray(int size) {
                return new SVMineFansFollowEntity[size];
            }
        };

        /**
         * Equality rests on kugou_id alone, so two entries with the same id but a different
         * user_id or nickname count as one user. hashCode boxes the same id to stay consistent
         * with this.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof SVMineFansFollowEntity && ((SVMineFansFollowEntity) obj).kugou_id == kugou_id ){
                return true;
            }
            return false;
        }
        @Override
        public int hashCode() {
            return (Long.valueOf(kugou_id)).hashCode();
        }
    }
}
