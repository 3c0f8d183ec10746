package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

/**
 * One row of the category list: its data type (a DATA_TYPE_* name, see
 * CategoryDataManager.getViewTypeOf), its row number within its section (for a recommended video,
 * its index in the recommend list) and the number of entries one row holds (sub-category rows
 * hold 4, every other row 1).
 */
public class CategoryItem implements AreaInfo {

    private final String data_type;
    public final int index;
    public final int columnCount;

    public CategoryItem(String data_type, int index, int columnCount) {
        this.data_type = data_type;
        this.index = index;
        this.columnCount = columnCount;
    }

    public String getData_type() {
        return data_type;
    }
}
