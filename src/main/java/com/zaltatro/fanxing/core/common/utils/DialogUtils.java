package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 对话框工具。
 * <p>
 * Text dialogs are AlertDialogs with a title (left out when empty), a message and one or two
 * buttons. With a {@link DialogCallback} the first button text is the positive button (onConfirm
 * and its other names) and the second the negative one (onCancel...); with an
 * {@link OnDialogClickListener} the first text is the negative button and the second the positive
 * one. The 12-argument forms name the negative and positive texts explicitly. A dialog that is
 * cancelled (back key, touch outside) reports the negative callback. The show* methods show the
 * dialog unless the context is a finishing activity; create* methods only build it.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    // ---------------------------------------------------------------- listeners

    /** Button callbacks. Each screen overrides the names it uses; all default to nothing. */
    public interface DialogCallback {
        default void onConfirm(DialogInterface dialog) {
        }

        default void onCancel(DialogInterface dialog) {
        }

        default void onPositive(DialogInterface dialog) {
        }

        default void onNegative(DialogInterface dialog) {
        }

        default void onPositiveClick(DialogInterface dialog) {
        }

        default void onNegativeClick(DialogInterface dialog) {
        }

        default void onConfirmClick(DialogInterface dialog) {
        }

        default void onCancelClick(DialogInterface dialog) {
        }

        default void onOkClick(DialogInterface dialog) {
        }

        default void onAgree(DialogInterface dialog) {
        }

        default void onDisagree(DialogInterface dialog) {
        }

        /** Called with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
        default void onClick(DialogInterface dialog, int which) {
        }
    }

    /** Positive/negative clicks, the first button text being the negative one. */
    public interface OnDialogClickListener {
        default void onPositiveClick(DialogInterface dialog) {
        }

        default void onNegativeClick(DialogInterface dialog) {
        }
    }

    /** Tap on the extra (link or detail) text of a dialog. */
    public interface DismissListener {
        default void onDismiss(DialogInterface dialog) {
        }

        default void onAction(DialogInterface dialog) {
        }

        default void onClick(DialogInterface dialog) {
        }
    }

    static void dispatchPositive(DialogCallback cb, DialogInterface d) {
        if (cb == null) {
            d.dismiss();
            return;
        }
        cb.onConfirm(d);
        cb.onPositive(d);
        cb.onPositiveClick(d);
        cb.onConfirmClick(d);
        cb.onOkClick(d);
        cb.onAgree(d);
        cb.onClick(d, DialogInterface.BUTTON_POSITIVE);
    }

    static void dispatchNegative(DialogCallback cb, DialogInterface d) {
        if (cb == null) {
            d.dismiss();
            return;
        }
        cb.onCancel(d);
        cb.onNegative(d);
        cb.onNegativeClick(d);
        cb.onCancelClick(d);
        cb.onDisagree(d);
        cb.onClick(d, DialogInterface.BUTTON_NEGATIVE);
    }

    /** An OnDialogClickListener as a DialogCallback. */
    static DialogCallback adapt(final OnDialogClickListener l) {
        if (l == null) {
            return null;
        }
        return new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                l.onPositiveClick(dialog);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                l.onNegativeClick(dialog);
            }
        };
    }

    // ---------------------------------------------------------------- text dialogs: builders

    /**
     * Builds (does not show) a text dialog. An empty positive or negative text leaves that button
     * out; with both empty the dialog has a single "确定" button.
     */
    public static AlertDialog build(Context context, CharSequence title, CharSequence message,
                                    CharSequence positiveText, CharSequence negativeText,
                                    boolean cancelable, boolean canceledOnTouchOutside,
                                    final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
            positiveText = "确定";
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dispatchPositive(callback, dialog);
                }
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dispatchNegative(callback, dialog);
                }
            });
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    dispatchNegative(callback, dialog);
                }
            }
        });
        return dialog;
    }

    static <T extends Dialog> T show(Context context, T dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return dialog;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog create(Context context, CharSequence title, CharSequence message,
                                CharSequence firstText, CharSequence secondText, DialogCallback callback) {
        return build(context, title, message, firstText, secondText, true, true, callback);
    }

    // ---------------------------------------------------------------- text dialogs: one button

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence buttonText, DialogCallback callback) {
        return show(context, build(context, title, message, buttonText, null, true, true, callback));
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence buttonText, boolean cancelable, DialogCallback callback) {
        return show(context, build(context, title, message, buttonText, null, cancelable, cancelable, callback));
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence buttonText, boolean cancelable,
                                    boolean canceledOnTouchOutside, DialogCallback callback) {
        return show(context, build(context, title, message, buttonText, null, cancelable, canceledOnTouchOutside, callback));
    }

    public static Dialog showAlertDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence buttonText, OnDialogClickListener listener) {
        return show(context, build(context, title, message, buttonText, null, true, true, adapt(listener)));
    }

    public static Dialog showMessageDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence buttonText, DialogCallback callback) {
        return showDialog(context, title, message, buttonText, callback);
    }

    public static Dialog showMessageDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence buttonText, boolean cancelable, DialogCallback callback) {
        return showDialog(context, title, message, buttonText, cancelable, callback);
    }

    // ---------------------------------------------------------------- text dialogs: two buttons

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence firstText, CharSequence secondText, DialogCallback callback) {
        return show(context, build(context, title, message, firstText, secondText, true, true, callback));
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence firstText, CharSequence secondText, boolean cancelable,
                                    DialogCallback callback) {
        return show(context, build(context, title, message, firstText, secondText, cancelable, cancelable, callback));
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence firstText, CharSequence secondText, boolean cancelable,
                                    OnDialogClickListener listener) {
        // The first text is the negative button here.
        return show(context, build(context, title, message, secondText, firstText, cancelable, cancelable, adapt(listener)));
    }

    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence firstText, CharSequence secondText, boolean cancelable,
                                    boolean canceledOnTouchOutside, DialogCallback callback) {
        return show(context, build(context, title, message, firstText, secondText, cancelable, canceledOnTouchOutside, callback));
    }

    /**
     * The 5-argument confirm dialog is either (null title, message, button) or (message, first
     * button, second button): a null second argument means the first form.
     */
    public static Dialog showConfirmDialog(Context context, CharSequence a, CharSequence b,
                                           CharSequence c, DialogCallback callback) {
        if (a == null) {
            return showDialog(context, (CharSequence) null, b, c, callback);
        }
        return showDialog(context, null, a, b, c, callback);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence message, CharSequence firstText,
                                           CharSequence secondText, OnDialogClickListener listener) {
        return showDialog(context, null, message, firstText, secondText, true, listener);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence message, CharSequence firstText,
                                           CharSequence secondText, boolean cancelable, DialogCallback callback) {
        return showDialog(context, null, message, firstText, secondText, cancelable, callback);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence firstText, CharSequence secondText, DialogCallback callback) {
        return showDialog(context, title, message, firstText, secondText, callback);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence buttonText, boolean cancelable,
                                           boolean canceledOnTouchOutside, DialogCallback callback) {
        return showDialog(context, title, message, buttonText, cancelable, canceledOnTouchOutside, callback);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence firstText, CharSequence secondText, boolean cancelable,
                                           boolean canceledOnTouchOutside, DialogCallback callback) {
        return showDialog(context, title, message, firstText, secondText, cancelable, canceledOnTouchOutside, callback);
    }

    public static Dialog showOptionDialog(Context context, CharSequence title, CharSequence message,
                                          CharSequence firstText, CharSequence secondText, boolean cancelable,
                                          boolean canceledOnTouchOutside, DialogCallback callback) {
        return showDialog(context, title, message, firstText, secondText, cancelable, canceledOnTouchOutside, callback);
    }

    public static Dialog showTwoButtonDialog(Context context, CharSequence title, CharSequence message,
                                             CharSequence firstText, CharSequence secondText, boolean cancelable,
                                             boolean canceledOnTouchOutside, DialogCallback callback) {
        return showDialog(context, title, message, firstText, secondText, cancelable, canceledOnTouchOutside, callback);
    }

    public static Dialog showCustomDialog(Context context, CharSequence title, CharSequence message,
                                          CharSequence firstText, CharSequence secondText, boolean cancelable,
                                          boolean canceledOnTouchOutside, DialogCallback callback) {
        return showDialog(context, title, message, firstText, secondText, cancelable, canceledOnTouchOutside, callback);
    }

    // ---------------------------------------------------------------- text dialogs: with a detail text

    /**
     * A dialog with a message and below it a tappable detail or link text (colour detailColor when
     * not 0). Tapping it tells the dismissListener (onAction, onClick and onDismiss) and closes the
     * dialog. The button colours are used when not 0.
     */
    public static Dialog showDialog(Context context, CharSequence title, CharSequence message,
                                    CharSequence detail, int detailColor,
                                    CharSequence negativeText, CharSequence positiveText, boolean cancelable,
                                    int negativeColor, int positiveColor,
                                    DialogCallback callback, final DismissListener dismissListener) {
        final AlertDialog dialog = build(context, title, null, positiveText, negativeText, cancelable, cancelable, callback);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 20);
        content.setPadding(pad, pad / 2, pad, 0);
        if (!TextUtils.isEmpty(message)) {
            TextView msg = new TextView(context);
            msg.setText(message);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.addView(msg);
        }
        if (!TextUtils.isEmpty(detail)) {
            TextView link = new TextView(context);
            link.setText(detail);
            link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            link.setPadding(0, pad / 2, 0, 0);
            if (detailColor != 0) {
                link.setTextColor(detailColor);
            }
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissListener != null) {
                        dismissListener.onAction(dialog);
                        dismissListener.onClick(dialog);
                        dismissListener.onDismiss(dialog);
                    }
                    dialog.dismiss();
                }
            });
            content.addView(link);
        }
        dialog.setView(content);
        show(context, dialog);
        if (negativeColor != 0 && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
        }
        if (positiveColor != 0 && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
        }
        return dialog;
    }

    public static Dialog showCustomDialog(Context context, CharSequence title, CharSequence message,
                                          CharSequence detail, int detailColor,
                                          CharSequence negativeText, CharSequence positiveText, boolean cancelable,
                                          int negativeColor, int positiveColor,
                                          DialogCallback callback, DismissListener dismissListener) {
        return showDialog(context, title, message, detail, detailColor, negativeText, positiveText, cancelable,
                negativeColor, positiveColor, callback, dismissListener);
    }

    public static Dialog showDetailDialog(Context context, CharSequence title, CharSequence message,
                                          CharSequence detail, int detailColor,
                                          CharSequence negativeText, CharSequence positiveText, boolean cancelable,
                                          int negativeColor, int positiveColor,
                                          DialogCallback callback, DismissListener dismissListener) {
        return showDialog(context, title, message, detail, detailColor, negativeText, positiveText, cancelable,
                negativeColor, positiveColor, callback, dismissListener);
    }

    // ---------------------------------------------------------------- view dialogs

    /**
     * Shows a view as a dialog. A click on the child with confirmId reports the positive callback,
     * on cancelId the negative one (0: none). width and height in px, 0 for wrap content.
     */
    public static Dialog showDialog(Context context, View content, int confirmId, int cancelId,
                                    int width, int height, final DialogCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        if (confirmId != 0) {
            View v = content.findViewById(confirmId);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchPositive(callback, dialog);
                    }
                });
            }
        }
        if (cancelId != 0) {
            View v = content.findViewById(cancelId);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchNegative(callback, dialog);
                    }
                });
            }
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    dispatchNegative(callback, d);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            applyWindowStyle(window);
            if (width > 0 || height > 0) {
                window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                        height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return show(context, dialog);
    }

    public static Dialog showViewDialog(Context context, View content, int confirmId, int cancelId,
                                        int width, int height, DialogCallback callback) {
        return showDialog(context, content, confirmId, cancelId, width, height, callback);
    }

    /**
     * A view dialog whose own children with confirmId / cancelId (null: none) report the
     * positive / negative callback.
     */
    public static Dialog showDialog(Context context, View content, Integer confirmId, Integer cancelId,
                                    DialogCallback callback) {
        return showDialog(context, content, confirmId == null ? 0 : confirmId.intValue(),
                cancelId == null ? 0 : cancelId.intValue(), 0, 0, callback);
    }

    /** Inflates layoutId and shows it as a view dialog. */
    public static Dialog showCustomDialog(Context context, int layoutId, int confirmId, int cancelId,
                                          DialogCallback callback) {
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        return showDialog(context, content, confirmId, cancelId, 0, 0, callback);
    }

    // ---------------------------------------------------------------- loading dialogs

    /** A small spinner dialog with an optional text; not shown. */
    public static Dialog createLoadingDialog(Context context, CharSequence text, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        root.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(context);
        root.addView(bar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        // The text view is always there: callers look it up by tvLoad to show their tip later.
        TextView tv = new TextView(context);
        tv.setId(com.zaltatro.shortvideoapp.R.id.tvLoad);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, pad / 2, 0, 0);
        root.addView(tv);
        root.setBackgroundColor(0xcc000000);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            applyWindowStyle(window);
        }
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context) {
        return createLoadingDialog(context, (CharSequence) null, true);
    }

    public static Dialog createLoadingDialog(Context context, boolean cancelable) {
        return createLoadingDialog(context, (CharSequence) null, cancelable);
    }

    public static Dialog createLoadingDialog(Context context, int textResId) {
        return createLoadingDialog(context, context.getString(textResId), true);
    }

    public static Dialog createLoadingDialog(Context context, CharSequence text) {
        return createLoadingDialog(context, text, true);
    }

    public static Dialog createDialog(Context context, CharSequence text) {
        return createLoadingDialog(context, text, true);
    }

    public static Dialog createProgressDialog(Context context) {
        return createLoadingDialog(context, (CharSequence) null, true);
    }

    public static Dialog createProgressDialog(Context context, boolean cancelable) {
        return createLoadingDialog(context, (CharSequence) null, cancelable);
    }

    public static Dialog showLoadingDialog(Context context) {
        return show(context, createLoadingDialog(context));
    }

    public static Dialog showLoadingDialog(Context context, boolean cancelable) {
        return show(context, createLoadingDialog(context, cancelable));
    }

    public static Dialog showLoadingDialog(Context context, CharSequence text) {
        return show(context, createLoadingDialog(context, text, true));
    }

    public static Dialog showLoadingDialog(Context context, int textResId) {
        return show(context, createLoadingDialog(context, textResId));
    }

    public static Dialog showLoadingDialog(Context context, CharSequence text, boolean cancelable) {
        return show(context, createLoadingDialog(context, text, cancelable));
    }

    public static Dialog showProgressDialog(Context context) {
        return show(context, createProgressDialog(context));
    }

    // ---------------------------------------------------------------- windows

    /** Transparent window background and no dim change: the content draws its own frame. */
    public static void applyWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    public static void setupWindow(Window window) {
        applyWindowStyle(window);
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
