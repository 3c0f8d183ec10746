package com.zaltatro.shortvideo.media.json;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.media.api.effect.PictureTemplateFrameParamNode;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description file of a picture template: its frame rate and, frame by frame, how the current
 * picture is placed (layer, rotation, scale, move, blur). Read from JSON
 * {"frameRate": n, "frames": [{"layerIndex":..,"rotateParam":..,"scaleParam":..,
 * "translateXParam":..,"translateYParam":..,"gaussAngleParam":..,"blurRadiusParam":..}, ...]}.
 */
public class PictureTemplateJsonParam {
    private static final String TAG = PictureTemplateJsonParam.class.getSimpleName();

    public int frameRate = 0;
    private List<PictureTemplateFrameParamNode> mFrameList = new ArrayList<>();

    private static class Root {
        int frameRate;
        @SerializedName(value = "frames", alternate = {"frameList", "pictureTemplateFrameParamNodeList"})
        List<PictureTemplateFrameParamNode> frames;
    }

    public PictureTemplateJsonParam(String jsonFilePath) {
        String json = FileUtils.getFileString(jsonFilePath);
        Root root = GsonUtil.jsonToObj(json, Root.class);
        if (root == null) {
            SVLog.e(TAG, "can't read picture template " + jsonFilePath);
            return;
        }
        frameRate = root.frameRate;
        if (root.frames != null) {
            for (PictureTemplateFrameParamNode node : root.frames) {
                if (node != null) {
                    mFrameList.add(node);
                }
            }
        }
    }

    public List<PictureTemplateFrameParamNode> getPictureTemplateFrameParamNodeList() {
        return mFrameList;
    }

    /** Length of the template in seconds (frames / frame rate), 0 when unknown. */
    public float getDurationS() {
        return frameRate > 0 ? (float) mFrameList.size() / frameRate : 0;
    }
}
