/*
 * Default Presenter that keeps its facade and treats most callbacks as no-ops. visible follows
 * onResume and onPause, clickHandled is set by onViewClick and cleared by onDestroy2, and host
 * queries go through the facade's activity.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * visible is true only between onResume and onPause. clickHandled is set by any click and reset
 * on destroy.
 */
public class BasePresenter implements Presenter {

    protected Facade facade;

    protected boolean clickHandled = false;
    protected boolean visible;

    public BasePresenter(Facade facade) {
        this.facade = facade;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
        visible = false;
    }

    @Override
    public void onResume() {
        visible = true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy2() {
        clickHandled = false;
    }

    @Override
    public Activity getHostActivity() {
        return facade.getActivity();
    }

    @Override
    public boolean isHostFinishing() {
        // A facade without an activity counts as finishing, so callers can stop work without a
        // separate null check.
        return (facade.getActivity() == null || facade.getActivity().isFinishing());
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onViewClick(View view) {
        clickHandled = true;
    }

    @Override
    public void onEvent(int type, Bundle args) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
