/*
 * Contract for category items: an AreaInfo that also reports an integer type code.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * 小视频发现页分类接口
 */
public interface ISvNewCategory extends AreaInfo {

    int getType();
}
