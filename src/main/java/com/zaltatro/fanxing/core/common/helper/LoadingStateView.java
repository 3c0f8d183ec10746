package com.zaltatro.fanxing.core.common.helper;

import android.content.Context;

/** The state overlay, see {@link com.zaltatro.fanxing.core.common.loading.LoadingStateView}. */
public class LoadingStateView extends com.zaltatro.fanxing.core.common.loading.LoadingStateView {

    public LoadingStateView(Context context) {
        super(context);
    }
}
