/*
 * Holds three ints as a value key; equals and hashCode both use data type, position and mode, so
 * equal keys hash alike.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.fanxing.core.common.utils.ListUtils;

public class HomeItemKey {
    public int dataType;//数据类型
    public int position;//子项位置
    public int mode;//显示模式

    /**
     * The arguments come as data type, mode, position, which is not the order the fields are
     * declared in.
     */
    public HomeItemKey(int data_type, int mode, int position) {
        this.dataType = data_type;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeItemKey that = (HomeItemKey) o;
        return dataType == that.dataType &&
                position == that.position &&
                mode == that.mode;
    }

    @Override
    public int hashCode() {
        return ListUtils.hash(dataType, position, mode);
    }
}
