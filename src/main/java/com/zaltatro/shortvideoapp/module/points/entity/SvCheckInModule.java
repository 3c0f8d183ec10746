/*
 * Parcelable data for the check-in area: a config, a streak count and one entry per day. In each
 * class, writeToParcel and the Parcel constructor must handle the fields in the same order, or
 * values land in the wrong fields. buildTest builds a seven-day sample with fixed statuses and
 * rewards.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class SvCheckInModule implements Parcelable, AreaInfo {

    public SvConfig conf;
    public int continuousDays;
    public List<SvCheckInList> checkInList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is conf, continuousDays, then the list. The Parcel constructor reads them back
        // in exactly this order.
        dest.writeParcelable(this.conf, flags);
        dest.writeInt(this.continuousDays);
        dest.writeTypedList(this.checkInList);
    }

    public SvCheckInModule() {
    }

    protected SvCheckInModule(Parcel in) {
        this.conf = in.readParcelable(SvConfig.class.getClassLoader());
        this.continuousDays = in.readInt();
        // A list written as null comes back as null from createTypedArrayList, not as an empty
        // list.
        this.checkInList = in.createTypedArrayList(SvCheckInList.CREATOR);
    }

    public static final Parcelable.Creator<SvCheckInModule> CREATOR = new Parcelable.Creator<SvCheckInModule>() {
        @Override
        public SvCheckInModule createFromParcel(Parcel source) {
            return new SvCheckInModule(source);
        }

        @Override
        public SvCheckInModule[] newArray(int size) {
            return new SvCheckInModule[size];
        }
    };

    /**
     * Builds sample data starting at the current time, with a streak of 3 and a check-in reminder
     * value of 3.
     */
    public static SvCheckInModule buildTest() {
        SvCheckInModule checkInModule = new SvCheckInModule();
        SvConfig conf = new SvConfig();
        conf.checkInRemind = 3;
        List<SvCheckInList> checkInLists = new ArrayList<>();
        // One day in milliseconds, 86,400,000. This is computed in int arithmetic, which fits well
        // below the int limit, and then widened to long.
        long gap = 24 * 60 * 60 * 1000;
        long currentTimeInMills = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            SvCheckInList info = new SvCheckInList();
            // Day i falls i days after now: i = 0 is now, i = 6 is six days later.
            info.checkInDate =  i * gap + currentTimeInMills;
            // Indices 0 and 1 get status 2 and reward 20, index 2 gets status 1 and reward 30, and
            // indices 3 to 6 get status 0 and reward 40.
            if (i > 2 ) {
                info.checkInStatus = 0;
                info.rewardsIntegral = 40;
            } else if(i < 2){
                info.checkInStatus = 2;
                info.rewardsIntegral = 20;
            }else{
                info.checkInStatus = 1;
                info.rewardsIntegral = 30;
            }

            // Only index 3 is marked as today. The flag is an int, 1 or 0.
            info.isToday = i == 3 ? 1 : 0;
            checkInLists.add(info);
        }
        checkInModule.conf = conf;
        checkInModule.checkInList = checkInLists;
        checkInModule.continuousDays = 3;
        return checkInModule;
    }

    /**
     * Two int settings, written and read in the same order.
     */
    public static class SvConfig implements Parcelable, AreaInfo {
        public int checkInRemind;
        public int makeUpCheckInCost;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.checkInRemind);
            dest.writeInt(this.makeUpCheckInCost);
        }

        public SvConfig() {
        }

        protected SvConfig(Parcel in) {
            this.checkInRemind = in.readInt();
            this.makeUpCheckInCost = in.readInt();
        }

        public static final Creator<SvConfig> CREATOR = new Creator<SvConfig>() {
            @Override
            public SvConfig createFromParcel(Parcel source) {
                return new SvConfig(source);
            }

            @Override
            public SvConfig[] newArray(int size) {
                return new SvConfig[size];
            }
        };
    }

    /**
     * One day's check-in entry.
     */
    public static class SvCheckInList implements Parcelable, AreaInfo {

        public long checkInDate;
        public int checkInStatus;
        public int rewardsIntegral;
        public int isToday;

        /**
         * New entries start with the red point shown. In a parcel it travels as byte 1 or 0, and
         * any non-zero byte reads back as true.
         */
        public boolean showRedPoint = true;

        public SvCheckInList() {
        }

        protected SvCheckInList(Parcel in) {
            this.checkInDate = in.readLong();
            this.checkInStatus = in.readInt();
            this.rewardsIntegral = in.readInt();
            this.isToday = in.readInt();
            this.showRedPoint = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.checkInDate);
            dest.writeInt(this.checkInStatus);
            dest.writeInt(this.rewardsIntegral);
            dest.writeInt(this.isToday);
            dest.writeByte(this.showRedPoint ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<SvCheckInList> CREATOR = new Parcelable.Creator<SvCheckInList>() {
            @Override
            public SvCheckInList createFromParcel(Parcel source) {
                return new SvCheckInList(source);
            }

            @Override
            public SvCheckInList[] newArray(int size) {
                return new SvCheckInList[size];
            }
        };
    }
}
