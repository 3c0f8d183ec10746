/*
 * Keeps one process-wide list of BunchVideo objects: the setter replaces its contents but ignores
 * null or empty input, and the getter returns that same list, not a copy.
 */
package com.zaltatro.svmontage.module.player.cache;

import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 长视频内存缓存
 */
public class BunchVideoCache {
    private static List<BunchVideo> bunchVideos = new ArrayList();

    public static void setBunchVideos(List<? extends BunchVideo> _bunchVideos) {
        if (_bunchVideos != null && _bunchVideos.size() > 0) {
            bunchVideos.clear();
            bunchVideos.addAll(_bunchVideos);
        }
    }

    public static List getBunchVideos() {
        return bunchVideos;
    }
}
