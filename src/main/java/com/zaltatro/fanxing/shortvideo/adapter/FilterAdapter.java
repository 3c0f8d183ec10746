package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.controller.FilterController;

/**
 * The filter strip of the recorder's beauty panel: the editor's filter adapter.
 */
public class FilterAdapter extends com.zaltatro.shortvideoapp.module.videoedit.adapter.FilterAdapter {

    public FilterAdapter(Context context, FilterController provider) {
        super(context, provider);
    }
}
