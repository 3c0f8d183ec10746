/*
 * Category item that wraps a catalog list and reports type 5.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;

import java.util.List;

public class SvMvTabItem implements ISvNewCategory, AreaInfo {
    List<CatalogEntity> catalogs;

    public SvMvTabItem(List<CatalogEntity> dataBeens) {
        // The list reference is stored as given, not copied, so the caller's later changes show
        // through.
        catalogs = dataBeens;
    }

    @Override
    public int getType() {
        return 5;
    }
}
