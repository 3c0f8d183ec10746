/*
 * The data of the points detail screen: a top summary, a module about points soon to expire, and
 * the list of detail records, all Parcelable. writeToParcel writes the top module, the typed list
 * and then the expire module. The Parcel constructor reads them back in that order, loading each
 * nested module with its own class loader. buildTest fills every part with fixed local sample
 * values, which the list fragment uses to fill its adapter.
 */
package com.zaltatro.shortvideoapp.module.points.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class SvPointsDetailHomeEntity implements Parcelable, AreaInfo {


    /**
     * The top summary. If it is null, writeParcelable writes a null marker and it reads back as
     * null.
     */
    public SvPointsTopModule userIntegralModule4Detail;
    /**
     * The detail records. If null is written, createTypedArrayList returns null; otherwise it
     * returns a new list.
     */
    public List<SvPointsDetailEntity> integralDetailList;

    /**
     * Builds 30 sample records stamped with the current time. The kind of each record follows i %
     * 7: slots 0 to 5 earn points (status 1) and slot 6 spends them (status 2). For example, i =
     * 13 gives 6, a 1000-point spend. Over 30 records, i = 6, 13, 20 and 27 are spends and the
     * other 26 are earnings.
     */
    public static SvPointsDetailHomeEntity buildTest() {
        SvPointsTopModule topModule = new SvPointsTopModule();
        // The sample total is fixed and is not summed from the records below.
        topModule.totalActiveIntegralCount = 6433;
        SvWillExpireModule willExpireModule = new SvWillExpireModule();
        // Sample values: 100 points expire in 3 days. The rule text is what the fragment shows in
        // its tips popup.
        willExpireModule.willExpireDays = 3;
        willExpireModule.willExpireIntegral = 100;
        willExpireModule.willExpireRuleText = "每笔积分有效期60天 记得话掉哦";
        List<SvPointsDetailEntity> detailEntities = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            SvPointsDetailEntity detailEntity = new SvPointsDetailEntity();
            detailEntities.add(detailEntity);
            detailEntity.insertTime = System.currentTimeMillis();
            int index = i % 7;
            // Cases 3 to 5 repeat the values of case 0, so earnings are either 20 or 50 points.
            switch (index) {
                case 0:
                    detailEntity.detailDesc = "签到奖励";
                    detailEntity.integral = 20;
                    detailEntity.status = 1;
                    break;
                case 1:
                    detailEntity.detailDesc = "发布第一个卡点视频";
                    detailEntity.integral = 50;
                    detailEntity.status = 1;
                    break;
                case 2:
                    detailEntity.detailDesc = "首次获得第一个赞";
                    detailEntity.integral = 50;
                    detailEntity.status = 1;
                    break;
                case 3:
                case 4:
                case 5:
                    detailEntity.detailDesc = "签到奖励";
                    detailEntity.integral = 20;
                    detailEntity.status = 1;
                    break;

                case 6:
                    detailEntity.detailDesc = "兑换LumoVIP（3天）";
                    detailEntity.integral = 1000;
                    detailEntity.status = 2;
                    break;
            }


        }


        SvPointsDetailHomeEntity homeEntity = new SvPointsDetailHomeEntity();
        homeEntity.integralDetailList = detailEntities;
        homeEntity.userIntegralModule4Detail = topModule;
        homeEntity.willExpireModule = willExpireModule;
        return homeEntity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: top module, list, expire module. The Parcel constructor reads them in the same
        // order.
        dest.writeParcelable(this.userIntegralModule4Detail, flags);
        // writeTypedList stores no class names, so the read side needs
        // SvPointsDetailEntity.CREATOR.
        dest.writeTypedList(this.integralDetailList);
        dest.writeParcelable(this.willExpireModule, flags);
    }

    public SvPointsDetailHomeEntity() {
    }

    protected SvPointsDetailHomeEntity(Parcel in) {
        // The class loader of the module class lets the Parcel find that nested type's CREATOR.
        this.userIntegralModule4Detail = in.readParcelable(SvPointsTopModule.class.getClassLoader());
        this.integralDetailList = in.createTypedArrayList(SvPointsDetailEntity.CREATOR);
        this.willExpireModule = in.readParcelable(SvWillExpireModule.class.getClassLoader());
    }

    public static final Parcelable.Creator<SvPointsDetailHomeEntity> CREATOR = new Parcelable.Creator<SvPointsDetailHomeEntity>() {
        @Override
        public SvPointsDetailHomeEntity createFromParcel(Parcel source) {
            return new SvPointsDetailHomeEntity(source);
        }

        @Override
        public SvPointsDetailHomeEntity[] newArray(int size) {
            return new SvPointsDetailHomeEntity[size];
        }
    };

    /**
     * 顶部模块
     */
    public static class SvPointsTopModule implements Parcelable, AreaInfo {


        /**
         * The total of active points shown in the top module. It stays 0 until set.
         */
        int totalActiveIntegralCount = 0;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.totalActiveIntegralCount);
        }

        public SvPointsTopModule() {
        }

        protected SvPointsTopModule(Parcel in) {
            this.totalActiveIntegralCount = in.readInt();
        }

        public static final Parcelable.Creator<SvPointsTopModule> CREATOR = new Parcelable.Creator<SvPointsTopModule>() {
            @Override
            public SvPointsTopModule createFromParcel(Parcel source) {
                return new SvPointsTopModule(source);
            }

            @Override
            public SvPointsTopModule[] newArray(int size) {
                return new SvPointsTopModule[size];
            }
        };
    }

    /**
     * 即将过期模块
     */
    public SvWillExpireModule willExpireModule;

    /**
     * Points soon to expire, the days left, and the rule text shown in the fragment's popup. It is
     * parcelled as two ints followed by a string.
     */
    public static class SvWillExpireModule implements Parcelable, AreaInfo {

        int willExpireIntegral;
        int willExpireDays;
        String willExpireRuleText;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor below: amount, days, then rule text.
            dest.writeInt(this.willExpireIntegral);
            dest.writeInt(this.willExpireDays);
            dest.writeString(this.willExpireRuleText);
        }

        public SvWillExpireModule() {
        }

        protected SvWillExpireModule(Parcel in) {
            this.willExpireIntegral = in.readInt();
            this.willExpireDays = in.readInt();
            this.willExpireRuleText = in.readString();
        }

        public static final Parcelable.Creator<SvWillExpireModule> CREATOR = new Parcelable.Creator<SvWillExpireModule>() {
            @Override
            public SvWillExpireModule createFromParcel(Parcel source) {
                return new SvWillExpireModule(source);
            }

            @Override
            public SvWillExpireModule[] newArray(int size) {
                return new SvWillExpireModule[size];
            }
        };
    }

}
