/*
 * Generic list adapter base that only forwards its two constructors, with or without an initial
 * data list, to DataListAdapter.
 */
package com.zaltatro.fanxing.core.common.base;

import com.zaltatro.shortvideo.common.base.DataListAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends DataListAdapter<T>{

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> data) {
        super(data);
    }

}
