/*
 * Holds one push message's fields, pulled from a MiPush message by parseMessage and passed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel handle the eight
 * string fields in the same fixed order, so that order is the wire format. Missing extras become
 * defaults, except when the extras map itself is null.
 */
package com.zaltatro.fanxing.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

public class PushMsg implements Parcelable, AreaInfo {


	public String fx_msgId;
	public String fx_type; // 业务类型
	public String fx_extras;   // 扩展字段

	public String gid;    // 推送消息id
	public String pushTag;

	public String fxId;
	public String kgId;
	public String roomId;

	public PushMsg() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; moving or adding a field on
	 * only one side shifts every later value into the wrong field.
	 */
	protected PushMsg(Parcel in) {
		fx_msgId = in.readString();
		fx_type = in.readString();
		fx_extras = in.readString();

		gid = in.readString();
		pushTag = in.readString();

		fxId = in.readString();
		kgId = in.readString();
		roomId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order identical to the Parcel constructor.
		dest.writeString(fx_msgId);
		dest.writeString(fx_type);
		dest.writeString(fx_extras);

		dest.writeString(gid);
		dest.writeString(pushTag);

		dest.writeString(fxId);
		dest.writeString(kgId);
		dest.writeString(roomId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this factory through the static field named CREATOR, so the name must stay as
	 * is.
	 */
	public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
		@Override
		public PushMsg createFromParcel(Parcel source) {
			return new PushMsg(source);
		}

		@Override
		public PushMsg[] newArray(int size) {
			return new PushMsg[size];
		}
	};

	/**
	 * 键值
	 * fx_msgId    消息id，缺省为 -1
	 * fx_type     业务类型
	 * fx_extras   扩展字段
	 * fxId        目标用户        --> 可选
	 * kugouId     目标用户        --> 可选
	 * roomId      目标房间号      --> 可选
	 */
	public static PushMsg parseMessage(MiPushMessage message, String pushTag) {
		PushMsg pushMsg = new PushMsg();
		Map<String, String> extras = message.getExtra();
		// With a null extras map nothing is set, so every field, including gid and pushTag, stays
		// null. Otherwise a missing fx_msgId becomes "-1" and each other missing value becomes "".
		if (extras != null) {
			pushMsg.fx_msgId = extras.get("fx_msgId");
			pushMsg.fx_msgId = pushMsg.fx_msgId == null ? "-1" : pushMsg.fx_msgId;
			pushMsg.fx_type = extras.get("fx_type");
			pushMsg.fx_type = pushMsg.fx_type == null ? "" : pushMsg.fx_type;
			pushMsg.fx_extras = extras.get("fx_extras");
			pushMsg.fx_extras = pushMsg.fx_extras == null ? "" : pushMsg.fx_extras;

			// gid comes from the message id, not from the extras map.
			pushMsg.gid = message.getMessageId();
			pushMsg.gid = pushMsg.gid == null ? "" : pushMsg.gid;

			pushMsg.fxId = extras.get("fxId");
			pushMsg.fxId = pushMsg.fxId == null ? "" : pushMsg.fxId;
			// The extras key is "kugouId" while the field is kgId.
			pushMsg.kgId = extras.get("kugouId");
			pushMsg.kgId = pushMsg.kgId == null ? "" : pushMsg.kgId;
			pushMsg.roomId = extras.get("roomId");
			pushMsg.roomId = pushMsg.roomId == null ? "" : pushMsg.roomId;

			pushMsg.pushTag = pushTag;
		}
		return pushMsg;
	}

}
