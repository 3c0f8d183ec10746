package com.zaltatro.shortvideoapp.coremodule.login.verify;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeRequest;
import com.zaltatro.shortvideoapp.R;

/**
 * The image captcha asked for before an SMS code is sent again: it loads a captcha picture from
 * the verify-code service (tap the picture for another), the user types what it shows, and OK
 * hands the typed code and the captcha's key to the callback (the caller then sends its request
 * with them).
 */
public class VerifyCodeDialog implements View.OnClickListener {

    /**
     * Told the typed captcha code and the key of the captcha it answers.
     */
    public interface VerifyCallback {
        void onConfirm(String verifyCode, String verifyKey);
    }

    /** Captcha kind asked of the verify-code service for SMS sending. */
    private static final String CODE_TYPE = "SendMobileCode";

    private final Activity activity;
    private final VerifyCallback callback;
    private Dialog dialog;
    private ImageView codeImage;
    private EditText codeInput;
    private ImgVerifyCodeRequest request;
    private ImgVerifyCode current;
    private boolean requesting;

    public VerifyCodeDialog(Activity activity, VerifyCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private boolean isGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * Shows the dialog with an empty input and a fresh captcha.
     */
    public void show() {
        if (isGone()) {
            return;
        }
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.fx_identify_code_dialog, null);
            codeImage = (ImageView) view.findViewById(R.id.fx_verify_code_img);
            codeInput = (EditText) view.findViewById(R.id.fx_identify_code_input);
            View ok = view.findViewById(R.id.fx_btn_ok);
            View cancel = view.findViewById(R.id.fx_btn_cancel);
            if (ok != null) {
                ok.setOnClickListener(this);
            }
            if (cancel != null) {
                cancel.setOnClickListener(this);
            }
            if (codeImage != null) {
                codeImage.setOnClickListener(this);
            }
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (codeInput != null) {
            codeInput.setText("");
        }
        dialog.show();
        refreshCode();
    }

    /** The dialog window, or null before the first show. */
    public Dialog getDialog() {
        return dialog;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The captcha last loaded, or null. */
    public ImgVerifyCode getVerifyCode() {
        return current;
    }

    /**
     * Asks the verify-code service for a new captcha picture.
     */
    public void refreshCode() {
        if (requesting) {
            return;
        }
        if (request == null) {
            request = new ImgVerifyCodeRequest();
        }
        requesting = true;
        request.requestImgCode(CODE_TYPE, 0, new ImgVerifyCodeRequest.ImgVerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode data) {
                requesting = false;
                if (isGone()) {
                    return;
                }
                current = data;
                if (codeImage != null) {
                    if (data != null && data.mVerifyCode != null) {
                        codeImage.setImageBitmap(data.mVerifyCode);
                    } else {
                        codeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                    }
                }
                if (codeInput != null) {
                    codeInput.setText("");
                }
            }

            @Override
            public void onFailure(int code) {
                requesting = false;
                if (!isGone() && codeImage != null) {
                    codeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                }
            }

            @Override
            public void onNotLoggedIn() {
                requesting = false;
                if (!isGone()) {
                    ToastUtils2.makeTextToastWithDuration(activity, "请检查你的网络", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_btn_cancel) {
            dismiss();
        } else if (id == R.id.fx_verify_code_img) {
            refreshCode();
        } else if (id == R.id.fx_btn_ok) {
            String code = codeInput != null ? codeInput.getText().toString().trim() : "";
            if (TextUtils.isEmpty(code)) {
                ToastUtils2.makeTextToastWithDuration(activity, "请输入验证码", Toast.LENGTH_SHORT);
                return;
            }
            if (current == null || TextUtils.isEmpty(current.mVerifyKey)) {
                ToastUtils2.makeTextToastWithDuration(activity, "验证码加载失败，请点击图片刷新", Toast.LENGTH_SHORT);
                refreshCode();
                return;
            }
            dismiss();
            if (callback != null) {
                callback.onConfirm(code, current.mVerifyKey);
            }
        }
    }
}
