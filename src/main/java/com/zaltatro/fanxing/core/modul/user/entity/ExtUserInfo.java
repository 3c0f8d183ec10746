/*
 * Carries a user's extended account data: VIP level, status, balances, star card count, live-room
 * details and album, video and selfie counts. Only the star card, look, gift and three media-count
 * fields have setters, and every other field can only be read through this API. UserInfoHolder
 * reads just the VIP level from it and returns 0 when no instance is attached.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class ExtUserInfo implements AreaInfo {

    private int isLook;
    private int vip;//vip 等级
    private int status;//当前用户状态
    @Deprecated
    private double coin;//酷币数量 已废弃
    private double bean;// 乐币数量
    private int starCard;//明星卡数量
    private int isGift;//是否领取过礼包
    private long roomId;//用户房间号
    private String liveTimes;//直播次数
    private int lastLiveTime;//最近一次直播时间
    private int buyRichLevel;//可购买贵族等级
    private int albumCount;//相册数
    private int opusCount;//视频数
    private int imgCount;//自拍数

    public long getRoomId() {
        return roomId;
    }

    public double getBean() {
        return bean;
    }

    public String getLiveTimes() {
        return liveTimes;
    }

    public int getStatus() {
        return status;
    }

    public int getVip() {
        return vip;
    }

    public int getStarCard() {
        return starCard;
    }

    public void setStarCard(int starCard) {
        this.starCard = starCard;
    }

    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }


    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public int getIsGift() {
        return isGift;
    }

    public int getBuyRichLevel() {
        return buyRichLevel;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getLastLiveTime() {
        return lastLiveTime;
    }

    public int getOpusCount() {
        return opusCount;
    }

    public void setOpusCount(int opusCount) {
        this.opusCount = opusCount;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        // A negative count is ignored and the previous value is kept, so setImgCount(4) followed
        // by setImgCount(-1) leaves 4; zero is accepted.
        if (imgCount >= 0)
            this.imgCount = imgCount;
    }
}
