package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The question of an activity pendant: its text, the answers to pick from, and the link that
 * explains the activity.
 */
public class SVActQuestion implements Parcelable, AreaInfo {
    public String id;
    public String title;
    public List<String> options;
    public String link;

    public SVActQuestion() {
    }

    protected SVActQuestion(Parcel in) {
        id = in.readString();
        title = in.readString();
        options = new ArrayList<String>();
        in.readStringList(options);
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeStringList(options != null ? options : new ArrayList<String>());
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVActQuestion> CREATOR = new Creator<SVActQuestion>() {
        @Override
        public SVActQuestion createFromParcel(Parcel in) {
            return new SVActQuestion(in);
        }

        @Override
        public SVActQuestion[] newArray(int size) {
            return new SVActQuestion[size];
        }
    };
}
