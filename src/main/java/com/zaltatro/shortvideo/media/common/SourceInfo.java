package com.zaltatro.shortvideo.media.common;

/**
 * One source of an edit or export: a video (meidaType 0), a picture (1) or an animated template
 * (2), the part of it that is used (mStartTimeS, mDurationS, in seconds) and the transition
 * into the next source.
 */
public class SourceInfo {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_TEMPLATE = 2;

    public String mSourcePath = null;
    public int meidaType = TYPE_VIDEO;
    /** Where the used part starts in the source, in seconds. */
    public float mStartTimeS = 0;
    /** Length of the used part, in seconds. */
    public float mDurationS = 0;
    /** Transition into the next source (0 none). */
    public int mTransitionType = 0;
    /** How long this source overlaps the next one during the transition, in seconds. */
    public float mTransitionDurationS = 0;

    @Override
    public String toString() {
        return "SourceInfo{path=" + mSourcePath + ", type=" + meidaType + ", start=" + mStartTimeS
                + "s, duration=" + mDurationS + "s, transition=" + mTransitionType + "/" + mTransitionDurationS + "s}";
    }
}
