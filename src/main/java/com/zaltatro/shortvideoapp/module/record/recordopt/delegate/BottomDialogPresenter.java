/*
 * Builds a full-width dialog pinned to the bottom of the screen around the view a subclass returns
 * from createContentView, and shows or hides it with the panel. The dialog is made in init, which
 * RecordBasePresenter.show runs once on the first show, so show calls super before it touches the
 * dialog. show and hide open or dismiss the dialog. onShow and onCancel keep the inherited hidden
 * flag in step when the dialog appears or is cancelled, and pass the event on to an optional
 * OnShowChangeListener.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public abstract class BottomDialogPresenter<T> extends RecordBasePresenter<T> implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    /**
     * Null until init runs; show, hide and onDestroy all check for that.
     */
    protected Dialog dialog;
    private OnShowChangeListener onShowChangeListener;

    public BottomDialogPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected void init() {
        final Context mContext = getContext();
        final View root = createContentView();
        final int width = ScreenUtils.getScreenWidth(mContext);
        final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog = new BaseDialog(mContext, R.style.Fx_Sv_Sense_Ar_Dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Clears the dim flag so the page behind the dialog is not darkened.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.gravity = Gravity.BOTTOM;
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);

            /**
             * 导航栏透明
             */
            int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Sticky immersive mode exists from KitKat on; older releases fall back to low-profile
            // bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            decorView.setSystemUiVisibility(newUiOptions);
            final int finalUiOptions = newUiOptions;
            // The system can bring the bars back. This listener reapplies the same flags each time
            // visibility changes, so the bars stay hidden while the dialog is up.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(finalUiOptions);
                }
            });
        }
        if (root != null) {
            dialog.setContentView(root);
        }
        dialog.setOnCancelListener(this);
        dialog.setOnShowListener(this);
        if (root != null) {
            dialog.setContentView(root);
        }
        // An outside touch cancels the dialog, which reaches onCancel and marks the panel hidden.
        dialog.setCanceledOnTouchOutside(true);
        configureDialog();
    }

    /**
     * Called once at the end of init, when the dialog exists: subclasses adjust its window or
     * listeners here.
     */
    protected void configureDialog() {
    }

    @Override
    public void show() {
        super.show();
        try {
            // The isShowing check keeps a second show from being issued. Any exception is printed
            // and dropped so that the caller goes on.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the base teardown, then removes the system UI listener that
        // init set.
        hide();
        super.onDestroy();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        hidden = false;
        if (onShowChangeListener != null) {
            onShowChangeListener.onDialogShow();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only cancellation lands here. hide dismisses the dialog instead, and sets hidden through
        // super.hide.
        hidden = true;
        if (onShowChangeListener != null) {
            onShowChangeListener.onDialogCancel();
        }
    }

    public void setOnShowChangeListener(OnShowChangeListener listener) {
        this.onShowChangeListener = listener;
    }

    protected abstract View createContentView();

    public interface OnShowChangeListener {
        void onDialogShow();

        void onDialogCancel();
    }
}
