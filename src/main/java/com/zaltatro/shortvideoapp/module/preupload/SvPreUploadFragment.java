/*
 * Fragment version of the publish screen, shown inside a full-screen container activity. onCreate
 * pairs a PublishView delegate with a PublishPresenter built from the fragment arguments.
 * onViewCreated styles the top bar, initialises the presenter and starts a soft-keyboard watcher
 * that reports visibility changes to both. When the view is destroyed, the watcher is released and
 * the guide-showing flag is cleared.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.Logger;
import com.zaltatro.common.utils.SoftKeyboardWatcher;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.PublishContract;
import com.zaltatro.fanxing.shortvideo.preview.PublishPresenter;
import com.zaltatro.fanxing.shortvideo.publish.PublishView;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.BackHandler;
import com.zaltatro.shortvideo.common.util.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.notch.util.NotchUtils;

/**
 * 功能说明: 发布界面-Fragment
 */
public class SvPreUploadFragment extends DelegateFragment implements BackHandler {
    /**
     * Despite the names, controller holds the PublishPresenter and presenter holds the PublishView
     * delegate.
     */
    private PublishContract.Presenter controller;
    private PublishView presenter;
    private View rootView;
    private SoftKeyboardWatcher keyboardHelper;

    /**
     * The bundle is passed to startFull together with this fragment's class.
     */
    public static void start(Context context, Bundle bundle) {
        SVFragContainerFullActivity.startFull(context, SvPreUploadFragment.class, null, bundle);
    }


    @Override
    protected boolean shouldTrackDuration() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.fitNotch(getActivity());

        // The view delegate is created first because the presenter constructor takes it. The
        // delegate is then registered with addDelegate.
        presenter = new PublishView(this);
        controller = new PublishPresenter(presenter, getArguments());
        addDelegate(presenter);
        StatisticsReporter.onEvent("dk_video_publish_show");
    }

    @Override
    protected boolean isPrimaryDelegateEnabled() {
        return NotchUtils.hasNotch(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_preupload_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Can be null, so the top bar is only styled when a primary delegate exists.
        // isPrimaryDelegateEnabled returns true only on notched devices.
        TopBarDelegate topBarDelegate = getPrimaryDelegate();
        if (topBarDelegate != null) {
            topBarDelegate.setBackgroundColorRes(R.color.fx_transparent);
            topBarDelegate.getTopBar().setSkinEnable(false);
            topBarDelegate.setTitle("发布");
            topBarDelegate.setOnBackClickListener(new TopBarDelegate.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPress();
                }
            });
        }

        // controller.init runs after rootView is set and the top bar is configured.
        tryLazyInit();
        controller.init();
        initKeyboardListener();
    }

    /**
     * The listener forwards each visibility change to the presenter, when one exists, and always
     * to the view.
     */
    private void initKeyboardListener() {
        keyboardHelper = new SoftKeyboardWatcher(getActivity(), new SoftKeyboardWatcher.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (controller != null) {
                    LogUtil.debug("dev onKeyboardVisible " + visible + keyboardHelper.getVisibleHeight());
                    controller.onKeyboardVisibleChanged(visible);
                }
                presenter.setKeyboardVisible(visible);

                // The visible height is passed on only when the keyboard appears, so the view
                // keeps the last shown height after it hides.
                if (visible) {
                    presenter.setVisibleHeight(keyboardHelper.getVisibleHeight());
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the watcher created in onViewCreated. The null check covers a view that was
        // destroyed before the watcher was made.
        releaseKeyboardHelper();

        Logger.logDefault("setShowingGuide false SvPreUploadFragment onDestroyView");
        // Clears the global guide-showing flag when the view goes away, so it is not left set.
        if (GuideManager.isShowingGuide()) {
            GuideManager.setShowingGuide(false);
        }
    }

    private void releaseKeyboardHelper() {
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }

    public void tryLazyInit() {

    }

    /**
     * Back, from either the system or the top bar's back button, finishes the whole host activity.
     */
    @Override
    public void onBackPress() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public boolean shouldDisableSlide() {
        return true;
    }

    @Override
    public void onBundleReceived(Bundle bundle) {
        BackHandler.super.onBundleReceived(bundle);

        // The host activity must be an AbsSlideFragmentActivity, or this cast throws.
        // shouldDisableSlide always returns true here, so sliding is turned off whenever a bundle
        // arrives.
        if (shouldDisableSlide()) {
            ((AbsSlideFragmentActivity) getActivity()).setSlidingEnabled(false);
        }
    }

    @Override
    public void onFragmentResume() {
        BackHandler.super.onFragmentResume();
        if (controller != null) {
            controller.onResume();
        }
    }
}
