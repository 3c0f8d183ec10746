package com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.callback;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;

import java.util.List;

/**
 * The moving-picture effects of the edit's picture clips: built from the clips, stored, and read
 * back as the preview uses them.
 */
public interface DynamicPicCallback {

    /** One node per clip, made from the clips' current settings. */
    List<? extends PictureDynamicParamNode> buildDynamicPicNodes();

    /** Stores the nodes the preview and the export use. */
    void setDynamicPicNodes(List<? extends PictureDynamicParamNode> nodes);

    /** The stored nodes, laid out on the timeline for the preview. */
    List<PictureDynamicParamNode> getPreviewDynamicPicNodes();
}
