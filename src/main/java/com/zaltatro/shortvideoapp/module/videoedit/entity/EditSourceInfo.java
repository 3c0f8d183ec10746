package com.zaltatro.shortvideoapp.module.videoedit.entity;

import com.zaltatro.shortvideo.media.common.SourceInfo;

/**
 * A player source made from one clip of the edit. Besides the SourceInfo fields it keeps the
 * clip's own length and how often it loops to fill its slot, so that EditLoopPlayView can expand
 * it into copies.
 */
public class EditSourceInfo extends SourceInfo implements Cloneable {

    /** Length of the source file in ms. */
    public long sourceDuration;
    /** How many times the clip repeats in its slot; 0 for none. */
    public float loopCount;
    /** Length of one loop in ms. */
    public long loopDurationMs;
    /** Position of the clip this source was made from, in the unexpanded list. */
    public int sourceIndex;
    /** This source is one copy of a looping clip. */
    public boolean mIsyclePlay;

    public EditSourceInfo() {
    }

    /**
     * A field-by-field copy of this source.
     */
    public EditSourceInfo copy() {
        try {
            return (EditSourceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
