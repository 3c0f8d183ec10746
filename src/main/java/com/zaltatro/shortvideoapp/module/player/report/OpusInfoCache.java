package com.zaltatro.shortvideoapp.module.player.report;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the list a player is opened from over to the player screen: the opener stores it, the
 * player's RecommendFragment takes a copy as its feed, and PlayerActivity saves/restores it.
 */
public class OpusInfoCache {

    private static final List<OpusInfo> opusInfos = new ArrayList<>();

    public static synchronized void setOpusInfos(List<OpusInfo> list) {
        opusInfos.clear();
        if (list != null) {
            opusInfos.addAll(list);
        }
    }

    /** The stored list itself (never null). */
    public static synchronized List<OpusInfo> getOpusInfos() {
        return opusInfos;
    }

    /** A copy of the stored list, for a feed that changes it. */
    public static synchronized List<OpusInfo> getCachedItems() {
        return new ArrayList<>(opusInfos);
    }

    public static synchronized void clear() {
        opusInfos.clear();
    }
}
