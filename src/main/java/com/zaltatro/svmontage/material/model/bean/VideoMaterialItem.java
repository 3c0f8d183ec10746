/*
 * Wraps a material entity as UI data, adding catalog grouping, a position, a more flag and an item
 * type that getType reports. Equality and hashing use only videoId, catalogId and itemType.
 */
package com.zaltatro.svmontage.material.model.bean;

import android.os.Parcel;

/**
 * 素材ui数据的实体
 */
public class VideoMaterialItem extends VideoMaterialEntity implements IVideoMaterial {

    public int catalogId;                   //分组的id
    public String catalogName = "";         //分组的名称
    public int position;                    //当前组的位置
    public boolean hasMore = true;
    public int itemType = 0;                //当前的item的type

    public VideoMaterialItem() {
    }

    public VideoMaterialItem(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Copies the entity's fields into this object by a parcel round trip, and a null entity leaves
     * them at their defaults. itemType is reset to 0 in both cases.
     */
    public VideoMaterialItem(VideoMaterialEntity entity) {
        if (entity != null) {
            Parcel parcel = Parcel.obtain();
            parcel.setDataPosition(0);
            entity.writeToParcel(parcel, 1);
            parcel.setDataPosition(0);
            updateFrom(parcel);
            parcel.recycle();
        }
        this.itemType = 0;
    }


    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getType() {
        return itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets subclass instances compare equal when the three key fields
        // match.
        if (!(o instanceof VideoMaterialItem)) return false;

        VideoMaterialItem that = (VideoMaterialItem) o;

        if (catalogId != that.catalogId) return false;
        if (itemType != that.itemType) return false;
        return videoId != null ? videoId.equals(that.videoId) : that.videoId == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal items get equal hashes.
        int result = videoId != null ? videoId.hashCode() : 0;
        result = 31 * result + catalogId;
        result = 31 * result + itemType;
        return result;
    }

}
