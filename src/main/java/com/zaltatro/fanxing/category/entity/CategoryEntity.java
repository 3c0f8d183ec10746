package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * One row of the category list: its view type (0 sub categories, 1 daily picks, 2 hot music MVs,
 * 3 same city, 4 the recommend title, 5 a recommended video, 6 the topic banner).
 */
public class CategoryEntity implements AreaInfo {

    public int viewType;

    public CategoryEntity() {
    }

    public CategoryEntity(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
