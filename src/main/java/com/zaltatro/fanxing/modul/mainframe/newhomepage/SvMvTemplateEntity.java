/*
 * BeatEntity used as an MV template item; reports category type 2.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class SvMvTemplateEntity extends BeatEntity implements ISvNewCategory {

    @Override
    public int getType() {
        return 2;
    }
}
