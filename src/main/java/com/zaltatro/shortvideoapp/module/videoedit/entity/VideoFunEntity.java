package com.zaltatro.shortvideoapp.module.videoedit.entity;

/**
 * One tool of the edit page (a function button, transition or split-screen choice): its icon,
 * the icon shown while selected, its label and the type the presenters switch on.
 */
public class VideoFunEntity {

    public int iconRes;
    public int iconSelectedRes;
    public String name;
    public int type;

    public VideoFunEntity(int iconRes, String name, int type) {
        this(iconRes, iconRes, name, type);
    }

    public VideoFunEntity(int iconRes, int iconSelectedRes, String name, int type) {
        this.iconRes = iconRes;
        this.iconSelectedRes = iconSelectedRes;
        this.name = name;
        this.type = type;
    }
}
