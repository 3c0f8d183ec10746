/*
 * A Parcelable payload describing one publish: an id, a song id, a hash and an ordered list of
 * items. Each item carries a sequence number, a duration and a video id. SMLvPublishRequest
 * serializes this object to JSON as video_body, and the Parcelable side lets it travel between
 * Android components.
 */
package com.zaltatro.svmontage.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.protocol.AreaInfo;

import java.util.List;

public class SMLvVideoBody implements Parcelable, AreaInfo {
    public String lvid;
    public String mixsongid;
    public String hash;
    public List<SMLvItem> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly. Reordering
        // either side shifts every later field.
        dest.writeString(this.lvid);
        dest.writeString(this.mixsongid);
        dest.writeString(this.hash);
        // writeTypedList records a null list as a marker, and createTypedArrayList reads that
        // marker back as null, so an absent list stays null after the round trip.
        dest.writeTypedList(this.items);
    }

    public SMLvVideoBody() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them, using SMLvItem.CREATOR to rebuild
     * each list element.
     */
    protected SMLvVideoBody(Parcel in) {
        this.lvid = in.readString();
        this.mixsongid = in.readString();
        this.hash = in.readString();
        this.items = in.createTypedArrayList(SMLvItem.CREATOR);
    }

    /**
     * Parcelable unmarshalling looks up this static CREATOR field, so it must keep this name and
     * stay public.
     */
    public static final Parcelable.Creator<SMLvVideoBody> CREATOR = new Parcelable.Creator<SMLvVideoBody>() {
        @Override
        public SMLvVideoBody createFromParcel(Parcel source) {
            return new SMLvVideoBody(source);
        }

        @Override
        public SMLvVideoBody[] newArray(int size) {
            return new SMLvVideoBody[size];
        }
    };

    /**
     * One entry of the items list. Its parcel layout is independent of the outer object but must
     * stay symmetric with its own constructor.
     */
    public static class SMLvItem implements Parcelable, AreaInfo {
        public int seq;
        public long seq_duration;
        public String video_id;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Items write video_id first, which differs from the field declaration order. The
            // constructor below reads in this same order, and both sides must change together.
            dest.writeString(this.video_id);
            dest.writeInt(this.seq);
            dest.writeLong(this.seq_duration);
        }

        public SMLvItem() {
        }

        protected SMLvItem(Parcel in) {
            this.video_id = in.readString();
            this.seq = in.readInt();
            this.seq_duration = in.readLong();
        }

        /**
         * Used by the outer class's createTypedArrayList to rebuild each element.
         */
        public static final Parcelable.Creator<SMLvItem> CREATOR = new Parcelable.Creator<SMLvItem>() {
            @Override
            public SMLvItem createFromParcel(Parcel source) {
                return new SMLvItem(source);
            }

            @Override
            public SMLvItem[] newArray(int size) {
                return new SMLvItem[size];
            }
        };
    }
}
