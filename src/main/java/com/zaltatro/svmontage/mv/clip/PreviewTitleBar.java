/*
 * Builds a transparent top bar with a white title and a back icon that forwards to the activity's
 * back handling. On the right sits a rounded yellow button that calls the presenter's confirm.
 * setPlaying shows or hides a progress dialog created on first use. A ChangeState event dismisses
 * that dialog, and if the change has ended while the dialog was still showing, it first calls
 * confirm again. The presenter must implement TitleView.
 */
package com.zaltatro.svmontage.mv.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.drawable.DrawableBuilder;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.mv.ChangeState;
import com.zaltatro.svmontage.mv.contract.ClipContract.PlayingCallback;
import com.zaltatro.svmontage.mv.contract.ClipContract.TitleView;

public class PreviewTitleBar extends TopBarDelegate implements PlayingCallback {

    /**
     * Holds the changing value from the last ChangeState event.
     */
    private boolean publishing;
    /**
     * Created on the first setPlaying call; until then onEventMainThread and onDestroy have
     * nothing to dismiss.
     */
    private Dialog progressDialog;
    private TitleView presenter;
    private TextView publishButton;

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    public PreviewTitleBar(Activity activity, boolean adjustStatusBar) {
        super(activity, adjustStatusBar);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);

        setBackgroundColorRes(R.color.dk_transparent);
        setTitle("视频预览");
        setTitleColor(R.color.fx_white);
        setTopLeftIconRes(R.drawable.dk_pub_topbat_icon_return_white_40x40);
        setBackgroundColorRes(R.color.dk_transparent);

        // The confirm button is built in code: 13 sp dark text on a yellow pill shape (45 dp
        // corners on a 30 dp height), at least 70 dp wide.
        publishButton = new TextView(getActivity());
        publishButton.setTextColor(0xFF1F1F1F);
        publishButton.setTextSize(13);
        publishButton.setText("发布");
        Drawable bg = new DrawableBuilder().cornerRadius(ScreenUtils.dpToPx(getActivity(), 45))
                .solidColor(0xFFFFDD22)
                .build();
        publishButton.setBackground(bg);
        publishButton.setMinWidth(ScreenUtils.dpToPx(getActivity(), 70));
        publishButton.setGravity(Gravity.CENTER);
        addTopRightView(publishButton);
        // Layout params are read only after addTopRightView, because a view that has not been
        // added has none, and the cast expects that container to supply LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) publishButton.getLayoutParams();
        lp.height = ScreenUtils.dpToPx(getActivity(), 30);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = ScreenUtils.dpToPx(getActivity(), 10);
        publishButton.setLayoutParams(lp);
        publishButton.setOnClickListener(new OnBackClickListener() {

            @Override
            public void onClick(View v) {
                // A tap is ignored when ClickGuard.isFastClick() returns true or when no presenter
                // is attached.
                if (!ClickGuard.isFastClick() && presenter != null) {
                    presenter.confirm();
                }
            }
        });
        setBackClickListener(new OnBackClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * When the change ends (changing false) while the progress dialog is still showing, confirm
     * runs once more; in every case the dialog is then dismissed.
     */
    public void onEventMainThread(ChangeState event) {
        publishing = event.changing;
        if (!publishing && progressDialog != null && progressDialog.isShowing() && presenter != null) {
            presenter.confirm();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog left open so it does not outlive the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isViewInvalid() {
        return isInvalid();
    }

    /**
     * The presenter must implement TitleView, or this cast throws.
     */
    public void setPresenter(Presenter presenter) {
        this.presenter = (TitleView) presenter;
    }

    @Override
    public void setPlaying(boolean publish) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(getContext());
        }
        if(publish) {
            progressDialog.show();
        }else {
            progressDialog.dismiss();
        }
    }

}
