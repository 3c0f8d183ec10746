/*
 * Holds one notification message (id, sender nickname, content, title, event type) and carries it
 * between components as a Parcelable. Equality and hashing use only the nickname, so list code
 * treats two messages from the same sender as duplicates.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.IEntity;

public class MsgContentEntity implements Parcelable, IEntity {
    public long msg_id;//": 122367153,
    public String nick_name = "";
    public String content = "";//": "赞了我",
    public String title = "";//": "我的作品1",
    public int type;//事件的类型

    public MsgContentEntity() {

    }

    /**
     * Leaves type at its default 0; only the parcel constructor or a direct field write sets it.
     */
    public MsgContentEntity(long msg_id, String nick_name, String content, String title) {
        this.msg_id = msg_id;
        this.nick_name = nick_name;
        this.content = content;
        this.title = title;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected MsgContentEntity(Parcel in) {
        msg_id = in.readLong();
        nick_name = in.readString();
        content = in.readString();
        title = in.readString();
        type = in.readInt();
    }

    public static final Creator<MsgContentEntity> CREATOR = new Creator<MsgContentEntity>() {
        @Override
        public MsgContentEntity createFromParcel(Parcel parcel) {
            return new MsgContentEntity(parcel);
        }

        @Override
        public MsgContentEntity[] newArray(int size) {
            return new MsgContentEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(msg_id);
        parcel.writeString(nick_name);
        parcel.writeString(content);
        parcel.writeString(title);
        parcel.writeInt(type);
    }


    /**
     * Two messages are equal when their nick_name strings match, whatever their id, content, title
     * or type. hashCode uses the same field, so the pair stays consistent for hash collections and
     * List.contains.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof MsgContentEntity
                && nick_name.equals(((MsgContentEntity) obj).nick_name)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return nick_name.hashCode();
    }
}
