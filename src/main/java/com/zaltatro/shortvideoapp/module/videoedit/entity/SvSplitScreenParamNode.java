package com.zaltatro.shortvideoapp.module.videoedit.entity;

import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;

/**
 * Split-screen setting of one clip of the edit: partCount is the number of parts the picture is
 * split into (held by SplitScreenParamNode).
 */
public class SvSplitScreenParamNode extends SplitScreenParamNode {

    public SvSplitScreenParamNode() {
    }

    /**
     * Copy constructor; a null source leaves the defaults.
     */
    public SvSplitScreenParamNode(SvSplitScreenParamNode node) {
        update(node);
    }

    /**
     * Takes the settings of another node; null changes nothing.
     */
    public void update(SvSplitScreenParamNode node) {
        if (node != null) {
            this.partCount = node.partCount;
        }
    }
}
