package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

import com.zaltatro.fanxing.modul.mainframe.banner.ISvBanner;

/**
 * A banner of the topic list: its picture and where a tap leads (a topic or a web page).
 */
public class TopicBannerEntity implements ISvBanner, AreaInfo {

    public String id;
    public String title;
    public String img;
    public String url;
    public String topic_id;
    public int type;
    public int label;

    @Override
    public String getImg() {
        return img;
    }

    @Override
    public boolean showLabel() {
        return label == 1;
    }
}
