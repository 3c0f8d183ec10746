/*
 * Reward value object that can be parcelled and cached. writeToParcel and createFromParcel handle
 * the five fields in the same order, so the two must change together. equals treats any two awards
 * whose type is "empty", in any letter case, as equal, and otherwise compares only type and tplId.
 * hashCode uses the same grouping, so equal awards share a hash.
 */
package com.zaltatro.fanxing.modul.signin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.cache.model.CacheItem;

public class Award implements Parcelable, CacheItem {

    public int tplId;
    public String type;
    public int num;
    public String info;
    public String url;

    /**
     * Known type strings. equals and hashCode compare against the literal "empty" without regard
     * to case.
     */
    public static final String TYPE_GIFT = "Gift";
    public static final String TYPE_CAR = "Car";
    public static final String TYPE_STAR_CARD = "StarCard";
    public static final String TYPE_VIP = "Vip";
    public static final String TYPE_EMPTY = "empty";



    public Award() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel exactly; num, info and url are carried but
     * play no part in equality.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(tplId);
        parcel.writeString(type);
        parcel.writeInt(num);
        parcel.writeString(info);
        parcel.writeString(url);
    }

    public static final Creator<Award> CREATOR = new Creator<Award>() {
        public Award createFromParcel(Parcel in) {
            Award entity = new Award();
            entity.tplId =  in.readInt();
            entity.type =  in.readString();
            entity.num = in.readInt();
            entity.info = in.readString();
            entity.url = in.readString();
            return entity;
        }

        public Award[] newArray(int size) {
            return new Award[size];
        }
    };

    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof Award) {
            Award signAward = (Award) obj;
            // Types "EMPTY" and "empty" with tplIds 3 and 9 are equal. "Gift"/3 and "gift"/3 are
            // not, because the second branch compares case-sensitively.
            if (type.equalsIgnoreCase("empty") && signAward.type.equalsIgnoreCase("empty")) {
                isEqual = true;
            } else if (type.equals(signAward.type) && tplId == signAward.tplId) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null type hashes to tplId alone.
        if (type == null) {
            return tplId;
        }
        // Every empty-type award hashes to 0, matching equals, which ignores tplId for them.
        if (type.equalsIgnoreCase("empty")) {
            return 0;
        }
        // Type "Car" with tplId 2 gives 31 times the string's hash plus 2.
        return 31 * type.hashCode() + tplId;
    }

    @Override
    public String toString() {
        return "Award{" +
                "tplId=" + tplId +
                ", type='" + type + '\'' +
                ", num=" + num +
                ", info='" + info + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
