/*
 * Carries a rejection code and message from a material filter. showError shows the message as a
 * centered toast unless the code is 1 or 2, and ignores a null result.
 */
package com.zaltatro.svmontage.material.selection;

import android.content.Context;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

public class FilterResult {

    /**
     * Stays 0 when the message-only constructor is used, so such results always reach the toast.
     */
    private int code = 0;
    private String message;

    public FilterResult(int code,String msg) {
        this.code = code;
        this.message = msg;
    }

    public FilterResult(String msg) {
        this.message = msg;
    }

    public static void showError(Context context, FilterResult e) {
        if (e != null) {
            switch (e.code) {
                case 1:
                    break;
                case 2:
                    break;
                default:
                    ToastUtils2.makeTextToastWithGravity(context,e.message, Gravity.CENTER);
                    break;
            }
        }
    }

    public String getMessage() {
        return message;
    }
}
