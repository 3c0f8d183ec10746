/*
 * Holds the two task lists shown on a points page and moves them between components as one
 * Parcelable. The outer module writes the two lists in turn, and each SvTaskList entry writes and
 * reads its own fields in one fixed order. The Parcel constructors must read everything back in
 * exactly the order it was written. buildTest returns a filled sample module, so screens can be
 * shown without a server response.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;

import java.util.ArrayList;
import java.util.List;

public class SvProduceIntegralModule implements Parcelable, AreaInfo {

    /**
     * Both lists are null on a module made with the no-argument constructor, and only the Parcel
     * constructor and buildTest assign them.
     */
    public List<SvTaskList> commonTaskList;
    public List<SvTaskList> elseTaskList;


    /**
     * One task entry. The string fields start as empty strings, so an entry made with the
     * no-argument constructor never holds null text. After a Parcel round trip they can be null,
     * because readString returns null wherever null was written.
     */
    public static class SvTaskList implements Parcelable, AreaInfo {
        public int taskConfId;//任务id
        public String taskName = "";//任务名称
        public String taskShortDesc = "";//副标题
        public String showIconUrl = "";//图标地址
        public String showLabelUrl = "";//标签图url
        public int rewardsIntegral;//奖励积分
        public int rewardsStatus;
        public int taskType;
        public int taskDetailTypeCode;//任务类型


        /**
         * Android finds this field by name to rebuild entries. That is how readList in the outer
         * Parcel constructor turns each written element back into an SvTaskList.
         */
        public static final Creator<SvTaskList> CREATOR = new Creator<SvTaskList>() {
            @Override
            public SvTaskList createFromParcel(Parcel source) {
                return new SvTaskList(source);
            }

            @Override
            public SvTaskList[] newArray(int size) {
                return new SvTaskList[size];
            }
        };

        public SvTaskList() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here is a contract with the Parcel constructor below. A field added or
            // moved in only one of the two places makes every later field read from the wrong
            // slot.
            dest.writeInt(this.taskConfId);
            dest.writeString(this.taskName);
            dest.writeString(this.taskShortDesc);
            dest.writeString(this.showIconUrl);
            dest.writeString(this.showLabelUrl);
            dest.writeInt(this.rewardsIntegral);
            dest.writeInt(this.rewardsStatus);
            dest.writeInt(this.taskType);
            dest.writeInt(this.taskDetailTypeCode);
        }

        protected SvTaskList(Parcel in) {
            this.taskConfId = in.readInt();
            this.taskName = in.readString();
            this.taskShortDesc = in.readString();
            this.showIconUrl = in.readString();
            this.showLabelUrl = in.readString();
            this.rewardsIntegral = in.readInt();
            this.rewardsStatus = in.readInt();
            this.taskType = in.readInt();
            this.taskDetailTypeCode = in.readInt();
        }
    }

    public static final Creator<SvProduceIntegralModule> CREATOR = new Creator<SvProduceIntegralModule>() {
        @Override
        public SvProduceIntegralModule createFromParcel(Parcel source) {
            return new SvProduceIntegralModule(source);
        }

        @Override
        public SvProduceIntegralModule[] newArray(int size) {
            return new SvProduceIntegralModule[size];
        }
    };

    public SvProduceIntegralModule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // commonTaskList is written before elseTaskList, and the constructor must read them in
        // that same order.
        dest.writeList(this.commonTaskList);
        dest.writeList(this.elseTaskList);
    }

    protected SvProduceIntegralModule(Parcel in) {
        // A new ArrayList is created before each readList, so both fields are non-null after
        // unparcelling. The SvTaskList class loader lets readList find the entry class for each
        // written element.
        this.commonTaskList = new ArrayList<SvProduceIntegralModule.SvTaskList>();
        in.readList(this.commonTaskList, SvProduceIntegralModule.SvTaskList.class.getClassLoader());
        this.elseTaskList = new ArrayList<SvProduceIntegralModule.SvTaskList>();
        in.readList(this.elseTaskList, SvProduceIntegralModule.SvTaskList.class.getClassLoader());
    }



    /**
     * Builds sample data in memory: five common tasks and one task in the other list.
     */
    public static SvProduceIntegralModule buildTest(){
        SvProduceIntegralModule module = new SvProduceIntegralModule();

        List<SvTaskList> commonTaskList = new ArrayList<>();
        List<SvTaskList> elseTaskList = new ArrayList<>();
        SvTaskList task;


        for (int i = 0; i < 5; i++) {
            task = new SvTaskList();
            commonTaskList.add(task);
            // For i from 0 to 4, rewardsStatus becomes 1 to 5 and both type codes equal i. For
            // example, i = 1 gives status 2, type 1 and detail code 1.
            task.rewardsStatus = i + 1;
            task.taskDetailTypeCode = i;
            task.taskType = i;
            String taskName = "";
            String iconUrl = "";
            String taskDesc = "";
            // Each case sets the name, icon, subtitle and reward, so the five common tasks get
            // 100, 50, 10, 10 and 10 points.
            switch (i) {
                case 0:
                    taskName = "注册账号";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "注册自己的账号";
                    task.rewardsIntegral = 100;
                    break;
                case 1:
                    taskName = "发布第一个卡点视频";
                    iconUrl = "https://lanhuapp.com/19cd5055-6e30-4e5e-a89b-1e766ed9c377";
                    taskDesc = "使用卡点功能制作首个视频";
                    task.rewardsIntegral = 50;
                    break;
                case 2:
                    taskName = "分享好友";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "将视频分享给好友观看";
                    task.rewardsIntegral = 10;
                    break;
                case 3:
                    taskName = "点赞他人视频";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "参与互动有更多人认识你";
                    task.rewardsIntegral = 10;
                    break;
                case 4:
                    taskName = "评论他人视频";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "参与互动有更多人认识你";
                    task.rewardsIntegral = 10;
                    break;
            }
            // The fields are assigned after the switch. showLabelUrl keeps its empty default and
            // taskConfId stays 0 for every sample entry.
            task.taskName = taskName;
            task.showIconUrl = iconUrl;
            task.taskShortDesc = taskDesc;
        }

        // The loop runs once, so only case 0 applies. The 100 points set first are overwritten to
        // 300, with status 1 and both type codes 0.
        for (int i = 0; i < 1; i++) {
            task = new SvTaskList();
            elseTaskList.add(task);
            task.rewardsIntegral = 100;
            task.rewardsStatus = i + 1;
            task.taskDetailTypeCode = i;
            task.taskType = i;
            String taskName = "";
            String iconUrl = "";
            String taskDesc = "";
            switch (i) {
                case 0:
                    taskName = "获得达人称号";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "点赞总数5000以上，且3个月 内活跃";
                    task.rewardsIntegral = 300;
                    break;
                case 1:
                    taskName = "发布第一个卡点视频";
                    iconUrl = "https://lanhuapp.com/19cd5055-6e30-4e5e-a89b-1e766ed9c377";
                    taskDesc = "使用卡点功能制作首个视频";
                    break;
                case 2:
                    taskName = "分享好友";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "将视频分享给好友观看";

                    break;
                case 3:
                    taskName = "点赞他人视频";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "参与互动有更多人认识你";

                    break;
                case 4:
                    taskName = "评论他人视频";
                    iconUrl = "https://lanhuapp.com/fa1252b9-2f25-4407-b310-1c6cfcd394ac";
                    taskDesc = "参与互动有更多人认识你";
                    break;
            }
            task.taskName = taskName;
            task.showIconUrl = iconUrl;
            task.taskShortDesc = taskDesc;
        }

        module.commonTaskList = commonTaskList;
        module.elseTaskList = elseTaskList;
        return module;
    }


}
