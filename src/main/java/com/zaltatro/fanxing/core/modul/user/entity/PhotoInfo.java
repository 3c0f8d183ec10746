/*
 * Plain record for one photo; discussCount starts at -1 rather than 0.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class PhotoInfo implements AreaInfo {
    //相片ID
    public int photoId;
    //相片URL
    public String url;
    //相片缩略图
    public String urlThumb;
    //相片名称
    public String photoName;
    //相片评论数
    public int discussCount = -1;
}
