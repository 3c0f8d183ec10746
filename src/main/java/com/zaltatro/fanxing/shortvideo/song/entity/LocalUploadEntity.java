package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * Whether the user may upload local videos: forbidUpload 1 forbids it, appealing 1 means an
 * appeal is pending, needWarn 1 shows the warning text (msg) first.
 */
public class LocalUploadEntity implements AreaInfo {
    public int forbidUpload;
    public int appealing;
    public int needWarn;
    public String msg;
}
