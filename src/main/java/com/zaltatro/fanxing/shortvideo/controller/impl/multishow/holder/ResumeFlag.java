/*
 * Mutable box for one boolean flag, set at construction and writable afterwards.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.holder;

public class ResumeFlag {
    public ResumeFlag(boolean viewSizeResumed) {
        this.viewSizeResumed = viewSizeResumed;
    }

    public boolean viewSizeResumed;
}
