package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

/**
 * Why an item can't be picked, and how the user is told: a toast (the default) or nothing.
 */
public class IncapableCause {

    public static final int TOAST = 0;
    public static final int NONE = 1;

    private int form = TOAST;
    private String title;
    private String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public IncapableCause(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public IncapableCause(int form, String title, String message) {
        this.form = form;
        this.title = title;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        if (cause == null || context == null) {
            return;
        }
        if (cause.form == NONE || TextUtils.isEmpty(cause.message)) {
            return;
        }
        ToastUtils2.makeTextToastWithDuration(context, cause.message, Toast.LENGTH_SHORT);
    }
}
