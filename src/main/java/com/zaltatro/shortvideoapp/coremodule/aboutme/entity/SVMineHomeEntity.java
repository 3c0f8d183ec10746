/*
 * Holds the profile and counters shown on a user's "mine" page and can be parceled. Counters are
 * kept as strings that default to "0", and text fields default to empty. update copies another
 * instance into this one by writing it to a scratch Parcel and reading it back with the same
 * reader the parcel constructor uses. For that reason writeToParcel and updateFrom must list the
 * same fields in the same order.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.IEntity;

/**表示"我的"页面需要的数据
 */

public class SVMineHomeEntity implements IEntity, Parcelable {
    public String comments = "0";//": 22,
    public String fans = "0";//": 1212,
    public String favorite = "0";//": 2,
    public String follows = "0";//": 601,
    public String img = "";
    public long kugou_id;
    public String likes = "0";//": 5520,
    public String location = "";//": "云南",
    public String nick_name = "";
    public String opus = "0";//": 8,
    public String sex = "";//": "男",
    public String sign = "";//": "纠结地签名，写个毛线？"
    public long user_id;
    public int star_status = 0;//是否是明星     1:是   0：否
    public int focus_status;//用户的关注状态
    public int attach;//附加作品总数量
    public int kugou_status;
    public int tme_status;
    public int super_status;
    public String lvs = "0";

    public SVMineHomeEntity() {

    }

    protected SVMineHomeEntity(Parcel in) {
        updateFrom(in);
    }

    public static final Creator<SVMineHomeEntity> CREATOR = new Creator<SVMineHomeEntity>() {
        @Override
        public SVMineHomeEntity createFromParcel(Parcel in) {
            return new SVMineHomeEntity(in);
        }

        @Override
        public SVMineHomeEntity[] newArray(int size) {
            return new SVMineHomeEntity[size];
        }
    };

    /**
     * True only when star_status is exactly 1; any other value, including the default 0, means not
     * a star.
     */
    public boolean isSingerStatus() {
        return star_status == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comments);
        dest.writeString(fans);
        dest.writeString(favorite);
        dest.writeString(follows);
        dest.writeString(img);
        dest.writeLong(kugou_id);
        dest.writeString(likes);
        dest.writeString(location);
        dest.writeString(nick_name);
        dest.writeString(opus);
        dest.writeString(sex);
        dest.writeString(sign);
        dest.writeLong(user_id);
        dest.writeInt(star_status);
        dest.writeInt(focus_status);
        dest.writeInt(attach);
        dest.writeInt(kugou_status);
        dest.writeInt(tme_status);
        dest.writeInt(super_status);
        dest.writeString(lvs);
    }

    /**
     * Overwrites every field, reading from the parcel's current position in writeToParcel order;
     * both the parcel constructor and update use it.
     */
    private void updateFrom(Parcel dest) {
        comments = dest.readString();
        fans = dest.readString();
        favorite = dest.readString();
        follows = dest.readString();
        img = dest.readString();
        kugou_id = dest.readLong();
        likes = dest.readString();
        location = dest.readString();
        nick_name = dest.readString();
        opus = dest.readString();
        sex = dest.readString();
        sign = dest.readString();
        user_id = dest.readLong();
        star_status = dest.readInt();
        focus_status = dest.readInt();
        attach = dest.readInt();
        kugou_status = dest.readInt();
        tme_status = dest.readInt();
        super_status = dest.readInt();
        lvs = dest.readString();
    }

    /**
     * Copies every field from other, including nulls and zeros, so this object keeps none of its
     * own values afterwards; a null other leaves it unchanged. Rewinding the position before the
     * read makes it start at the first written field, and recycle returns the scratch Parcel to
     * the pool.
     */
    public void update(SVMineHomeEntity other) {
        if (other != null) {
            Parcel otherParcel = Parcel.obtain();
            otherParcel.setDataPosition(0);
            other.writeToParcel(otherParcel, 1);

            otherParcel.setDataPosition(0);
            updateFrom(otherParcel);

            otherParcel.recycle();
        }
    }
}
