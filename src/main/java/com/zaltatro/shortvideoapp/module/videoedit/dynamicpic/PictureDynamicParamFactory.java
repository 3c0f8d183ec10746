/*
 * Hands out one lazily created shared factory. It makes picture-dynamic nodes with a random type
 * from 0 to 11 and a given duration, and it resets or re-randomizes a node's type.
 */
package com.zaltatro.shortvideoapp.module.videoedit.dynamicpic;

import java.util.Random;

public class PictureDynamicParamFactory {

    private Random random = new Random();

    private static PictureDynamicParamFactory instance;

    public static PictureDynamicParamFactory getInstance() {
        if (instance == null) {
            synchronized (PictureDynamicParamFactory.class) {
                if (instance == null) {
                    instance = new PictureDynamicParamFactory();
                }
            }
        }
        return instance;
    }

    protected PictureDynamicParamFactory() {

    }

    public SvPictureDynamicParamNode createNode(long time) {
        SvPictureDynamicParamNode node = new SvPictureDynamicParamNode();
        node.type = random.nextInt(12);
        node.duration = time;
        return node;
    }

    /**
     * The type becomes -1 unless both the caller and the node mark it dynamic. A dynamic node with
     * a negative type and randomType set gets a fresh type from 0 to 11; any other node is left
     * unchanged, and null is returned as null.
     */
    public SvPictureDynamicParamNode refreshType(SvPictureDynamicParamNode node, boolean isDynamicPic) {
        if (node != null) {
            if (!isDynamicPic || !node.dynamicPic) {
                node.type = -1;
            } else if (node.type < 0 && node.randomType) {
                node.type = random.nextInt(12);
            }
        }
        return node;
    }
}
