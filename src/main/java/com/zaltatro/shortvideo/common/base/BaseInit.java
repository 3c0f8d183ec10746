package com.zaltatro.shortvideo.common.base;

import android.content.Context;

/**
 * App start hook named by the manifest meta-data "FANXING_CONFIG" (see AppGlobal.init); it needs
 * a public no-argument constructor.
 */
public interface BaseInit {

    void init(Context context);
}
