/*
 * Holds a video picked from the device as a material item, keeping its own copies of the source
 * length and trim range alongside the inherited ones. Parcelling writes the superclass fields
 * first and then these three longs. The Parcel constructor reads them back in that same order.
 */
package com.zaltatro.svmontage.material.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.data.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

public class LocalVideoMaterialEntity extends VideoMaterialEntity implements Parcelable,AreaInfo {

    /**
     * These three fields hide the superclass fields of the same names, so code holding a
     * VideoMaterialEntity reference reads the superclass copies instead of these.
     */
    public long sourceDuration; //原来的视频时间
    public long startTime;      //剪切的开始时间
    public long endTime;        //剪切的结束时间

    public LocalVideoMaterialEntity() {
    }


    /**
     * Calls the no-argument superclass constructor, so unlike VideoMaterialEntity(MaterialItem) it
     * sets neither firstFrameImg nor isLocal. The trim values go into both field sets so either
     * reference type sees them.
     */
    public LocalVideoMaterialEntity(MaterialItem materialItem) {
        link = MediaPathResolver.getPath(AppGlobal.getApplication(), materialItem.getContentUri());
        startTime = materialItem.startTime;
        endTime = materialItem.endTime;
        sourceDuration = materialItem.duration;
        super.startTime = startTime;
        super.endTime = endTime;
        super.sourceDuration = sourceDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeLong(this.sourceDuration);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
    }

    protected LocalVideoMaterialEntity(Parcel in) {
        super(in);
        this.sourceDuration = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<LocalVideoMaterialEntity> CREATOR = new Parcelable.Creator<LocalVideoMaterialEntity>() {
        @Override
        public LocalVideoMaterialEntity createFromParcel(Parcel parcel) {
            return new LocalVideoMaterialEntity(parcel);
        }

        @Override
        public LocalVideoMaterialEntity[] newArray(int i) {
            return new LocalVideoMaterialEntity[i];
        }
    };

}
