/*
 * Binds a phone number to an account and logs in with it, using an SMS code sent to that phone.
 * The account and password come from the launching intent. The phone field keeps `phone` set to a
 * valid number or null, and both text listeners decide whether the confirm button is enabled.
 * Sending a code goes through MobileCodeRequest; success starts a 60-second countdown on a
 * main-looper Handler, and some failure codes open VerifyCodeDialog, whose onConfirm resends the
 * request with the extra code and key. Confirming calls UserHelper.bindPhoneAndLogin and finishes
 * with RESULT_OK on success, while the sendingCode and loggingIn flags block duplicate requests.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.SignedProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.verify.VerifyCodeDialog;

/**
 * Implementing VerifyCodeDialog.VerifyCallback lets the dialog hand its code and key back through
 * onConfirm.
 */
public class BindPhoneLoginActivity extends BaseUIActivity implements View.OnClickListener, VerifyCodeDialog.VerifyCallback {
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;

    /**
     * Read once from the intent and passed unchanged to bindPhoneAndLogin.
     */
    private String account;
    private String password;
    /**
     * Holds the phone field's text only while it is a valid 11-digit number, and null otherwise;
     * sendVerifyCode and bindPhone read this instead of the field.
     */
    private String phone;

    private VerifyCodeDialog verifyHelper;
    private PopupWindow loadingPopup;
    private MobileCodeRequest smsRequest;

    /**
     * Seconds left before the send button can be pressed again; reset to 60 whenever a countdown
     * starts.
     */
    private int countdownSeconds = 60;
    /**
     * True while an SMS request is in flight, so repeated taps send nothing; every callback clears
     * it unless the activity is finishing.
     */
    private boolean sendingCode;

    /**
     * True while the bind-and-login request is in flight; each login callback clears it under the
     * same isFinishing check.
     */
    private boolean loggingIn;

    /**
     * Created on the first countdown and reused, so finish can clear all of its pending ticks.
     */
    private Handler countdownHandler;

    /**
     * One Runnable object is reposted for every tick instead of a new one each second.
     */
    private Runnable countdownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_bind_phone_login_activity);

        enableTitleBar(true);

        this.account = getIntent().getStringExtra("account");
        this.password = getIntent().getStringExtra("passwd");
        // finish() does not return early, so the rest of the setup still runs while the activity
        // closes.
        if (TextUtils.isEmpty(this.account) || TextUtils.isEmpty(this.password)) {
            showToast("数据异常，请返回重新输入账号密码");
            finish();
        }
        TextView helpView = new TextView(this);
        // The size follows the user's font scale.
        helpView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        helpView.setTextColor(getResources().getColor(R.color.fx_white));
        helpView.setPadding(0, 0, 30, 0);
        helpView.setText("遇到问题");
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setTopRightView(helpView);

        this.phoneInput = (FXInputEditText) findView(R.id.fx_phone_input);
        this.codeInput = (FXInputEditText) findView(R.id.fx_code_input);
        this.sendCodeButton = (Button) findView(R.id.fx_send_code_btn);
        this.loginButton = (Button) findView(R.id.fx_login_btn);

        this.sendCodeButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);

        // The confirm button is enabled only when the phone is valid and the code field is not
        // empty, so each listener checks both conditions.
        this.phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // For example, deleting one digit from a valid number clears `phone`, leaves
                // enableLogin false and disables the button even if a code was typed.
                boolean enableLogin = false;
                if (BindPhoneLoginActivity.this.isValidPhone(text)) {
                    BindPhoneLoginActivity.this.phone = text;
                    if (!TextUtils.isEmpty(BindPhoneLoginActivity.this.codeInput.getText())) {
                        enableLogin = true;
                        BindPhoneLoginActivity.this.loginButton.setEnabled(true);
                    }
                } else {
                    BindPhoneLoginActivity.this.phone = null;
                }
                if (!enableLogin) {
                    BindPhoneLoginActivity.this.loginButton.setEnabled(false);
                }
            }
        });
        this.codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // The phone is re-validated from the field's text rather than from `phone`, so
                // both give the same answer.
                if (!TextUtils.isEmpty(text) && BindPhoneLoginActivity.this.isValidPhone(BindPhoneLoginActivity.this.phoneInput.getText())) {
                    BindPhoneLoginActivity.this.loginButton.setEnabled(true);
                } else {
                    if (BindPhoneLoginActivity.this.loginButton.isEnabled())
                        BindPhoneLoginActivity.this.loginButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void applyEnterAnimation() {
        overridePendingTransition(R.anim.fx_slide_right_in, R.anim.fx_slide_left_out);
    }

    @Override
    public void finish() {
        // Removing all callbacks stops pending countdown ticks, so the Runnable never updates the
        // button after the activity closes.
        super.finish();
        overridePendingTransition(R.anim.fx_slide_left_in, R.anim.fx_slide_right_out);
        if (this.countdownHandler != null)
            this.countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_send_code_btn) {
            sendVerifyCode(null, null);
        } else if (id == R.id.fx_login_btn) {
            bindPhone();
        }

    }

    /**
     * true restores the clickable "get code" label; false greys the button out and starts a fresh
     * countdown.
     */
    private void setSendCodeButtonState(boolean enable) {
        if (this.sendCodeButton != null)
            if (enable) {
                this.sendCodeButton.setEnabled(true);
                this.sendCodeButton.setText("获取验证码");
                this.sendCodeButton.setTextColor(getResources().getColor(R.color.fx3_default_primary_color));
            } else {
                // every new countdown starts again from 60 seconds
                this.countdownSeconds = 60;
                this.sendCodeButton.setEnabled(false);
                this.sendCodeButton.setText("重新获取" + this.countdownSeconds + "s");
                this.sendCodeButton.setTextColor(getResources().getColor(R.color.fx3_default_gray3));
                startCountdown();
            }
    }

    /**
     * The first tick runs one second after the button is disabled.
     */
    private void startCountdown() {
        if (this.countdownHandler == null) {
            this.countdownHandler = new Handler(Looper.getMainLooper());
            this.countdownTask = new Runnable() {
                @Override
                public void run() {
                    // The decrement runs before the test. The first tick shows 59s, and the tick
                    // that brings the count to 0 re-enables the button instead of rescheduling, so
                    // the wait is 60 seconds.
                    if (--BindPhoneLoginActivity.this.countdownSeconds > 0) {
                        BindPhoneLoginActivity.this.sendCodeButton.setText("重新获取" + BindPhoneLoginActivity.this.countdownSeconds + "s");
                        BindPhoneLoginActivity.this.countdownHandler.postDelayed(this, 1000L);
                    } else {
                        BindPhoneLoginActivity.this.setSendCodeButtonState(true);
                    }

                }
            };
        }
        this.countdownHandler.postDelayed(this.countdownTask, 1000L);
    }

    /**
     * verifyCode and verifyKey are null for a plain button press and set only when the call comes
     * from the verification dialog's onConfirm.
     */
    private void sendVerifyCode(String verifyCode, String verifyKey) {
        if (!isValidPhone(this.phone)) {
            showToast("请输入有效的手机号");
        } else {
            if (this.smsRequest == null)
                this.smsRequest = new MobileCodeRequest(this);
            if (!this.sendingCode) {
                this.sendingCode = true;
                this.smsRequest.sendCode(this.phone, 2, verifyCode, verifyKey, new MobileCodeRequest.SendCodeCallback() {
                    @Override
                    public void onSuccess(int count, int businessid) {
                        // A result arriving after the activity started finishing is ignored
                        // entirely.
                        if (!BindPhoneLoginActivity.this.isFinishing()) {
                            BindPhoneLoginActivity.this.sendingCode = false;
                            BindPhoneLoginActivity.this.showToast("验证码已发送");
                            BindPhoneLoginActivity.this.dismissLoadingPopup();
                            if (BindPhoneLoginActivity.this.verifyHelper != null)
                                BindPhoneLoginActivity.this.verifyHelper.dismiss();
                            // Success closes the loading popup and the dialog before the countdown
                            // starts, so the user returns to the form with the button locked.
                            BindPhoneLoginActivity.this.setSendCodeButtonState(false);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        if (!BindPhoneLoginActivity.this.isFinishing()) {
                            BindPhoneLoginActivity.this.sendingCode = false;
                            if (TextUtils.isEmpty(errorMsg))
                                errorMsg = "获取验证码失败";
                            BindPhoneLoginActivity.this.showToast(errorMsg);
                            // these codes ask for an extra verification before sending again
                            if (code == 30709 || code == 20021 || code == 20020) {
                                BindPhoneLoginActivity.this.showVerifyDialog();
                            }
                            BindPhoneLoginActivity.this.dismissLoadingPopup();
                        }
                    }

                    @Override
                    public void onNotLoggedIn() {
                        if (!BindPhoneLoginActivity.this.isFinishing()) {
                            BindPhoneLoginActivity.this.sendingCode = false;
                            // This branch shows the no-network toast, and it also hides the
                            // loading popup in case the call came from the dialog.
                            BindPhoneLoginActivity.this.showToastRes(R.string.no_network_tip_toast);
                            BindPhoneLoginActivity.this.dismissLoadingPopup();
                        }
                    }
                });
            }
        }
    }

    private boolean isValidPhone(String phone) {
        // Exactly eleven ASCII digits are required, because Java's \d matches only 0-9 by default.
        // "13800000000" passes, while ten digits, a leading "+" or spaces fail; null and "" return
        // false before matches runs.
        return !TextUtils.isEmpty(phone) && phone.matches("^\\d{11}$");
    }

    private void bindPhone() {
        if (!this.loggingIn) {
            // The phone is not re-checked here because the confirm button can only be enabled
            // while `phone` is valid.
            String mobileCode = this.codeInput.getText();
            if (TextUtils.isEmpty(mobileCode)) {
                showToast("请输入短信验证码");
            } else {
                this.loggingIn = true;
                // Disabling the button and showing "binding..." before the request means a second
                // tap cannot start another bind.
                updateLoginButton(this.loggingIn);

                UserHelper.bindPhoneAndLogin(this, this.account, this.password, null, null, this.phone, mobileCode, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(UserLoginInfo state) {
                        if (!BindPhoneLoginActivity.this.isFinishing()) {
                            BindPhoneLoginActivity.this.loggingIn = false;
                            // Tells the caller that binding and login succeeded.
                            BindPhoneLoginActivity.this.setResult(RESULT_OK);
                            BindPhoneLoginActivity.this.finish();
                        }
                    }

                    @Override
                    public void onLoginFailure(int code, String msg, String extra) {
                        if (!BindPhoneLoginActivity.this.isFinishing()) {
                            BindPhoneLoginActivity.this.loggingIn = false;
                            // Message priority is the protocol's text for the code, then msg if it
                            // differs from the default, then extra, then the default. For example,
                            // a code with no mapped text, an empty msg and extra "x" shows "x".
                            String showToastMsg = BindPhoneLoginActivity.this.getActivity().getString(R.string.fx_login_failture);
                            String errorCodeMsg = SignedProtocol.getErrorMessage(code);
                            if (!TextUtils.isEmpty(errorCodeMsg))
                                showToastMsg = errorCodeMsg;
                            else if (!TextUtils.isEmpty(msg) && !showToastMsg.equals(msg))
                                showToastMsg = msg;
                            else if (!TextUtils.isEmpty(extra))
                                showToastMsg = extra;

                            BindPhoneLoginActivity.this.showToast(showToastMsg);

                            BindPhoneLoginActivity.this.updateLoginButton(BindPhoneLoginActivity.this.loggingIn);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!BindPhoneLoginActivity.this.isFinishing()) {
                            BindPhoneLoginActivity.this.loggingIn = false;
                            BindPhoneLoginActivity.this.showToastRes(R.string.no_network_tip_toast);
                            BindPhoneLoginActivity.this.updateLoginButton(BindPhoneLoginActivity.this.loggingIn);
                        }
                    }
                });
            }
        }
    }

    /**
     * When requesting is false, the button is re-enabled only if both fields are still valid,
     * otherwise it stays disabled from the requesting state.
     */
    private void updateLoginButton(boolean requesting) {
        if (requesting) {
            this.loginButton.setText("绑定中...");
            this.loginButton.setEnabled(false);
        } else {
            this.loginButton.setText("确定");
            if (isValidPhone(this.phoneInput.getText()) && !TextUtils.isEmpty(this.codeInput.getText()))
                this.loginButton.setEnabled(true);
        }
    }

    /**
     * The dialog is created once and reused, and show is skipped if it is already on screen, so
     * repeated failures do not stack dialogs.
     */
    private void showVerifyDialog() {
        if (this.verifyHelper == null) {
            this.verifyHelper = new VerifyCodeDialog(this, this);
            this.verifyHelper.show();
        } else if (!this.verifyHelper.isDialogShowing()) {
            this.verifyHelper.show();
        }

    }

    @Override
    public void onConfirm(String verifyCode, String verifyKey) {
        // Empty input is ignored. The popup is shown after the request starts and is dismissed by
        // any of its callbacks.
        if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(verifyKey)) {
            sendVerifyCode(verifyCode, verifyKey);
            showLoadingPopup();
        }

    }

    private void showLoadingPopup() {
        // The popup is anchored to the dialog's window, so it is shown only while the dialog is
        // visible.
        if (this.verifyHelper != null && this.verifyHelper.isDialogShowing()) {
            if (this.loadingPopup == null) {
                // Built on first use. Because it is neither focusable nor touchable, the dialog
                // underneath keeps its input.
                this.loadingPopup = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View contentView = View.inflate(this, R.layout.fx3_loading_toast_layout, null);
                this.loadingPopup.setContentView(contentView);
                this.loadingPopup.setFocusable(false);
                this.loadingPopup.setTouchable(false);
                this.loadingPopup.setOutsideTouchable(false);
                this.loadingPopup.setBackgroundDrawable(new BitmapDrawable());
            }

            Dialog dialog = this.verifyHelper.getDialog();
            if (dialog != null) {
                // 80 is Gravity.BOTTOM; the positive offset lifts the popup 20dp above the bottom
                // edge of the dialog's window.
                this.loadingPopup.showAtLocation(dialog.getWindow().getDecorView(), 80, 0, ScreenUtils.dip2px(this, 20.0F));
            }
        }
    }

    private void dismissLoadingPopup() {
        // The popup may never have been created or shown, because it only appears for requests
        // sent from the dialog.
        if (this.loadingPopup != null && this.loadingPopup.isShowing())
            this.loadingPopup.dismiss();
    }
}
