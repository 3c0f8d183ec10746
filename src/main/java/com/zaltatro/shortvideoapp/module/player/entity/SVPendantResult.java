package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * The activity pendant over a video (PendantProtocol): its icon, what a tap does (type 1 an
 * activity question, type 2 a link), whether the question opens by itself (showQuestion 1), and
 * the question.
 */
public class SVPendantResult implements Parcelable, AreaInfo {
    public String pendantId;
    public int type;
    public String icon;
    public String link;
    public int showQuestion;
    public SVActQuestion question;

    public SVPendantResult() {
    }

    protected SVPendantResult(Parcel in) {
        pendantId = in.readString();
        type = in.readInt();
        icon = in.readString();
        link = in.readString();
        showQuestion = in.readInt();
        question = in.readParcelable(SVActQuestion.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pendantId);
        dest.writeInt(type);
        dest.writeString(icon);
        dest.writeString(link);
        dest.writeInt(showQuestion);
        dest.writeParcelable(question, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVPendantResult> CREATOR = new Creator<SVPendantResult>() {
        @Override
        public SVPendantResult createFromParcel(Parcel in) {
            return new SVPendantResult(in);
        }

        @Override
        public SVPendantResult[] newArray(int size) {
            return new SVPendantResult[size];
        }
    };
}
