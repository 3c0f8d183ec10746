package com.zaltatro.shortvideoapp.module.videoedit.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * A recommended canvas picture from the server list (id, link to the picture, thumb); the
 * download tag and target file are set on the client while it is fetched.
 */
public class RecommentCanvas implements AreaInfo {

    public String id;
    public String link;
    public String thumb;

    public transient String downloadTag = "";
    public transient String targetPath;
}
