/*
 * Holds one entry of the hot music MV list and lets it travel in a Parcel. Identity rests on
 * audio_id alone, which lets list merging find an existing entry with indexOf.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.model.base.AreaInfo;

public class SVMusicMVInfoEntity implements Parcelable, AreaInfo {
    /**
     * Both creator methods delegate to the helpers above them, so the Parcel constructor is the
     * only read path.
     */
    public static final Creator<SVMusicMVInfoEntity> CREATOR = new Creator<SVMusicMVInfoEntity>() {
        public SVMusicMVInfoEntity readEntity(Parcel in) {
            return new SVMusicMVInfoEntity(in);
        }

        public SVMusicMVInfoEntity[] newEntityArray(int size) {
            return new SVMusicMVInfoEntity[size];
        }

        @Override
        public SVMusicMVInfoEntity createFromParcel(Parcel parcel) {
            return readEntity(parcel);
        }

        @Override
        public SVMusicMVInfoEntity[] newArray(int size) {
            return newEntityArray(size);
        }
    };
    /**
     * These defaults apply only through the no-arg constructor; the Parcel constructor overwrites
     * every field.
     */
    public String cover = "";
    public String hash = "";
    public int audio_id;
    public String song_name = "";
    public int videos = 0;

    protected SVMusicMVInfoEntity(Parcel in) {
        // Read order must match writeToParcel exactly: audio_id, cover, song_name, hash, videos.
        this.audio_id = in.readInt();
        this.cover = in.readString();
        this.song_name = in.readString();
        this.hash = in.readString();
        this.videos = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof SVMusicMVInfoEntity) {
            return this.audio_id == ((SVMusicMVInfoEntity) o).audio_id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only audio_id.
        return this.audio_id;
    }

    public SVMusicMVInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.audio_id);
        dest.writeString(this.cover);
        dest.writeString(this.song_name);
        dest.writeString(this.hash);
        dest.writeInt(this.videos);
    }
}
