package com.zaltatro.fanxing.core.modul.user.entity;

/** A picture on the device: its file path, title and size (bytes, as text). */
public class ImageInfo {
    public String path;
    public String imageName;
    public String size;
}
