package com.zaltatro.shortvideoapp.module.points.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.points.detail.SvPointsListDetailFragment;

/**
 * The title bar of the points page: titled 我的积分, with a 积分明细 action that opens the detail
 * list. Its background follows the scroll of the page (see setHeaderBackground).
 */
public class ExchangePresenter extends TopBarDelegate {

    public ExchangePresenter(Activity activity, boolean needAdjustStatusBar) {
        super(activity, needAdjustStatusBar);
    }

    /** Binds the top bar found in the root view; does nothing to a view without one. */
    public void initViews(View root) {
        if (root == null) {
            return;
        }
        attachView(root);
        setTitle("我的积分");
        setActionMoreVisibility(View.GONE);
        setActionMenuVisibility(View.GONE);
        TextView detail = new TextView(root.getContext());
        detail.setText("积分明细");
        detail.setGravity(Gravity.CENTER);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
        addTopRightView(detail);
    }

    /** Opens the points detail list (积分明细). */
    public void openDetail() {
        if (getActivity() != null) {
            SvPointsListDetailFragment.start(getActivity(), null);
        }
    }

    /** The drawable is shared with the caller, which changes its alpha as the page scrolls. */
    public void setHeaderBackground(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }
}
