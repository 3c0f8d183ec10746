package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * One catalog (category tab) of the beat/template store: id, name and cover picture, as the
 * module catalog list returns it.
 */
public class CatalogEntity implements AreaInfo {

    private int id;
    private String name;
    private String cover;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
