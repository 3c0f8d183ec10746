/*
 * Runs a phone-number login screen: the user enters a number, requests an SMS code, then either
 * logs in or registers with that code. Requesting a code first asks the server whether the number
 * is registered, which sets businessType to 5 or 1, and dispatchLogin later uses that value to
 * choose between a plain login and a code check followed by registration, so a code must be
 * requested before the login button does anything. Some rejected code requests open a captcha
 * dialog whose answer re-sends the request, and one login failure opens an account picker whose
 * choice retries login with that kgid. A countdown handler holding only a weak reference to the
 * fragment drives the resend button, and the async callbacks check isActivityGone before touching
 * the UI.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.Space;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.modul.user.model.CheckedFlag;
import com.zaltatro.fanxing.core.modul.user.login2.SmsCodeReader;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.GetMobileCodeProtocol;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.multiaccount.MultiAccountDialog;
import com.zaltatro.shortvideoapp.coremodule.login.verify.VerifyCodeDialog;

import java.lang.ref.WeakReference;

public class PhoneNumberLoginFragment extends BaseFragment implements View.OnClickListener {


    private FXInputEditText phoneNumberInput;
    private FXInputEditText identifyCodeInput;
    private Button getCodeButton;
    private SmsCodeReader loginHelper;
    private Dialog progressDialog;
    /**
     * Stays -1 until checkPhoneNumber gets an answer from the server; dispatchLogin does nothing
     * while it is -1.
     */
    private int businessType = -1;// 1 是快速注册 5 是快速登录
    /**
     * Gates submitLogin through checkProtocolAgreed; set by loadFirstLoginFlag and by CheckedFlag
     * events.
     */
    private boolean protocolAgreed = false;
    private SendCodeCountdownHandler countdownHandler;
    private Button loginButton;
    private VerifyCodeDialog verifyCodeHelper;
    private MultiAccountDialog multiAccountHelper;
    private Space seizeSpace;
    /**
     * The captcha dialog callback reads these two fields rather than captured values, so a later
     * showCaptchaVerify call changes what the existing dialog re-sends.
     */
    private String captchaPhoneNumber;
    private int captchaBusinessId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are built in onCreate, before any view exists, and are torn down in
        // onDetach.
        loginHelper = new SmsCodeReader(getActivity());
        countdownHandler = new SendCodeCountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_phone_number_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews, so the protocol flag is loaded once per view creation.
        loadFirstLoginFlag(view.getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatisticsReporter.onEvent("dk_login_phone_show");
        }
    }

    private void initViews(View view) {
        findViewAndListen(view, R.id.sv_phone_number_login_root_layout, this);
        phoneNumberInput = (FXInputEditText) findView(view, R.id.sv_main_login_phone_number_input_layout);
        identifyCodeInput = (FXInputEditText) findView(view, R.id.sv_main_login_identifycode_input_layout);
        // Both fields accept digits only; validation of length and format is left to loginHelper.
        identifyCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneNumberInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findView(view, R.id.sv_main_login_get_code_btn);
        loginButton = (Button) findView(view, R.id.sv_main_login_sure_btn);
        seizeSpace = (Space) findView(view, R.id.sv_phone_number_seize_space);
        seizeSpace.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 80.0F);//强行占位
        findViewAndListen(view, R.id.sv_main_login_sure_btn, this);
        findViewAndListen(view, R.id.sv_main_login_get_code_btn, this);
        // Editing the phone number clears the code, because a code is tied to the number it was
        // sent to. The login button is enabled only when both fields are non-empty.
        phoneNumberInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                identifyCodeInput.setText(""); //手机号码变动将验证码清空
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else if (identifyCodeInput.getText().length() > 0) {
                    loginButton.setEnabled(true);
                }
            }
        });

        // Mirrors the phone listener: an empty code disables login, and a non-empty code enables
        // it only if a phone number is present.
        identifyCodeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else if (phoneNumberInput.getText().length() > 0) {
                    loginButton.setEnabled(true);
                }
            }
        });
        phoneNumberInput.getEditText().setPadding(0, 0, 0, 0);
        identifyCodeInput.getEditText().setPadding(0, 0, 0, 0);
        // The keyboard is raised only if the page is already visible when its views are built.
        if (getUserVisibleHint()) {
            phoneNumberInput.setFocusable(true);
            ScreenUtils.showSoftInput(getContext(), phoneNumberInput);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch acts only when LoginChecker.check() returns true. A missing device
        // fingerprint is requested, but login goes on without waiting for it.
        if (id == R.id.sv_main_login_sure_btn) {//登录
            if (LoginChecker.check()) {
                if (TextUtils.isEmpty(DeviceFingerprint.getFingerprint()))
                    DeviceFingerprint.requestFingerprint();
                if (checkProtocolAgreed(getContext())) {
                    submitLogin();
                }
            }
        } else if (id == R.id.sv_main_login_get_code_btn) {//获取验证码
            if (LoginChecker.check()) {
                requestVerifyCode();
            }
        } else if (id == R.id.sv_phone_number_login_root_layout) {
            if (LoginChecker.check()) {
                ScreenUtils.hideSoftInput(getActivity());
            }
        }
    }

    /**
     * 手机号登录/注册，以及短信验证码的校验；
     */
    private void submitLogin() {
        String phoneNumber = phoneNumberInput.getText().trim();
        String validateCode = identifyCodeInput.getText().trim();
        // dispatchLogin runs only when both the number and the code pass loginHelper's checks.
        if (loginHelper.validatePhoneNumber(phoneNumber)) {
            if (loginHelper.validateMobileCode(validateCode)) {
                dispatchLogin(phoneNumber, validateCode);
            }
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        String phoneNumber = phoneNumberInput.getText().trim();
        if (loginHelper.validatePhoneNumber(phoneNumber)) {
            // The progress dialog stays up during the registration check; every callback of
            // checkPhoneNumber hides it again.
            showProgress();
            checkPhoneNumber(phoneNumber);
        }
    }

    private void checkPhoneNumber(final String phoneNumber) {
        GetMobileCodeProtocol protocol = new GetMobileCodeProtocol(getActivity());
        // The server's registered/unregistered answer picks the business type: 5 for an existing
        // account, 1 for a new one. The code is then sent with no captcha code or key.
        protocol.checkRegistered(phoneNumber, 2, new GetMobileCodeProtocol.Callback() {
            @Override
            public void onChecked(boolean isreg) {
                hideProgress();
                if (isreg) {
                    businessType = 5;
                    sendVerifyCode(phoneNumber, businessType, null, null);
                } else {
                    businessType = 1;
                    sendVerifyCode(phoneNumber, businessType, null, null);
                }
            }

            @Override
            public void onFail(String msg) {
                hideProgress();
                ToastUtils2.makeTextToast(getActivity(), msg);
            }

            @Override
            public void onNetworkError() {
                hideProgress();
                ToastUtils2.makeResToast(getActivity(), R.string.fx_common_user_modul_no_network);
            }
        });
    }

    /**
     * Sends the SMS code for a business type, optionally with a captcha code and key from
     * VerifyCodeDialog. Nothing is sent if the fragment is not added or has no context.
     */
    private void sendVerifyCode(final String phoneNumber, final int businessId, String code, String verifyKey) {
        if (isAdded()) {
            if (getContext() == null) return;
            MobileCodeRequest sendMobileCodeProtocol = new MobileCodeRequest(getContext());
            sendMobileCodeProtocol.sendCode(phoneNumber, businessId, code, verifyKey, new MobileCodeRequest.SendCodeCallback() {
                @Override
                public void onSuccess(int stateCode, int businessid) {
                    if (isActivityGone()) {
                        return;
                    }
                    // Stores the business id this request actually used, so a captcha retry keeps
                    // dispatchLogin consistent with the code that was sent.
                    businessType = businessId;
                    hideProgress();
                    dismissCaptchaVerify();
                    // Message 1 starts the countdown on the resend button; see
                    // SendCodeCountdownHandler.
                    countdownHandler.sendEmptyMessage(1); //启动倒计时
                    if (loginHelper != null) {
                        // The reader gets the countdown handler and a listener that fills the code
                        // field with any code it delivers.
                        loginHelper.startReading(countdownHandler, new SmsCodeReader.SmsCodeListener() {
                            @Override
                            public void onCodeReceived(String code) {
                                if (identifyCodeInput != null) {
                                    identifyCodeInput.setText(code);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    if (isActivityGone()) {
                        return;
                    }
                    // These status codes open the captcha dialog, and the error toast below is
                    // still shown. With no message, the tip carries the code, for example 20021
                    // gives "获取验证码失败(错误码20021)".
                    if(statusCode == 30709 || statusCode == 20021 || statusCode == 20020){ //需要图形验证码
                        showCaptchaVerify(phoneNumber,businessId);
                    }
                    hideProgress();
                    String errorTip = "获取验证码失败(错误码" + statusCode + ")";
                    if (!TextUtils.isEmpty(msg)) {
                        errorTip = msg;
                    }
                    ToastUtils2.makeTextToast(getActivity(), errorTip);
                }

                @Override
                public void onNotLoggedIn() {
                    if (isActivityGone()) {
                        return;
                    }
                    hideProgress();
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            });
        }
    }

    private void showCaptchaVerify(final String phoneNumber, final int businessId) {
        // The dialog is built once, and its callback uses the phone number and business id of
        // the latest call. Later calls only show the same dialog again.
        captchaPhoneNumber = phoneNumber;
        captchaBusinessId = businessId;
        if(verifyCodeHelper == null){
            verifyCodeHelper = new VerifyCodeDialog(getActivity(), new VerifyCodeDialog.VerifyCallback() {
                @Override
                public void onConfirm(String code,String verofuKey) {
                    // Only a non-empty code and key trigger a re-send, and the progress dialog is
                    // shown for it; otherwise the dialog's input is ignored here.
                    if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(verofuKey)){
                        sendVerifyCode(captchaPhoneNumber,captchaBusinessId,code,verofuKey);
                        showProgress();
                    }
                }
            });
            verifyCodeHelper.show();
        }else{
            // A later call only re-shows the existing dialog when it is hidden, so there is never
            // more than one captcha dialog.
            if(!verifyCodeHelper.isDialogShowing()) verifyCodeHelper.show();
        }
    }

    private void dismissCaptchaVerify(){
        if(verifyCodeHelper != null)verifyCodeHelper.dismiss();
    }

    /**
     * 想服务器发送手机号和验证码进行校验
     */
    private void dispatchLogin(final String phoneNumber, final String validCode) {
        // Any businessType other than 1, including 5, goes to the plain login path.
        if (businessType != -1) {
            showProgress();
            if (businessType == 1) {
                verifyFastLoginCode(phoneNumber, validCode);
            } else {//businessType == 5
                loginWithPhone(phoneNumber, validCode);
            }
        }
    }

    private void loginWithPhone(final String phoneNumber, final String validCode) {
        // A kgid of 0 means no account has been chosen yet; performLogin is called again with a
        // positive kgid after the user picks one.
        performLogin(phoneNumber, validCode, 0);
    }

    /**
     * Logs in with the number and SMS code. On success it records fast login as the last login
     * way, shows a toast and finishes the host activity.
     */
    private void performLogin(final String phoneNumber, final String validCode, final long kgid) {
        UserHelper.loginWithMobileCode(getActivity(), phoneNumber, validCode, false, kgid, new LoginCallback() {
            @Override
            public void onSuccess(UserLoginInfo userLoginInfo) {
                if (isActivityGone()) {
                    return;
                }
                SpUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                hideProgress();
                ToastUtils2.makeTextToast(getActivity(), "登录成功");
                // Only a retry from the account picker has kgid above 0, so this event counts
                // multi-account logins alone.
                if(kgid > 0) StatisticsReporter.onEvent("dk_login_many_login_success");
                getActivity().finish();
            }

            @Override
            public void onFail(int stateCode, String msg, String extra) {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                // This state code opens the account picker, built from extra. The picker instance
                // is passed back in and kept so that onDetach can dismiss it, and a chosen kgid
                // restarts performLogin with the same number and code.
                if (stateCode == 34175) {
                    multiAccountHelper = MultiAccountDialog.show(getActivity(), multiAccountHelper, extra, new MultiAccountDialog.AccountSelectListener() {
                        @Override
                        public void onAccountSelected(long kgid) {
                            performLogin(phoneNumber, validCode, kgid);
                        }
                    });
                } else {
                    // The fallback text is formatted with the state code, and a non-empty server
                    // message replaces it.
                    String errorTip = getString(R.string.fx_login_failture_detail, stateCode);
                    if (!TextUtils.isEmpty(msg)) {
                        errorTip = msg;
                    }
                    ToastUtils2.makeTextToast(getActivity(), errorTip);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    /**
     * 校验快速登录验证码
     *
     * @param phoneNumber
     * @param validCode
     */
    private void verifyFastLoginCode(final String phoneNumber, final String validCode) {
        // Registration path (businessType 1): the code is checked with the server first, and
        // registerWithPhone runs only if the check passes. The progress dialog stays up across
        // both calls and is hidden by whichever callback ends the chain.
        MobileCodeRequest mKugouSendMobileCodeProtocol = new MobileCodeRequest(getContext());
        mKugouSendMobileCodeProtocol.checkCode(phoneNumber, businessType, validCode, new MobileCodeRequest.CheckCodeCallback() {
            @Override
            public void onSuccess() {
                if (isActivityGone()) {
                    return;
                }
                registerWithPhone(phoneNumber, validCode);
            }

            @Override
            public void onFailure(String errMsg) {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils2.makeTextToast(getActivity(), errMsg);
                } else {
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_mobile_code_fault);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }


    private void registerWithPhone(String phoneNum,String code){
        // Registers the number with the verified code. On success it stores the same
        // last-login-way value as performLogin and finishes the activity.
        UserHelper.register(getActivity(), phoneNum, code,
                Md5Utils.md5(""),
                "", -1, new LoginCallback() {
            @Override
            public void onSuccess(UserLoginInfo userLoginInfo) {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                SpUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                ToastUtils2.makeTextToast(getActivity(), "注册成功，注意查收短信密码哦");
                getActivity().finish();
            }

            @Override
            public void onFail(int stateCode, String msg, String extra) {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                // The server message is shown as is, with no fallback text for an empty message.
                ToastUtils2.makeTextToast(getActivity(), msg);
            }

            @Override
            public void onNotLoggedIn() {
                if (isActivityGone()) {
                    return;
                }
                hideProgress();
                ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
            }
        });
    }

    /**
     * Guards every async callback: once the activity is gone or finishing, results are dropped
     * without touching views or dialogs.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the SMS reader, drops pending countdown ticks and closes any account picker, so no
        // callback outlives the host.
        if (loginHelper != null) loginHelper.stopReading();
        if (countdownHandler != null) countdownHandler.removeCallbacksAndMessages(null);
        MultiAccountDialog.dismiss(multiAccountHelper);
    }

    /**
     * 显示进度dialog
     */
    private void showProgress() {
        // The dialog is made lazily once and reused. It cannot be cancelled by the user, so only
        // hideProgress closes it.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * 隐藏进度dialog
     */
    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void loadFirstLoginFlag(Context context) {
        // A missing key reads as false. Until a first login has been recorded as successful the
        // protocol counts as agreed; after that it stays unagreed until a CheckedFlag event sets
        // it.
        Boolean result = (Boolean) SpUtils.get(context, "key_first_login_success", false);
        if (!result) {
            protocolAgreed = true;
        }
    }

    /**
     * Returns protocolAgreed, showing a centred hint toast when it is false.
     */
    private boolean checkProtocolAgreed(Context context) {
        if (protocolAgreed) {

        } else {
            ToastUtils2.makeResToastWithGravity(context, R.string.sv_hint_login_about_user_protocol_text_tip, Gravity.CENTER);
            return false;
        }
        return true;
    }

    /**
     * Copies the checkbox state from the event into protocolAgreed; a null event is ignored.
     */
    public void onEventMainThread(CheckedFlag event) {
        if (event != null) {
            protocolAgreed = event.checked;
        }
    }

    /**
     * 验证码倒计时处理
     */
    private static class SendCodeCountdownHandler extends Handler {
        /**
         * Reset to 30 only by message 0, so a restart with message 1 during a running countdown
         * continues from the current value.
         */
        private int countdownSeconds = 30;
        WeakReference<PhoneNumberLoginFragment> fragmentRef;

        public SendCodeCountdownHandler(PhoneNumberLoginFragment fragment) {
            this.fragmentRef = new WeakReference<PhoneNumberLoginFragment>(fragment);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            PhoneNumberLoginFragment mFragment = fragmentRef.get();
            // When the fragment or its activity is gone, the message is dropped, and because no
            // tick is posted the countdown chain stops.
            if (mFragment == null ||
                    mFragment.getActivity() == null ||
                    mFragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    mFragment.getCodeButton.setEnabled(true);
                    countdownSeconds = 30;
                    mFragment.getCodeButton.setText(mFragment.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case 1:
                    // Removing queued ticks before posting one keeps a single tick chain even if
                    // message 1 arrives twice.
                    mFragment.getCodeButton.setEnabled(false);
                    removeMessages(2);
                    sendEmptyMessage(2);
                    break;
                case -1:
                    String s = mFragment.getResources().getString(R.string.fx_regpho_btn_regetcode_text) + countdownSeconds + "s";
                    mFragment.getCodeButton.setText(s);
                    break;
                case 2:
                    // Example: from 30, the first tick shows 29s and schedules the next tick one
                    // second later. The tick that reaches 0 posts -1 and then 0, so "0s" is at
                    // once replaced by the get-code text and the button is enabled again.
                    countdownSeconds -= 1;
                    sendEmptyMessage(-1);
                    if (countdownSeconds <= 0) {
                        sendEmptyMessage(0);
                    } else {
                        removeMessages(2);
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
            }
        }
    }
}
