package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A user mentioned in a message: index is the 1-based number of the "@" in the text it belongs to.
 */
public class SVAtedUserEntity implements AreaInfo {
    public long kugouId;
    public String nick_name;
    public int index;
}
