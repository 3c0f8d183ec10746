package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * A sub category of the category page: its id, name and icon URL.
 */
public class SVCategorySubEntity implements AreaInfo {

    public int id;
    public String name;
    public String ico;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIco() {
        return ico;
    }
}
