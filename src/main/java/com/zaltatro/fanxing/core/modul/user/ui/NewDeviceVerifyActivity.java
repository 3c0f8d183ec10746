/*
 * Verifies a login on a new device by sending an SMS code to the mobile number from the intent,
 * then logging in with that code. The request button calls requestSmsCode. If the server answers
 * 30709, showIdentifyDialog opens a captcha dialog whose picture comes from requestImgVerifyCode,
 * and its OK button calls requestSmsCode again with the typed text and the captcha key. A
 * successful send starts a countdown that keeps canRequestSms false until it reaches zero.
 * submitLogin may go through MultiAccountDialog and call itself again with the chosen account id.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.login2.AccountRecorder;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.multiaccount.MultiAccountDialog;

/**
 * Description:设备换绑功能中，发送验证码的Activity
 */
public class NewDeviceVerifyActivity extends BaseUIActivity implements View.OnClickListener {

    private TextView requestCodeButton;
    private Button loginButton;
    private EditText smsCodeInput;
    /**
     * Built lazily by initVerifyDialog when a captcha is first needed; identifyCodeInput and
     * verifyCodeImage stay null until then, which is why the callbacks check them for null.
     */
    private Dialog verifyDialog;
    private EditText identifyCodeInput;
    private ImageView verifyCodeImage;

    /**
     * The captcha from the latest image fetch; its key is sent with the typed text when the SMS
     * code is requested again.
     */
    private ImgVerifyCode imgVerifyCode;
    private MobileCodeRequest smsRequest;
    private VerifyCodeProtocol verifyCodeRequest;
    /**
     * smsRequesting and imgRequesting block a second request while one is in flight; canRequestSms
     * is cleared by a successful send and set again only when the countdown ends.
     */
    private boolean smsRequesting;
    private boolean imgRequesting;
    private boolean canRequestSms = true;

    //验证码倒计时
    private Handler handler;
    /**
     * Created once in startCountdown and reposted every second; onDestroy removes it from the
     * handler.
     */
    private Runnable countdownTask;
    private static int RESEND_INTERVAL = 30;
    /**
     * Seconds left before the resend button works again; startCountdown resets it to
     * RESEND_INTERVAL.
     */
    private int countdown = RESEND_INTERVAL;
    private MultiAccountDialog multiAccountDialog;
    private PopupWindow loadingPopup;

    /**
     * Intent extras read in onCreate: mobile receives the code, and account is what
     * AccountRecorder saves after a successful login.
     */
    private String mobile;
    private String account;
    private String passwordMd5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_new_devide_verify_activity);
        setHomeAsUpEnabled(true);
        mobile = getIntent().getStringExtra("mobile");
        account = getIntent().getStringExtra("account");
        passwordMd5 = getIntent().getStringExtra("pwdmd");
        String encryptMobile = mobile;
        // A plain number is cut to its last four digits for the tip, so 12345678901 shows as 8901;
        // a value that already contains '*' is shown unchanged.
        if(!TextUtils.isEmpty(encryptMobile) && !encryptMobile.contains("*")){
            encryptMobile = mobile.substring(mobile.length() - 4, mobile.length());
        }
        ((TextView) findViewById(R.id.fx_new_device_verify_tip)).setText(getString(R.string.fx_new_device_verify_tip, encryptMobile));
        requestCodeButton = (TextView) findViewAndListen(R.id.fx_request_sms_verify_code, this);
        loginButton = (Button) findViewAndListen(R.id.fx_login, this);
        smsCodeInput = (EditText) findViewById(R.id.fx_sms_verify_code_input);
        smsCodeInput.addTextChangedListener(smsCodeWatcher);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the request button, the login button and the captcha image in the
        // dialog, which initVerifyDialog wires to this activity.
        int id = v.getId();
        if (id == R.id.fx_request_sms_verify_code) {
            // The first attempt sends no captcha; the server asks for one with 30709 when it is
            // required.
            requestSmsCode(null, null);
        } else if (id == R.id.fx_login) {
            // Zero means no account has been picked; a positive id comes only from the
            // multi-account dialog.
            submitLogin(0);
        } else if (id == R.id.fx_verify_code_img) {
            requestImgVerifyCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler exists only after a successful send, so an activity that never started a
        // countdown skips this step.
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        // Closes the dialog and the loading popup so their windows do not outlive the activity.
        dismissVerifyDialog();
        dismissLoadingToast();
        smsCodeInput.removeTextChangedListener(smsCodeWatcher);
        // Passes the stored dialog, which is still null if the account choice never appeared.
        MultiAccountDialog.dismiss(multiAccountDialog);
    }

    private void requestSmsCode(String imgVerifyCode, String imgVerifyKey) {
        // Built on first use and reused for every later request.
        if (smsRequest == null) {
            smsRequest = new MobileCodeRequest(this);
        }

        // Taps during an in-flight request or during the countdown are dropped without feedback.
        if (!smsRequesting && canRequestSms) {
            smsRequesting = true;
            // The captcha text and key are null on the first attempt and come from the dialog on
            // retries.
            smsRequest.sendCodeForAccount(mobile, 5, imgVerifyCode, imgVerifyKey, account, new MobileCodeRequest.SendCodeCallback() {
                @Override
                public void onSuccess(int actionid, int businessid) {
                    smsRequesting = false;
                    // Cleared before the finishing check, so any successful send blocks a new
                    // request until the countdown sets the flag again.
                    canRequestSms = false;
                    if (!isFinishing()) {
                        startCountdown();
                        dismissVerifyDialog();
                        dismissLoadingToast();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    smsRequesting = false;
                    if (!isFinishing()) {
                        if (errorCode == 30709) {
                            // 需要图形验证码
                            showIdentifyDialog();
                        } else if ((errorCode == 20021 || errorCode == 20020)) {
                            // 图形验证码错误或失效，刷新图片
                            requestImgVerifyCode();
                            // Clears the stale text at once; a successful image fetch clears it
                            // again when the new picture arrives.
                            if (identifyCodeInput != null) {
                                identifyCodeInput.setText("");
                            }
                        } else {
                            // Any other error closes the captcha dialog and shows the server's
                            // message.
                            dismissVerifyDialog();
                            ToastUtils2.makeTextToastWithGravity(NewDeviceVerifyActivity.this, msg, Gravity.CENTER);
                        }
                    }
                    // The loading popup is dismissed on every failure, even while the activity is
                    // finishing.
                    dismissLoadingToast();
                }

                @Override
                public void onNotLoggedIn() {
                    // Resets the in-flight flag so the next tap can try again.
                    smsRequesting = false;
                    if (!isFinishing()) {
                        ToastUtils2.makeTextToastWithGravity(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                        dismissLoadingToast();
                    }
                }
            });
        }
    }

    /**
     * Fetches a new captcha picture; imgRequesting ignores repeat taps on the image while a fetch
     * is running.
     */
    private void requestImgVerifyCode() {
        if (verifyCodeRequest == null) {
            verifyCodeRequest = new VerifyCodeProtocol();
        }
        if (!imgRequesting) {
            imgRequesting = true;
            verifyCodeRequest.requestVerifyCode("SmsCheckCode", new VerifyCodeProtocol.VerifyCodeCallback() {
                @Override
                public void onSuccess(ImgVerifyCode verifyCode) {
                    imgRequesting = false;
                    // Stored even when the view is gone, so the key is ready for the next SMS
                    // request.
                    imgVerifyCode = verifyCode;
                    // verifyCodeImage and identifyCodeInput are assigned together in
                    // initVerifyDialog, so a non-null image means the input exists too.
                    if (!isFinishing() && verifyCodeImage != null) {
                        verifyCodeImage.setImageBitmap(verifyCode.mVerifyCode);
                        identifyCodeInput.setText("");
                    }
                }

                @Override
                public void onError() {
                    imgRequesting = false;
                    if (!isFinishing() && verifyCodeImage != null) {
                        verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                    }
                }

                @Override
                public void onNetworkError() {
                    imgRequesting = false;
                    if (!isFinishing()) {
                        ToastUtils2.makeTextToastWithGravity(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                    }
                }
            });
        }
    }

    /**
     * Logs in with the typed SMS code; the id is 0 on a normal tap and the picked account's id on
     * a retry from the multi-account dialog.
     */
    private void submitLogin(long kugouId) {
        // An empty code does nothing; otherwise the button stays disabled until a callback
        // restores it, so a second tap cannot start another login.
        if (!TextUtils.isEmpty(smsCodeInput.getText())) {
            loginButton.setEnabled(false);
            UserHelper.loginWithMobileCode(this, mobile, smsCodeInput.getText().toString(), true, kugouId,
                    new LoginCallback() {
                        @Override
                        public void onSuccess(UserLoginInfo state) {
                            restoreLoginButton();
                            // The account is passed as both arguments to
                            // AccountRecorder.saveAccount.
                            AccountRecorder.saveAccount(account, account);
                            // The statistics event is sent only for logins that went through the
                            // account picker.
                            if(kugouId > 0){
                                StatisticsReporter.onEvent("dk_login_many_login_success");
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(int type, String error, String jsonData) {
                           if (!isFinishingOrDetached()) {
                               if (type == 20020) {
                                   ToastUtils2.makeTextToast(self(), "验证码失效");
                               } else if (type == 20021) {
                                   ToastUtils2.makeTextToast(self(), "验证码错误");
                               } else if (type == 34175) {
                                   // 手机号对应多个账号，选择账号后重新登录
                                   multiAccountDialog = MultiAccountDialog.showForUser(self(),
                                           multiAccountDialog, jsonData, mobile, new MultiAccountDialog.AccountSelectListener() {
                                               @Override
                                               public void onAccountSelected(long kugouId) {
                                                   // Picking an account repeats the whole login with
                                                   // that account's id and the same typed code.
                                                   submitLogin(kugouId);
                                               }
                                           });
                               } else if (!TextUtils.isEmpty(error)) {
                                   ToastUtils2.makeTextToast(self(), error);
                               }
                               // Runs after every failure branch, including the one that opens the
                               // picker, so the button works again while the picker is shown.
                               restoreLoginButton();
                           }
                        }

                        private void restoreLoginButton() {
                            // Re-enabled only if the activity is still alive and the code input
                            // has text.
                            if (!isFinishing() && !TextUtils.isEmpty(smsCodeInput.getText())) {
                                loginButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Calling it again is harmless because it only ever enables the
                            // button.
                            restoreLoginButton();
                        }
                    });
        }
    }

    /**
     * 显示验证码弹窗
     */
    private void showIdentifyDialog() {
        // The first call builds the dialog, and later calls show it again only if it is hidden;
        // every show fetches a fresh captcha, while a dialog already on screen keeps its picture.
        if (verifyDialog == null) {
            initVerifyDialog();
            verifyDialog.show();
            requestImgVerifyCode();
        } else if (!verifyDialog.isShowing()) {
            verifyDialog.show();
            requestImgVerifyCode();
        }
        if (identifyCodeInput != null) {
            // The keyboard request waits 100 ms on the input's own queue, after the dialog has
            // been shown.
            identifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenUtils.showSoftInput(self(), identifyCodeInput);
                }
            }, 100);
        }
    }

    /**
     * 关闭验证码弹窗
     */
    private void dismissVerifyDialog() {
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
    }

    /**
     * 初始化验证码弹窗
     */
    private void initVerifyDialog() {
        verifyDialog = new BaseDialog(this, R.style.Fanxing_Custom_Dialog);

        View view = LayoutInflater.from(this).inflate(R.layout.fx_identify_code_dialog, null);
        Window dlgWin = verifyDialog.getWindow();
        dlgWin.setWindowAnimations(R.style.fx_dialog_show_fade);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
        //窗体宽度
        dlgLp.width = ScreenUtils.dpToPx(this, 275.0F);
        //窗体高度
        dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is fixed at 275 dp converted to pixels, and the height follows the content.
        dlgWin.setAttributes(dlgLp);

        verifyDialog.setContentView(view);
        verifyDialog.setCancelable(true);

        identifyCodeInput = (EditText) view.findViewById(R.id.fx_identify_code_input);
        verifyCodeImage = (ImageView) view.findViewById(R.id.fx_verify_code_img);
        // The image uses the activity as its listener, so tapping it reaches onClick and fetches a
        // new picture.
        verifyCodeImage.setOnClickListener(this);

        view.findViewById(R.id.fx_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(identifyCodeInput.getText())) {
                    // The key comes from the last fetched captcha, or is an empty string if none
                    // has arrived yet.
                    requestSmsCode(identifyCodeInput.getText().toString(), imgVerifyCode != null ? imgVerifyCode.mVerifyKey : "");
                    // The popup is closed by the request callbacks or by onDestroy.
                    showLoadingToast();
                } else {
                    ToastUtils2.makeTextToastWithGravity(NewDeviceVerifyActivity.this, "请输入验证码", Gravity.CENTER);
                }
            }
        });
        view.findViewById(R.id.fx_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyDialog.dismiss();
            }
        });

        verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal clears the typed captcha, whether it comes from the cancel
                // button, the back key or a successful send.
                identifyCodeInput.setText("");
            }
        });
    }

    /**
     * 启动验证码倒计时
     */
    private void startCountdown() {
        // The handler and the runnable are built once and reused by every later countdown.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // Each tick decrements first and then displays the value, so starting from 30
                    // the button reads 29 down to 0 about a second apart, and the following tick
                    // re-enables it.
                    if (countdown > 0) {
                        requestCodeButton.setText(getString(R.string.fx_request_sms_verify_code_again, --countdown));
                        requestCodeButton.setEnabled(false);
                        handler.postDelayed(this, 1000);
                    } else {
                        requestCodeButton.setText(getString(R.string.fx_regpho_btn_getcode_text));
                        requestCodeButton.setEnabled(true);
                        canRequestSms = true;
                    }
                }
            };
        }
        // Resetting here makes every new send count down from the full interval.
        countdown = RESEND_INTERVAL;
        handler.post(countdownTask);
    }

    /**
     * Enables the login button when the code input gains text and disables it when the input is
     * emptied.
     */
    private ViewUtils.TextWatcherAdapter smsCodeWatcher = new ViewUtils.TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                loginButton.setEnabled(false);
            } else {
                if (!loginButton.isEnabled()) {
                    loginButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Built once as a popup that can't take focus or touches, so it only shows progress.
     */
    private void showLoadingToast() {
        if (loadingPopup == null) {
            loadingPopup = new SafePopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(self(), R.layout.fx3_loading_toast_layout, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shown only while the captcha dialog exists, at the bottom with a 20 dp offset, using the
        // dialog's window as its parent.
        if(loadingPopup != null && !loadingPopup.isShowing() && verifyDialog != null){
            loadingPopup.showAtLocation(verifyDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, ScreenUtils.dpToPx(self(), 20.0F));
        }
    }

    private void dismissLoadingToast() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }
}
