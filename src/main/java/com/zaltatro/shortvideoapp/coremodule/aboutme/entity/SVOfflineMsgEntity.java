/*
 * Holds one notification category's unread count, latest event time and a short list of recent
 * messages, and merges freshly pulled data into itself. update either replaces or adds to the
 * count, depending on isOnlyLast. It then either replaces the item list or merges into it through
 * removeMuiltItem. That merge removes duplicate nicknames, puts new items first, drops blank
 * nicknames and keeps at most five.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.entity.IEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 短消息公用实体
 */

public class SVOfflineMsgEntity implements Parcelable , IEntity {
    public int count;
    public long latest_time;
    private List<MsgContentEntity> items;

    public SVOfflineMsgEntity() {


    }

    /**
     * Creates the list on first call, so it never returns null; callers change the returned list
     * directly.
     */
    public List<MsgContentEntity> getItems() {
        if(items == null){
            items = new ArrayList<>();
        }return items;
    }

    protected SVOfflineMsgEntity(Parcel in) {
        count = in.readInt();
        latest_time = in.readLong();
        items = in.createTypedArrayList(MsgContentEntity.CREATOR);
    }

    public static final Creator<SVOfflineMsgEntity> CREATOR = new Creator<SVOfflineMsgEntity>() {
        @Override
        public SVOfflineMsgEntity createFromParcel(Parcel in) {
            return new SVOfflineMsgEntity(in);
        }

        @Override
        public SVOfflineMsgEntity[] newArray(int size) {
            return new SVOfflineMsgEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeLong(latest_time);
        dest.writeTypedList(items);
    }


    /**
     *
     * @param isOnlyLast 是否为只拉最新的单条消息
     * @param isMuiltNick 是否是同一个人滤重
     * @param entity 拉取的消息实体
     */
    public void update(boolean isOnlyLast,boolean isMuiltNick,SVOfflineMsgEntity entity) {
        // With isOnlyLast the incoming count replaces ours, and a zero or negative count resets it
        // to 0 while leaving the time and items alone. Otherwise a positive count is added (3 then
        // 2 gives 5), and a non-positive one changes nothing. Whenever items are taken,
        // isMuiltNick merges them via removeMuiltItem; otherwise they replace the list.
        if(entity != null){
            if(isOnlyLast){
                if(entity.count <= 0){
                    count = 0;
                }else {
                        this.count = entity.count;
                        this.latest_time = entity.latest_time;
                        if(entity.getItems() != null && !entity.getItems().isEmpty()){
                            if(isMuiltNick){//滤重处理逻辑
                                removeMuiltItem(entity.getItems());
                            }else if(!entity.getItems().isEmpty()){
                                getItems().clear();
                                getItems().addAll(0, entity.getItems());
                            }
                        }

                }
            }else{
                if(entity.count > 0){
                    this.count += entity.count;
                    this.latest_time = entity.latest_time;
                    if(entity.getItems() != null && !entity.getItems().isEmpty()){
                        if(isMuiltNick){//滤重处理逻辑
                            removeMuiltItem(entity.getItems());
                        }else if(!entity.getItems().isEmpty()){
                            getItems().clear();
                            getItems().addAll(0, entity.getItems());
                        }
                    }
                }
            }
        }
    }

    /**
     * Example by nickname: existing [A,B,C] and source [B,D] first drop B, giving [A,C]. Source is
     * then inserted from its end at index 0, giving [B,D,A,C]. Finally, entries with a null or
     * empty nickname are removed, and everything after the fifth kept entry is dropped. If the
     * source repeats a nickname, the copy at the higher index is the one kept.
     */
    public void removeMuiltItem(List<MsgContentEntity> sourceItems){
        //移除之前列表存在的重复的
        Iterator<MsgContentEntity> it = getItems().iterator();
        while (it.hasNext()){
            MsgContentEntity cur = it.next();
            if(sourceItems.contains(cur)){
                it.remove();
            }
        }
        //向列表加入新请求回来的列表数据
        int size = sourceItems.size();
        for(int i=size-1;i>=0;i--){
            MsgContentEntity cur = sourceItems.get(i);
            if(!getItems().contains(cur)){
                getItems().add(0,cur);
            }
        }
        //然后移除空昵称的条目，并只保留前5条
        Iterator<MsgContentEntity> entityIterator = getItems().iterator();
        int needSize = 0;
        while (entityIterator.hasNext()){
            MsgContentEntity curEntity = entityIterator.next();
            if(curEntity == null || TextUtils.isEmpty(curEntity.nick_name) || needSize >=5){
                entityIterator.remove();
            }else{
                needSize++;
            }
        }

    }





}
