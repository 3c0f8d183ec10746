package com.zaltatro.shortvideoapp.module.publish.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * Answer of saving a published video: its new id, title and review status (1 passed).
 */
public class SvSaveResultEntity implements AreaInfo {
    public String id;
    public String title;
    public int status;
}
