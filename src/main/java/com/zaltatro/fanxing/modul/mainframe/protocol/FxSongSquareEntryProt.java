/*
 * Describes one song-square entry protocol and its headline card data. The protocol half only
 * supplies its config key and passes null to the base constructor. FxHomeHeadline holds one
 * headline card: a count, nickname, logo, image, reward, song name and two animation paths, with a
 * display position read from config. The card can be sent through a Parcel by writing and reading
 * fields in one fixed order.
 */
package com.zaltatro.fanxing.modul.mainframe.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * Minimal protocol subclass: the request behaviour comes from BaseProtocol, selected by the key
 * returned below.
 */
public class FxSongSquareEntryProt extends BaseProtocol {
    @Override
    protected FxConfigKey getConfigKey() {
        return ConfigKeys.SONG_SQUARE_ENTRY;
    }

    protected FxSongSquareEntryProt() {
        super(null);
    }

    /**
     * String fields start as "" so getters on a freshly built card never return null; a card
     * rebuilt from a Parcel takes whatever strings were written, which may be null.
     */
    public static class FxHomeHeadline implements Parcelable, AreaInfo {
        private int total;
        private String nickName = "";
        private String starLogo = "";
        private String imgPath = "";
        private int rewardAmount;
        private String songName = "";
        private int mPosition;
        private String animationPath = "";
        private String mfxAnimationPath = "";

        public FxHomeHeadline()
        {
            // Only the no-argument constructor reads the position from config; -1 is returned when
            // "oss_headlinePosition" is not set. The Parcel constructor restores the position from
            // the Parcel instead.
            mPosition = ConfigHelper.getInt("oss_headlinePosition", -1);
        }

        public void setAnimationPath(String animationPath) {
            this.animationPath = animationPath;
        }

        public void setMfxAnimationPath(String animationPath)
        {
            this.mfxAnimationPath = animationPath;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String value) {
            this.nickName = value;
        }

        public String getStarLogo() {
            return starLogo;
        }

        public void setStarLogo(String starLogo) {
            this.starLogo = starLogo;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public int getRewardAmount()
        {
            return rewardAmount;
        }

        public void setRewardAmount(int rewardAmount)
        {
            this.rewardAmount = rewardAmount;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public int getPosition(){
            return mPosition;
        }

        public String getAnimationPath()
        {
            // The second path takes priority: if mfxAnimationPath is "" or null, animationPath is
            // returned, otherwise mfxAnimationPath.
            return TextUtils.isEmpty(mfxAnimationPath) ? animationPath : mfxAnimationPath;
        }

        @Override
        public String toString() {
            // Both animation paths are left out of this text form.
            return "FxHomeHeadline{" +
                    "total=" + total +
                    ", nickName='" + nickName + '\'' +
                    ", starLogo='" + starLogo + '\'' +
                    ", imgPath='" + imgPath + '\'' +
                    ", rewardAmount=" + rewardAmount +
                    ", songName='" + songName + '\'' +
                    ", mPosition=" + mPosition +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in FxHomeHeadline(Parcel) field for
            // field, or later values are read into the wrong fields. mfxAnimationPath is not
            // written, so on a rebuilt card getAnimationPath falls back to animationPath.
            dest.writeInt(this.total);
            dest.writeString(this.nickName);
            dest.writeString(this.starLogo);
            dest.writeString(this.imgPath);
            dest.writeInt(this.rewardAmount);
            dest.writeString(this.songName);
            dest.writeInt(this.mPosition);
            dest.writeString(this.animationPath);
        }

        protected FxHomeHeadline(Parcel in) {
            this.total = in.readInt();
            this.nickName = in.readString();
            this.starLogo = in.readString();
            this.imgPath = in.readString();
            this.rewardAmount = in.readInt();
            this.songName = in.readString();
            this.mPosition = in.readInt();
            this.animationPath = in.readString();
        }

        public static final Creator<FxHomeHeadline> CREATOR = new Creator<FxHomeHeadline>() {
            @Override
            public FxHomeHeadline createFromParcel(Parcel source) {
                return new FxHomeHeadline(source);
            }

            @Override
            public FxHomeHeadline[] newArray(int size) {
                return new FxHomeHeadline[size];
            }
        };

        /**
         * Puts the count in front of a fixed Chinese suffix; for total 3 the text starts with "3".
         */
        public String getSubCoverTxt(){
            return total + "个悬赏点歌正在进行中";
        }
    }
}
