package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One canvas (background) choice of the edit page.
 * itemType: 1 blurred original, 2 custom picture, 3 recommended picture, 4 plain colour.
 * bgType: the picture effect mode handed to the renderer (0 colour, 1 picture, 2 blurred).
 */
public class VideoCanvasEntity implements Parcelable, Cloneable {

    public int itemType;
    public int bgType;
    /** Icon drawable, or for colour canvases the colour resource. */
    public int resId;
    /** Picture file of a picture canvas. */
    public String imagePath;
    /** Blur strength of the picture. */
    public float gauss;
    public String canvasId;
    /** Thumbnail url of a recommended canvas. */
    public String thumb;

    public VideoCanvasEntity() {
    }

    public VideoCanvasEntity(int itemType, int bgType, int resId, String imagePath, float gauss, String canvasId) {
        this.itemType = itemType;
        this.bgType = bgType;
        this.resId = resId;
        this.imagePath = imagePath;
        this.gauss = gauss;
        this.canvasId = canvasId;
    }

    protected VideoCanvasEntity(Parcel in) {
        itemType = in.readInt();
        bgType = in.readInt();
        resId = in.readInt();
        imagePath = in.readString();
        gauss = in.readFloat();
        canvasId = in.readString();
        thumb = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeInt(bgType);
        dest.writeInt(resId);
        dest.writeString(imagePath);
        dest.writeFloat(gauss);
        dest.writeString(canvasId);
        dest.writeString(thumb);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoCanvasEntity> CREATOR = new Creator<VideoCanvasEntity>() {
        @Override
        public VideoCanvasEntity createFromParcel(Parcel in) {
            return new VideoCanvasEntity(in);
        }

        @Override
        public VideoCanvasEntity[] newArray(int size) {
            return new VideoCanvasEntity[size];
        }
    };

    /**
     * Takes every value of another canvas; null changes nothing.
     */
    public void update(VideoCanvasEntity other) {
        if (other == null) {
            return;
        }
        this.itemType = other.itemType;
        this.bgType = other.bgType;
        this.resId = other.resId;
        this.imagePath = other.imagePath;
        this.gauss = other.gauss;
        this.canvasId = other.canvasId;
        this.thumb = other.thumb;
    }

    @Override
    public VideoCanvasEntity clone() {
        VideoCanvasEntity copy = new VideoCanvasEntity();
        copy.update(this);
        return copy;
    }

    @Override
    public String toString() {
        return "VideoCanvasEntity{itemType=" + itemType + ", bgType=" + bgType + ", imagePath=" + imagePath
                + ", gauss=" + gauss + ", canvasId=" + canvasId + "}";
    }
}
