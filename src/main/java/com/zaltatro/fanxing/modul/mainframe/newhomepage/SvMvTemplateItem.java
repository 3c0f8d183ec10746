/*
 * Template row marker with no data that reports type 2, the same as SvMvTemplateEntity.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class SvMvTemplateItem implements ISvNewCategory,AreaInfo{

    @Override
    public int getType() {
        return 2;
    }
}
