/*
 * Shows dialogs that are 275dp wide, fit their content's height and cannot be cancelled, with
 * content supplied by a DialogContentBuilder. create builds the dialog first and then asks the
 * builder for the content view, passing the dialog so buttons can dismiss it. A null view is
 * rejected. BaseDialogContent inflates the shared layout, looks up its title, message, confirm and
 * cancel views, and then lets subclasses fill them in bindButtons.
 */
package com.zaltatro.shortvideoapp.module.points.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public class PointsDialog extends BaseDialog {

    public PointsDialog(Context context) {
        super(context, R.style.Fanxing_Custom_Dialog);
        // The owner activity is set only when the context is an Activity; other contexts leave it
        // unset.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            setOwnerActivity(activity);
        }
        // The back key and outside touches do not close the dialog, so only the content's own
        // buttons can dismiss it.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.dip2px(context, 275.0F);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }


    /**
     * The 275dp width and wrap-content height are written back into the params on every attribute
     * change, so later attribute updates keep the same size.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if (params != null) {
            params.width = ScreenUtils.dip2px(getContext(), 275.0F);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public static PointsDialog create(Context context, DialogContentBuilder builder) {
        PointsDialog commDialog = new PointsDialog(context);
        // The builder gets the dialog before any content view is set on it, so it may only keep
        // the reference for later use, such as dismiss calls.
        View contentView = builder.createContentView(context, commDialog);
        if (contentView == null) {
            throw new IllegalArgumentException("dialog contentView must not be null");
        }
        commDialog.setContentView(contentView);
        return commDialog;
    }

    public interface DialogContentBuilder {
        View createContentView(Context context, Dialog dlg);
    }

    public static abstract class BaseDialogContent implements DialogContentBuilder {
        public TextView titleView;
        public TextView messageView;
        public TextView confirmView;
        public TextView cancelView;
        public Context context;

        @Override
        public View createContentView(Context context, Dialog dlg) {
            this.context = context;
            View dlgView = View.inflate(context, R.layout.sv_point_comm_dialog, null);
            titleView = (TextView) dlgView.findViewById(R.id.sv_dlg_title);
            messageView = (TextView) dlgView.findViewById(R.id.sv_dlg_msg);
            confirmView = (TextView) dlgView.findViewById(R.id.sv_dlg_confirm);
            cancelView = (TextView) dlgView.findViewById(R.id.sv_dlg_cancel);
            // bindButtons runs after all four views and the context are assigned, so subclasses
            // can use those fields at once; the view is not yet attached to the dialog at this
            // point.
            bindButtons(dlg);
            return dlgView;
        }

        public abstract void bindButtons(final DialogInterface dlg);
    }

}
