package com.zaltatro.shortvideo.media.player.common;

import com.zaltatro.shortvideo.media.common.SourceInfo;

import java.util.List;

/**
 * Time arithmetic over a list of sources played one after another, where a source overlaps the
 * next by its transition duration.
 */
public class TransitionTimeUtils {

    /** Start (us) of source index on the joined timeline. */
    public static long getSourceStartUs(List<SourceInfo> sources, int index) {
        if (sources == null) {
            return 0;
        }
        long startUs = 0;
        for (int i = 0; i < index && i < sources.size(); i++) {
            SourceInfo info = sources.get(i);
            startUs += (long) (info.mDurationS * 1000000L) - (long) (info.mTransitionDurationS * 1000000L);
        }
        return Math.max(0, startUs);
    }

    /** Length (us) of the joined timeline. */
    public static long getTotalDurationUs(List<SourceInfo> sources) {
        if (sources == null || sources.isEmpty()) {
            return 0;
        }
        int last = sources.size() - 1;
        return getSourceStartUs(sources, last) + (long) (sources.get(last).mDurationS * 1000000L);
    }

    /**
     * Turns a pts (us) inside source index into the pts on the joined timeline: the time since
     * the used part of the source started, plus where that source starts.
     */
    public static long ptsToUnityPts(long ptsUs, List<SourceInfo> sources, int index) {
        if (sources == null || index < 0 || index >= sources.size()) {
            return ptsUs;
        }
        long offsetInSource = ptsUs - (long) (sources.get(index).mStartTimeS * 1000000L);
        if (offsetInSource < 0) {
            offsetInSource = 0;
        }
        return getSourceStartUs(sources, index) + offsetInSource;
    }

    /** Index of the source that plays at unityPtsUs on the joined timeline (the last one past the end). */
    public static int getSourceIndex(long unityPtsUs, List<SourceInfo> sources) {
        if (sources == null || sources.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < sources.size(); i++) {
            long end = getSourceStartUs(sources, i) + (long) (sources.get(i).mDurationS * 1000000L);
            if (unityPtsUs < end) {
                return i;
            }
        }
        return sources.size() - 1;
    }

    /** Turns a pts on the joined timeline into the pts (us) inside source index. */
    public static long unityPtsToPts(long unityPtsUs, List<SourceInfo> sources, int index) {
        if (sources == null || index < 0 || index >= sources.size()) {
            return unityPtsUs;
        }
        return unityPtsUs - getSourceStartUs(sources, index) + (long) (sources.get(index).mStartTimeS * 1000000L);
    }
}
