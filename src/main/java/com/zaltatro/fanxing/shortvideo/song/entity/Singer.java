package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * A singer of a singer catalog; singerLetter is the pinyin of the name, used to group by its
 * first letter. A Singer with only a name is a group title in the sorted list.
 */
public class Singer implements AreaInfo {
    public int id;
    public String name;
    public String img;
    public String singerLetter;
}
