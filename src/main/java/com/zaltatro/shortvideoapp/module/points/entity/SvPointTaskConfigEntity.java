/*
 * Holds five int fields describing a task configuration. It implements AreaInfo only, so it cannot
 * be put in a Parcel.
 */
package com.zaltatro.shortvideoapp.module.points.entity;

import com.zaltatro.shortvideo.common.entity.base.AreaInfo;

public class SvPointTaskConfigEntity implements AreaInfo {

    public int taskCode;
    public int taskConfId;
    public int taskShortDesc;
    public int taskDetailDesc;
    public int taskName;

    public SvPointTaskConfigEntity() {
    }


}
