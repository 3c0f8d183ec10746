package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.PictureDynamicParamFactory;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicParamNode;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

/**
 * One clip (video or picture) on the edit timeline. Times are in ms: startTime/endTime trim the
 * source, duration is the length the clip takes on the timeline, sourceDuration the length of
 * the source file. The source fields (paths, trim, size, loop count) are those of the imported
 * material it was made from.
 */
public class VideoEditPlayParam extends ImportMaterial implements Parcelable, Cloneable {

    public int itemIndex;
    /** File the preview plays: the clipped file when there is one, else the original. */
    public String path;
    /** True when mergePath (the clipped part) is played, so it plays from 0. */
    public boolean isClipping;
    public boolean isSelect;
    /** Transition into the next clip; -1 for none. */
    public int transformType = -1;
    /** Smart split: the part of the source the split took and the offset chosen in it. */
    public boolean isSmartSplit;
    public long smartClipStartTime;
    public long smartClipEndTime;
    public long smartStartOffset;
    public SvSplitScreenParamNode mSplitScreenParamNode;
    public SvPictureDynamicParamNode mDynamicParamNode;

    public VideoEditPlayParam() {
    }

    protected VideoEditPlayParam(Parcel in) {
        itemIndex = in.readInt();
        path = in.readString();
        originalPath = in.readString();
        mergePath = in.readString();
        canvasMergePath = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        sourceDuration = in.readLong();
        isImageType = in.readByte() != 0;
        isClipping = in.readByte() != 0;
        isSelect = in.readByte() != 0;
        angle = in.readInt();
        width = in.readInt();
        height = in.readInt();
        transformType = in.readInt();
        loopCount = in.readFloat();
        isSmartSplit = in.readByte() != 0;
        smartClipStartTime = in.readLong();
        smartClipEndTime = in.readLong();
        smartStartOffset = in.readLong();
        if (in.readByte() != 0) {
            mSplitScreenParamNode = new SvSplitScreenParamNode();
            mSplitScreenParamNode.partCount = in.readInt();
        }
        mDynamicParamNode = in.readParcelable(SvPictureDynamicParamNode.class.getClassLoader());
    }

    /**
     * Takes a clip prepared by the clipping helper.
     */
    public void update(ImportMaterial material) {
        if (material == null) {
            return;
        }
        originalPath = material.originalPath;
        mergePath = material.mergePath;
        canvasMergePath = material.canvasMergePath;
        isImageType = material.isImageType;
        isClipping = !material.isImageType && !TextUtils.isEmpty(material.mergePath)
                && !TextUtils.equals(material.mergePath, material.originalPath);
        path = isImageType || isClipping ? mergePath : originalPath;
        if (TextUtils.isEmpty(path)) {
            path = originalPath;
        }
        startTime = material.startTime;
        endTime = material.endTime;
        duration = material.duration;
        sourceDuration = material.sourceDuration;
        angle = material.angle;
        width = material.width;
        height = material.height;
        loopCount = material.loopCount;
    }

    /**
     * Takes a montage clip.
     */
    public void update(VideoMaterialEntity entity) {
        if (entity == null) {
            return;
        }
        path = entity.link;
        originalPath = entity.link;
        mergePath = entity.link;
        startTime = entity.startTime;
        endTime = entity.endTime;
        duration = entity.duration;
        sourceDuration = entity.sourceDuration;
        isImageType = false;
        isClipping = false;
    }

    /**
     * Takes the edited values of the same clip.
     */
    public void update(VideoEditPlayParam param) {
        cloneFrom(param);
    }

    /**
     * Copies every field of another clip; the nodes are copied, not shared.
     */
    public void cloneFrom(VideoEditPlayParam param) {
        if (param == null) {
            return;
        }
        itemIndex = param.itemIndex;
        path = param.path;
        originalPath = param.originalPath;
        mergePath = param.mergePath;
        canvasMergePath = param.canvasMergePath;
        startTime = param.startTime;
        endTime = param.endTime;
        duration = param.duration;
        sourceDuration = param.sourceDuration;
        isImageType = param.isImageType;
        isClipping = param.isClipping;
        isSelect = param.isSelect;
        angle = param.angle;
        width = param.width;
        height = param.height;
        transformType = param.transformType;
        loopCount = param.loopCount;
        isSmartSplit = param.isSmartSplit;
        smartClipStartTime = param.smartClipStartTime;
        smartClipEndTime = param.smartClipEndTime;
        smartStartOffset = param.smartStartOffset;
        mSplitScreenParamNode = param.mSplitScreenParamNode == null ? null
                : new SvSplitScreenParamNode(param.mSplitScreenParamNode);
        mDynamicParamNode = param.mDynamicParamNode == null ? null
                : new SvPictureDynamicParamNode(param.mDynamicParamNode);
    }

    public void initDynamicPicNode(BeatEntity beatEntity) {
        if (beatEntity == null) {
            initDynamicPicNode(null, true);
        } else {
            initDynamicPicNode(beatEntity.audio, !beatEntity.isTemplateType());
        }
    }

    /**
     * Builds the clip's moving-picture node (only pictures move, and only when there is a song to
     * move to) and an empty split-screen node.
     *
     * @param randomType whether the motion type is drawn at random
     */
    public void initDynamicPicNode(AudioEntity audio, boolean randomType) {
        SvPictureDynamicParamNode node = PictureDynamicParamFactory.getInstance().createNode(duration);
        node.randomType = randomType;
        node.dynamicPic = isImageType && audio != null;
        PictureDynamicParamFactory.getInstance().refreshType(node, node.dynamicPic);
        mDynamicParamNode = node;
        mSplitScreenParamNode = new SvSplitScreenParamNode();
    }

    public void updateDynamicPicDuration(long duration) {
        if (mDynamicParamNode != null) {
            mDynamicParamNode.duration = duration;
        }
    }

    /**
     * Whether the clip shows wider than high, taking a 90/270 rotation into account.
     */
    public boolean isHorizontal() {
        boolean rotated = angle == 90 || angle == 270;
        int w = rotated ? height : width;
        int h = rotated ? width : height;
        return w > h;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VideoEditPlayParam copy = new VideoEditPlayParam();
        copy.cloneFrom(this);
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemIndex);
        dest.writeString(path);
        dest.writeString(originalPath);
        dest.writeString(mergePath);
        dest.writeString(canvasMergePath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeLong(sourceDuration);
        dest.writeByte((byte) (isImageType ? 1 : 0));
        dest.writeByte((byte) (isClipping ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(angle);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(transformType);
        dest.writeFloat(loopCount);
        dest.writeByte((byte) (isSmartSplit ? 1 : 0));
        dest.writeLong(smartClipStartTime);
        dest.writeLong(smartClipEndTime);
        dest.writeLong(smartStartOffset);
        dest.writeByte((byte) (mSplitScreenParamNode != null ? 1 : 0));
        if (mSplitScreenParamNode != null) {
            dest.writeInt(mSplitScreenParamNode.partCount);
        }
        dest.writeParcelable(mDynamicParamNode, flags);
    }

    public static final Creator<VideoEditPlayParam> CREATOR = new Creator<VideoEditPlayParam>() {
        @Override
        public VideoEditPlayParam createFromParcel(Parcel in) {
            return new VideoEditPlayParam(in);
        }

        @Override
        public VideoEditPlayParam[] newArray(int size) {
            return new VideoEditPlayParam[size];
        }
    };
}
