package com.zaltatro.fanxing.modul.mainframe.banner;

/**
 * One page of a banner: its picture, and whether the "ad" label is shown on it.
 */
public interface ISvBanner {
    String getImg();

    boolean showLabel();
}
