package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * Answer of the single-comment request: the comment to pin on top of the list.
 */
public class SVCommentDetailResult implements AreaInfo {
    public SVComment oneComment;
}
