/*
 * Base for views that show their content in a Dialog tied to an Activity lifecycle. Subclasses
 * supply the content through createContentView, and showDialog and showTransparentDialog both
 * route into showDialogWithGravity. That method replaces any earlier dialog, builds a new one
 * through createDialog and forwards its show and dismiss events to overridable hooks. The single
 * dialog field is shared by the show, dismiss and isDialogShowing methods and by onDestroy, which
 * dismisses the dialog when the lifecycle ends.
 */
package com.zaltatro.fanxing.modul.mobilelive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.BaseDialog;

public abstract class BaseDialogView extends BaseLifecycle {

    protected Dialog dialog;

    public BaseDialogView(Activity activity) {
        super(activity);
    }

    /**
     * Uses bottom gravity and keeps the window background from the dialog style.
     */
    protected Dialog showDialog(int width, int height, boolean dimBehind) {
        return showTransparentDialog(width, height, dimBehind, false);
    }

    protected Dialog showTransparentDialog(int width, int height, boolean dimBehind, boolean isTransparent) {
        return showDialogWithGravity(width, height, Gravity.BOTTOM, dimBehind, isTransparent);
    }

    protected Dialog showDialogWithGravity(int width, int height, int gravity, boolean dimBehind, boolean isTransparent) {
        // The old dialog's listeners are cleared before it is dismissed, so replacing it does not
        // fire onDialogDismiss for the dialog being thrown away.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }
        dismissDialog();
        View v = createContentView();
        // A view that still has a parent is detached first, because setContentView cannot add a
        // view that is already attached elsewhere.
        if (v.getParent()!=null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        // The new dialog is stored and returned without calling show().
        dialog = createDialog(v, width, height, gravity, dimBehind, isTransparent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss(dialog);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onDialogShow(dialog);
            }
        });
        return dialog;
    }

    protected void onDialogShow(DialogInterface dialog) {

    }

    protected void onDialogDismiss(DialogInterface dialog) {

    }

    protected Dialog createDialog(View contentView, int width, int height, int gravity, boolean dimBehind, boolean isTransparent) {
        Dialog dialog = new BaseDialog(activity, R.style.Fanxing_LiveRoom_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // FLAG_DIM_BEHIND is only cleared, never set, so with dimBehind true the dim setting of
        // the style stays in effect.
        if (!dimBehind) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        lp.gravity = gravity;
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);
        if (isTransparent){
            // Color 0 is fully transparent, which removes the window background drawn by the
            // style.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    protected abstract View createContentView();

    public void dismissDialog(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing(){
        return dialog!=null && dialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissDialog();
    }
}
