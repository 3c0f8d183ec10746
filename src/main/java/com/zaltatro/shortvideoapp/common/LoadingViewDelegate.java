/*
 * Shows and hides a shared loading layout together with its DkLoadingView. attachView finds both
 * views and starts them hidden; setLoadingVisible must only be called after that, since it uses
 * both views without null checks.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.R;

public class LoadingViewDelegate extends BaseLifecycle {
    private View layout;
    private DkLoadingView loadingView;

    public LoadingViewDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);

        layout = view.findViewById(R.id.fx_common_loading_layout);
        loadingView = view.findViewById(R.id.dk_common_loading_view);
        setLoadingVisible(false);
    }

    public void setLoadingVisible(boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }
}
