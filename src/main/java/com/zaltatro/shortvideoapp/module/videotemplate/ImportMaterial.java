/*
 * Describes one imported photo or video clip for a template: its source path, merge paths, trim
 * times, target duration, rotation and display size. convertMaterialItem builds an instance from a
 * picked MaterialItem. It fills in missing size or length by probing the file with FfprobeApi, and
 * it swaps width and height for 90 or 270 degree rotation. Instances travel between components as
 * a Parcelable, and writeToParcel and updateFrom must keep the same field order.
 */
package com.zaltatro.shortvideoapp.module.videotemplate;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

/**
 * 导入的素材
 */

public class ImportMaterial implements Parcelable, AreaInfo {

    public String originalPath;
    public String mergePath;
    public long startTime;
    public long endTime;
    /**
     * Used only when the object is built directly; convertMaterialItem always overwrites it with
     * the picked or fallback duration.
     */
    public long duration = 5 * 1000;
    public long sourceDuration = 0;
    public boolean isImageType;
    public int angle;
    public int width;
    public int height;

    public String canvasMergePath;
    public float loopCount;

    /**
     * Takes the picked item's own start, end, size and duration first, and uses the probe only
     * where those are missing; a selectedDuration of 0 means the caller chose none.
     */
    public static ImportMaterial convertMaterialItem(MaterialItem materialItem, long selectedDuration) {
        ImportMaterial importMaterial = new ImportMaterial();
        importMaterial.originalPath = materialItem.path;
        importMaterial.isImageType = materialItem.isImage();
        if (selectedDuration == 0) {
            // Fallback when no duration was chosen: 2 * 1000 for an image, 3 * 1000 for a video.
            selectedDuration = importMaterial.isImageType ? 2 * 1000 : 3 * 1000; // 默认值
        }
        importMaterial.duration = selectedDuration;
        if (importMaterial.isImageType) {
            // Rotation is read only for images; videos keep angle 0 and have their rotation folded
            // into width and height below.
            importMaterial.angle = BitmapUtil.getImageRotation(importMaterial.originalPath);
        }
        importMaterial.startTime = materialItem.startTime;
        importMaterial.endTime = materialItem.endTime;
        importMaterial.width = materialItem.width;
        importMaterial.height = materialItem.height;
        // Images, and items that already report a length, take sourceDuration from the item, so
        // the probe in this branch only corrects the size.
        if (materialItem.duration != 0 || materialItem.isImage()) {
            importMaterial.sourceDuration = materialItem.duration;
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(importMaterial.originalPath);
            if (mediaInfo != null) {
                // Size is replaced only when the item gave no width or the stream is rotated.
                // Example: a stream probed as 1920 by 1080 with v_rotate 90 becomes width 1080,
                // height 1920, while v_rotate 180 keeps 1920 by 1080.
                if (importMaterial.width == 0 || mediaInfo.v_rotate != 0) {
                    if (mediaInfo.v_rotate == 90 || mediaInfo.v_rotate == 270) {
                        importMaterial.width = mediaInfo.height;
                        importMaterial.height = mediaInfo.width;
                    } else {
                        importMaterial.width = mediaInfo.width;
                        importMaterial.height = mediaInfo.height;
                    }
                }
            }
        } else {
            // Videos without a known length get it from the probe, truncated from its duration
            // field to long.
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(importMaterial.originalPath);
            if (mediaInfo != null) {
                importMaterial.sourceDuration = (long) mediaInfo.duration;
                if (importMaterial.width == 0 || mediaInfo.v_rotate != 0) {
                    if (mediaInfo.v_rotate == 90 || mediaInfo.v_rotate == 270) {
                        importMaterial.width = mediaInfo.height;
                        importMaterial.height = mediaInfo.width;
                    } else {
                        importMaterial.width = mediaInfo.width;
                        importMaterial.height = mediaInfo.height;
                    }
                }
            } else {
                // If probing fails, the target duration is reused as the source length, and width
                // and height stay as the item gave them.
                importMaterial.sourceDuration = selectedDuration;
            }
        }
        return importMaterial;
    }

    /**
     * Because of >=, square sizes and an unset 0 by 0 both count as horizontal.
     */
    public boolean isHorizontal() {
        return width >= height;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ImportMaterial{");
        sb.append(", originalPath='").append(originalPath).append('\'');
        sb.append(", mergePath='").append(mergePath).append('\'');
        sb.append(", startTime=").append(startTime);
        sb.append(", duration=").append(duration);
        sb.append(", sourceDuration=").append(sourceDuration);
        sb.append(", isImageType=").append(isImageType);
        sb.append(", angle=").append(angle);
        sb.append(", w=").append(width);
        sb.append(", h=").append(height);
        sb.append('}');
        return sb.toString();
    }

    public ImportMaterial() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalPath);
        dest.writeString(mergePath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeLong(sourceDuration);
        dest.writeByte(this.isImageType ? (byte) 1 : (byte) 0);
        dest.writeInt(this.angle);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.canvasMergePath);
        dest.writeFloat(this.loopCount);
    }

    /**
     * Delegates to updateFrom so that the same read sequence can also refill an existing instance.
     */
    protected ImportMaterial(Parcel in) {
        updateFrom(in);
    }

    protected void updateFrom(Parcel in) {
        this.originalPath = in.readString();
        this.mergePath = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.duration = in.readLong();
        this.sourceDuration = in.readLong();
        // Any nonzero byte reads back as true.
        this.isImageType = in.readByte() != 0;
        this.angle = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.canvasMergePath = in.readString();
        this.loopCount = in.readFloat();
    }

    /**
     * Required by Parcelable; rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ImportMaterial> CREATOR = new Creator<ImportMaterial>() {
        @Override
        public ImportMaterial createFromParcel(Parcel source) {
            return new ImportMaterial(source);
        }

        @Override
        public ImportMaterial[] newArray(int size) {
            return new ImportMaterial[size];
        }
    };
}
