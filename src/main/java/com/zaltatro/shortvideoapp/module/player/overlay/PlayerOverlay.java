package com.zaltatro.shortvideoapp.module.player.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A layer shown over the player for an activity (a pendant's question, its reward). It is built
 * on first show and reused; it closes when the network goes away.
 */
public abstract class PlayerOverlay {

    protected final Activity activity;
    protected Bundle arguments;
    private Dialog dialog;

    protected PlayerOverlay(Activity activity) {
        this.activity = activity;
    }

    /** The content of the layer, built for each show from the current state. */
    protected abstract View createContent();

    public void bindArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View content = createContent();
        if (content == null) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setContentView(content);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showOverlay() {
        show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setConnected(boolean connected) {
        if (!connected) {
            hide();
        }
    }

    public void onDestroy() {
        hide();
        dialog = null;
    }
}
