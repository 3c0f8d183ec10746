/*
 * OpusInfo used as a tips video in the category, reporting type 3.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class SvMvTipsEntity extends OpusInfo implements ISvNewCategory {

    @Override
    public int getType() {
        return 3;
    }
}
