package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * The header of a section of the category list; a click on it reports the entity, whose type
 * tells which section's "more" page to open.
 */
public class SVCategoryTitleEntity implements AreaInfo {

    public enum TitleType {
        DayMv, MusicMv, city, Topic, Recommend
    }

    public String title;
    public TitleType type;

    public SVCategoryTitleEntity(String title, TitleType type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public TitleType getType() {
        return type;
    }
}
