/*
 * Holds one public, mutable padding value, which the constructor sets.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event;

/**
 * Item 间距
 */
public class Spacing {
    public int padding;

    public Spacing(int padding) {
        this.padding = padding;
    }
}
