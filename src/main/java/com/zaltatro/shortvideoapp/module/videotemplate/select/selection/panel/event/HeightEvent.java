package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.panel.event;

/**
 * The height (dp) the selected-material bar takes at the bottom of the picker; 0 when hidden.
 */
public class HeightEvent {

    public final int height;

    public HeightEvent(int height) {
        this.height = height;
    }
}
