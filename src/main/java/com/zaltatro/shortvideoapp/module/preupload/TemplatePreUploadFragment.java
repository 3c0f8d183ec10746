/*
 * Hosts the pre-upload screen for a template video. On creation it makes the status bar
 * translucent, builds a PreUploadDelegate as the view panel, builds a PreUploadPresenter that
 * takes that panel and the fragment arguments, and registers the panel as a delegate. Once the
 * layout is inflated, the title bar gets its colour, its skin is turned off, a title is set, and a
 * back listener is added that finishes the host activity. Activity results are forwarded to the
 * presenter. When shown, the fragment turns off the host activity's slide gesture.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.AsyncLoader;
import com.zaltatro.fanxing.shortvideo.controller.PreUploadContract;
import com.zaltatro.fanxing.shortvideo.delegate.PreUploadDelegate;
import com.zaltatro.fanxing.shortvideo.presenter.PreUploadPresenter;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.BackHandler;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.TitleBarDelegate;
import com.statusbar.util.StatusBarUtil;

public class TemplatePreUploadFragment extends DelegateFragment implements BackHandler {

    private View rootView;
    private PreUploadDelegate uploadPanel;
    private PreUploadContract.Presenter presenter;
    private AsyncLoader dataLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(getActivity());
        this.uploadPanel = new PreUploadDelegate(this.getActivity());
        // The panel must exist first because the presenter takes it as its view. The arguments go
        // in as they are and are null if none were set.
        this.presenter = new PreUploadPresenter(uploadPanel, getArguments());
        addDelegate(this.uploadPanel);
    }

    protected boolean isTranslucentStatusBar() {
        return StatusBarUtil.setTranslucent(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.shortvideoapp.R.layout.fragment_template_pre_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        TitleBarDelegate defaultView = this.getTitleBarDelegate();
        // Without a title bar delegate the title bar setup is skipped, but setupViews still runs.
        if (defaultView != null) {
            defaultView.setTitleBarColor(com.zaltatro.shortvideoapp.R.color.pre_upload_title_bar_bg);
            defaultView.getTitleBar().setSkinEnable(false);
            defaultView.setTitle("发布");
            defaultView.setOnBackClickListener(new TitleBarDelegate.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the title bar back button through the same method as BackHandler back
                    // presses, so both finish the activity.
                    TemplatePreUploadFragment.this.onBackClick();
                }
            });
        }
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check in releaseDataLoader makes this do nothing when no loader was set.
        this.releaseDataLoader();
    }

    private void releaseDataLoader() {
        if (dataLoader != null) {
            dataLoader.release();
        }
    }

    public void setupViews() {

    }

    @Override
    public void onBackClick() {
        // getActivity returns null once the fragment is detached, so in that case nothing is
        // finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The presenter is null only if onCreate has not run yet.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean shouldDisableSlide() {
        // Always true, so every onFragmentShow call disables sliding.
        return true;
    }

    @Override
    public void onFragmentShow(Bundle args) {
        BackHandler.super.onFragmentShow(args);
        // The cast requires the host to be an AbsSlideFragmentActivity; any other activity throws
        // ClassCastException here.
        if (this.shouldDisableSlide()) {
            ((AbsSlideFragmentActivity) this.getActivity()).setSlideEnable(false);
        }
    }

    @Override
    public void onFragmentHide() {
        // Only the default behaviour runs on hide, so sliding is not turned back on.
        BackHandler.super.onFragmentHide();
    }
}
