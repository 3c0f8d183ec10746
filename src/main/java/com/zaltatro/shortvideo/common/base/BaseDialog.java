package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Dialog that is safe against a finished host: it is not shown over a finishing or destroyed
 * activity, and dismissing one whose window is already gone is ignored.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The activity the dialog belongs to, or null.
     */
    public Activity getHostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the host activity is finishing or destroyed.
     */
    public boolean isHostFinishing() {
        Activity activity = getHostActivity();
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    @Override
    public void show() {
        if (isHostFinishing()) {
            return;
        }
        try {
            super.show();
        } catch (RuntimeException e) {
            // the host window went away between the check and the show
            android.util.Log.w("BaseDialog", "show failed: " + e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (RuntimeException e) {
            android.util.Log.w("BaseDialog", "dismiss failed: " + e);
        }
    }
}
