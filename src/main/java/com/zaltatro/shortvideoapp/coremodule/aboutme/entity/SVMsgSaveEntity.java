/*
 * Keeps, for one user identified by kugouId, the counters and recent items of six notification
 * categories (likes, comments, follows, costar, official, mentions), and can be parceled as a
 * whole. Each category field starts null and is created on first access through its getter, so
 * callers never receive null. Parceling writes unset categories as nulls, so a restored copy keeps
 * them null until a getter runs.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.shortvideo.common.base.entity.IEntity;

/**
 * 暂时存储在内存中保存的实体和未读消息控制
 */

public class SVMsgSaveEntity implements Parcelable ,IEntity{
    private SVOfflineMsgEntity likes;  //被点赞通知
    private SVOfflineMsgEntity comments;//被评论通知
    private SVOfflineMsgEntity focus;//被关注通知
    private SVOfflineMsgEntity costar;//合唱关注通知
    private SVOfflineMsgEntity zhushou;//官方关注通知
    private SVOfflineMsgEntity atme; //被at通知

    public long kugouId;//保存消息对应的用户


    public SVMsgSaveEntity(long kugouId){
        this.kugouId = kugouId;
    }

    /**
     * Same lazy pattern as the other five getters. The returned object is the stored one, so
     * changing it changes this entity.
     */
    public SVOfflineMsgEntity getLikes() {
        if(likes == null){
            likes = new SVOfflineMsgEntity();
        }
        return likes;
    }

    public SVOfflineMsgEntity getComments() {
        if(comments == null){
            comments = new SVOfflineMsgEntity();
        }
        return comments;
    }

    public SVOfflineMsgEntity getFocus() {
        if(focus == null){
            focus = new SVOfflineMsgEntity();
        }
        return focus;
    }

    public SVOfflineMsgEntity getCostar() {
        if(costar == null){
            costar = new SVOfflineMsgEntity();
        }
        return costar;
    }

    public SVOfflineMsgEntity getZhushou() {
        if(zhushou == null){
            zhushou = new SVOfflineMsgEntity();
        }
        return zhushou;
    }

    public SVOfflineMsgEntity getAtme() {
        if(atme == null){
            atme = new SVOfflineMsgEntity();
        }
        return atme;
    }

    /**
     * Reads kugouId first, then the six categories in the order writeToParcel writes them. Each
     * readParcelable yields null for a category that was never created before writing.
     */
    protected SVMsgSaveEntity(Parcel in) {
        kugouId = in.readLong();
        likes = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        comments = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        focus = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        costar = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        zhushou = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
        atme = in.readParcelable(SVOfflineMsgEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kugouId);
        dest.writeParcelable(likes, flags);
        dest.writeParcelable(comments, flags);
        dest.writeParcelable(focus, flags);
        dest.writeParcelable(costar, flags);
        dest.writeParcelable(zhushou, flags);
        dest.writeParcelable(atme, flags);

    }


    public static final Creator<SVMsgSaveEntity> CREATOR = new Creator<SVMsgSaveEntity>() {
        @Override
        public SVMsgSaveEntity createFromParcel(Parcel parcel) {
            return new SVMsgSaveEntity(parcel);
        }

        @Override
        public SVMsgSaveEntity[] newArray(int i) {
            return new SVMsgSaveEntity[i];
        }
    };

    /**
     * Renders the whole object through JsonUtils.toJson instead of listing fields by hand.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
