/*
 * Collects a phone number and SMS code, then acts on them according to an integer source read from
 * the fragment arguments. Depending on that source it binds the phone to the signed-in account,
 * changes the bound phone, checks the code before a password update, or logs in with stored
 * account credentials plus the phone. onCreate reads the arguments and creates the SMS reader and
 * countdown handler. bindViews wires the inputs, and setupHintAndButton picks the hint, button
 * text and request business id. Getting a code starts SMS auto-fill and a handler-driven
 * countdown, and some failures open a captcha dialog that resends. Submit validates both inputs
 * and dispatches on the source, and onBindSuccess picks the follow-up screen.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.modul.user.login2.SmsCodeReader;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.modul.user.model.PhoneCode;
import com.zaltatro.fanxing.core.protocol.account.BindMobileProtocol;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.SignedProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.coremodule.login.verify.VerifyCodeDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The fromSource value chosen in onCreate drives nearly every branch below, so a new source needs
 * cases in setupHintAndButton, onSubmitClicked and onBindSuccess.
 */
public class SVBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private TextView hintText;
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private FXInputEditText pwdInput;
    private Button getCodeButton;
    private Button finishButton;
    private SmsCodeReader smsHelper;
    /**
     * Created once in onCreate and shared by the SMS reader and the countdown; its messages mutate
     * countdown and getCodeButton.
     */
    private CountdownHandler countdownHandler;
    /**
     * Seconds left before the get-code button re-enables. The first round counts down from 60;
     * MSG_ENABLE_BTN resets it to 30, so later rounds are shorter.
     */
    private int countdown = 60;
    /**
     * Set by setupHintAndButton from fromSource and sent with every code request and code check.
     * It stays 0 for sources without a case.
     */
    private int businessId;
    private VerifyCodeDialog captchaDialog;
    /**
     * Stays 1 when there are no arguments or the key is absent.
     */
    private int fromSource = 1;
    /**
     * Used only for source 8, where loginAfterBind sends this together with pwdMd5.
     */
    private String account;
    private String pwdMd5;
    /**
     * Blocks a second login request while one is in flight. Each login callback clears it, but
     * only when the activity is not finishing.
     */
    private boolean loggingIn = false;
    /**
     * Read once in bindViews, so setFromMainLogin must be called before the view is created for it
     * to take effect.
     */
    private boolean fromMainLogin;
    private View pwdDivider;
    private View pwdLayout;
    /**
     * 来源为切换手机号时用到的参数
     */
    private String oldPhone = "";                                    // 旧手机号
    private String oldCode = "";                                    // 原手机号验证码
    /**
     * Prefilled into the locked phone input for source 5 and used by autoRequestCode.
     */
    private String phone;

    /**
     * Created lazily by showLoading and reused for every request on this screen.
     */
    private PopupWindow loadingPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads launch arguments; sources 8 and 6 require their credential pairs, and source 5
        // only carries a phone number.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing key falls back to 1, the plain bind flow.
            fromSource = bundle.getInt("KEY_FROM_SOURCE", 1);
            if (fromSource == 8) {
                account = bundle.getString("KEY_USER_ACCOUNT");
                pwdMd5 = bundle.getString("KEY_USER_PWDMD");
                // Both values are needed by loginAfterBind. If either is empty the activity is
                // finished, but the rest of onCreate still runs because finish only schedules the
                // close.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwdMd5)) {
                    ToastUtils2.makeTextToast(getContext(), "数据异常，请返回重新输入账号密码");
                    getActivity().finish();
                }
            } else if (fromSource == 6) { // 切换手机号
                oldPhone = bundle.getString("KEY_OLD_PHONE_NUMBER");
                oldCode = bundle.getString("KEY_OLD_VALIDATE_CODE");
                // Source 6 needs the old phone and its code for changeMobile; the same
                // finish-and-continue behavior applies.
                if (TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(oldCode)) {
                    ToastUtils2.makeTextToast(getContext(), "数据异常，请返回重新输入账号密码");
                    getActivity().finish();
                }
            } else if (fromSource == 5) {
                phone = bundle.getString("KEY_USER_PHONE");
            }
        }
        // For source 7 this casts the host activity, so that source requires a BaseUIActivity
        // host.
        initTitleBar();
        smsHelper = new SmsCodeReader(getActivity());

        // Built on the main thread in onCreate, so its messages run on the main looper and may
        // touch views.
        countdownHandler = new CountdownHandler(this);

    }

    /**
     * Only source 7 restyles the title bar; other sources keep the host's default.
     */
    private void initTitleBar() {
        if (fromSource == 7) {   // 该来源需要设置标题栏背景
            ((BaseUIActivity) getActivity()).getTitleBarDelegate().getTitleBar()
                    .setBackgroundResource(R.drawable.sv_main_login_top_title_background);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that bindViews looks up.
        return inflater.inflate(R.layout.sv_bindphone_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onDestroy() {
        // Stops the SMS listener started after a successful code request so it does not outlive
        // the fragment.
        super.onDestroy();
        if (smsHelper != null) {
            smsHelper.stopReading();
        }
    }

    /**
     * Runs from onViewCreated. Hint and button text depend on views found here, so
     * setupHintAndButton and autoRequestCode come last.
     */
    private void bindViews(View view) {
        hintText = (TextView) findView(view, R.id.sv_bindphone_hint_tv);
        phoneInput = (FXInputEditText) findView(view, R.id.sv_bindphone_number_input_layout);
        codeInput = (FXInputEditText) findView(view, R.id.sv_bindphone_identifycode_input_layout);
        // Restricts both fields to digits; length and format are checked later by the SMS helper.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        getCodeButton = (Button) findViewAndListen(view, R.id.fx_btn_regpho_getcode, this);
        findViewAndListen(view, R.id.sv_bindphone_root_layout, this);
        finishButton = (Button) findViewAndListen(view, R.id.sv_bindphone_finish_btn, this);

        // Finish is enabled only when both fields are non-empty. For example, phone "138" with
        // empty code stays disabled, and typing "1" into the code enables it. Its initial state
        // comes from the layout.
        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    finishButton.setEnabled(false);
                } else if (codeInput.getText().length() > 0) {
                    finishButton.setEnabled(true);
                }
            }
        });
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    finishButton.setEnabled(false);
                } else if (phoneInput.getText().length() > 0) {
                    finishButton.setEnabled(true);
                }
            }
        });
        // Clears the inner edit text padding on both fields.
        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        codeInput.getEditText().setPadding(0, 0, 0, 0);

        // 密码及显示密码
        pwdInput = (FXInputEditText) findView(view, R.id.sv_bindphone_pwd_input_layout);
        CheckBox pwdViewMode = (CheckBox) findView(view, R.id.sv_bindphone_pwd_view_mode);
        // Checked shows the password text and unchecked masks it again; the password row is
        // visible only in the source 2 branch of setupHintAndButton.
        pwdViewMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdInput.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Must be found before setupHintAndButton, which shows these two views for source 2.
        pwdLayout = findView(view, R.id.sv_bindphone_pwd_layout);
        pwdDivider = findView(view, R.id.sv_bindphone_pwd_divider_line);
        setupHintAndButton();

        // When hosted by the main login screen, the title and back button are replaced so exiting
        // is reported before finishing.
        if (fromMainLogin) {
            ((BaseUIActivity) getActivity()).getTitleBarDelegate().getTitleTextView().setText(getResources().getString(R.string.dk_login_bind_phone_title));
            ((BaseUIActivity) getActivity()).getTitleBarDelegate().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.onEvent("dk_login_bind_phone_fragment_exit");
                    getActivity().finish();
                }
            });
        }

        // Called after setupHintAndButton because source 5 needs the prefilled phone and
        // businessId set there.
        autoRequestCode();
    }

    /**
     * Maps fromSource to three outputs: the business id for SMS requests, the finish button text
     * and the optional hint.
     */
    private void setupHintAndButton() {
        String hintTitle = "";
        String finisBtnTitle = "完成";
        // Reset first so sources without a case send 0 and keep the literal default button text.
        businessId = 0;
        switch (fromSource) {
            case 1:
                businessId = 2;
                finisBtnTitle = getResources().getString(R.string.sv_finish_text);
                break;
            case 2:
                // When both session states are 0, the button reads next step and onBindSuccess
                // later opens set-password. Otherwise the password row is revealed and binding
                // finishes directly.
                if (UserSession.getPasswordState() == 0 && UserSession.getAccountState() == 0) {
                    finisBtnTitle = getResources().getString(R.string.sv_next_step_text);
                    hintTitle = getResources().getString(R.string.sv_hint_modify_pwd_bind_phone_text);
                } else {
                    pwdLayout.setVisibility(View.VISIBLE);
                    pwdDivider.setVisibility(View.VISIBLE);
                    finisBtnTitle = getResources().getString(R.string.sv_finish_text);
                    hintTitle = "";
                }
                businessId = 2;
                break;
            case 3:
                businessId = 4;
                finisBtnTitle = getResources().getString(R.string.sv_next_step_text);
                hintTitle = getResources().getString(R.string.sv_hint_modify_pwd_validate_phone_text);
                break;
            case 4:
                businessId = 2;
                finisBtnTitle = getResources().getString(R.string.sv_next_step_text);
                hintTitle = getResources().getString(R.string.sv_hint_update_pwd_bind_phone_text);
                break;
            case 5:
                // Source 5 shows the prefilled phone as read-only, right-aligned text with no
                // clear icon, so the code goes to that fixed number.
                phoneInput.setShowClearIcon(false);
                phoneInput.setText(phone);
                phoneInput.getEditText().setEnabled(false);
                phoneInput.getEditText().setTextColor(getResources().getColor(R.color.skin_basic_widget));
                phoneInput.getEditText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                businessId = 4;
                finisBtnTitle = getResources().getString(R.string.sv_next_step_text);
                hintTitle = getResources().getString(R.string.sv_hint_update_pwd_validate_phone_text);
                break;
            case 6: // 切换手机号
                businessId = 2;
                finisBtnTitle = getResources().getString(R.string.sv_finish_text);
                hintTitle = getResources().getString(R.string.sv_hint_update_phone_bind_phone_text);
                break;
            case 7:
                businessId = 2;
                finisBtnTitle = getResources().getString(R.string.sv_bind_text);
                hintTitle = getResources().getString(R.string.sv_hint_login_after_bind_phone_text);
                // Only source 7 lets the user leave without binding.
                addSkipButton();
                break;
            case 8:
                businessId = 2;
                finisBtnTitle = getResources().getString(R.string.sv_finish_text);
                hintTitle = getResources().getString(R.string.sv_hint_login_must_pre_bind_phone_text);
                break;
            case 9:
                businessId = 2;
                finisBtnTitle = getResources().getString(R.string.sv_finish_text);
                hintTitle = "应国家主管部门要求，发布短视频需绑定手机号";
                break;
            default:
                break;
        }

        // An empty hint hides the view entirely instead of leaving a blank line.
        if (!TextUtils.isEmpty(hintTitle)) {
            hintText.setText(hintTitle);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
        finishButton.setText(finisBtnTitle);
    }

    /*
     * 添加跳过绑定手机号的点击按钮
     * */
    private void addSkipButton() {
        TextView right = new TextView(getContext());
        right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        right.setTextColor(getResources().getColor(R.color.skin_primary_text));
        right.setText("跳过");
        // Converts 15 dp and 10 dp to pixels for the current screen density as horizontal and
        // vertical padding.
        int dp_15 = ScreenUtils.dpToPx(getContext(), 15);
        int dp_10 = ScreenUtils.dpToPx(getContext(), 10);
        right.setPadding(dp_15, dp_10, dp_15, dp_10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        ((com.zaltatro.fanxing.core.common.base.BaseUIActivity) getActivity()).addRightView(right, params);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the activity without setting a result or changing bind status.
                getActivity().finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Every click is ignored while the session reports no logged-in user.
        if (LoginChecker.isLoggedIn()) {
            int i = v.getId();
            if (i == R.id.fx_btn_regpho_getcode) {
                if (fromMainLogin) {
                    StatisticsReporter.onEvent("dk_login_bind_phone_fragment_click_get_verify_code");
                }
                String phoneNumber = phoneInput.getText().trim();
                // An invalid number sends nothing; validation feedback is left to the SMS helper.
                boolean isValidMobile = smsHelper.validatePhoneNumber(phoneNumber);
                if (isValidMobile) {
                    // The first attempt carries no captcha; showCaptchaVerify supplies the two
                    // values on retry.
                    sendMobileCode(phoneNumber, businessId, null, null);
                }

            } else if (i == R.id.sv_bindphone_finish_btn) {
                if (fromMainLogin) {
                    StatisticsReporter.onEvent("dk_login_bind_phone_fragment_click_finish_button");
                }
                onSubmitClicked();

            } else if (i == R.id.fx_bindphone_layout) {
                ScreenUtils.hideKeyboard(getActivity());

            }
        }
    }

    /**
     * Only source 5 requests a code as soon as the view is ready, using the locked prefilled
     * phone.
     */
    private void autoRequestCode() {
        if (fromSource == 5) {
            String phoneNumber = phoneInput.getText().trim();
            boolean isValidMobile = smsHelper.validatePhoneNumber(phoneNumber);
            if (isValidMobile) {
                sendMobileCode(phoneNumber, businessId, null, null);
            }
        }
    }

    /**
     * Validates both inputs, then routes by source. Sources 1, 2, 4, 7 and 9 bind, 6 changes the
     * phone, 8 logs in, and 5 checks the code.
     */
    private void onSubmitClicked() {
        ScreenUtils.hideKeyboard(getActivity());
        String phoneNumber = phoneInput.getText().trim();
        String validateCode = codeInput.getText().trim();
        // Short-circuits, so the code is checked only after the phone number passes.
        boolean validated = smsHelper.validatePhoneNumber(phoneNumber)
                && smsHelper.validateMobileCode(validateCode);
        if (!validated) {
            return;
        }

        switch (fromSource) {
            case 1:
            case 2:
                // Binding sends an empty password hash; the session user id is narrowed to int
                // here.
                bindMobile((int) UserSession.getKugouId(), "", phoneNumber, validateCode);
                break;
            case 6:
                // Pairs the old phone and code from the arguments with the newly entered ones.
                changeMobile((int) UserSession.getKugouId(), oldPhone, phoneNumber, oldCode, validateCode);
                break;
            case 4:
                bindMobile((int) UserSession.getKugouId(), "", phoneNumber, validateCode);
                break;
            case 7:
                bindMobile((int) UserSession.getKugouId(), "", phoneNumber, validateCode);
                break;
            case 8:
                // loginAfterBind reads and validates the inputs again itself.
                loginAfterBind();
                break;
            case 5:
                verifyMobileCode(phoneNumber, validateCode);
                break;
            case 9:
                bindMobile((int) UserSession.getKugouId(), "", phoneNumber, validateCode);
                break;
            default:
                break;

        }
    }

    /**
     * 获取验证码
     */
    private void sendMobileCode(String phoneNumber, int businessType, String verifyCode,
                                String verifyKey) {
        // Loading is shown before the request, and each of the three callbacks below dismisses it.
        showLoading();
        UserInfoHolder userInfo = UserSession.getUserInfo();
        MobileCodeRequest sendMobileCodeProtocol = new MobileCodeRequest(getActivity());
        sendMobileCodeProtocol.sendCodeForAccount(phoneNumber, businessType, verifyCode, verifyKey,
                userInfo != null ? userInfo.getUserName() : "", new MobileCodeRequest.SendCodeCallback() {
                    @Override
                    public void onSuccess(int count, int businessType) {
                        // Skips UI work when the activity is gone. In that case loading and the
                        // captcha are not dismissed here.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ToastUtils2.makeResToastWithGravity(AppGlobal.getApplication(), R.string.sv_toast_has_send_validate_code_text, Gravity.CENTER);
                            // Fills the code input when an incoming SMS code is read; the null
                            // check covers views that are already gone.
                            smsHelper.startReading(countdownHandler, new SmsCodeReader.SmsCodeListener() {
                                @Override
                                public void onCodeReceived(String sms) {
                                    if (codeInput != null) {
                                        codeInput.setText(sms);
                                    }
                                }
                            });
                            getCodeButton.setEnabled(false);
                            // Starts the countdown chain in CountdownHandler, which re-enables the
                            // button when the count reaches zero.
                            countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                            dismissLoading();
                            // Closes the captcha dialog when the request was a captcha retry.
                            dismissCaptcha();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // Falls back to a fixed failure text when the server gives no message.
                            String message = TextUtils.isEmpty(errorMsg) ? "获取验证码失败" : errorMsg;
                            ToastUtils2.makeTextToastWithGravity(getActivity(), message, Gravity.CENTER);
                            // These three codes open the captcha dialog for the same phone and
                            // business type; other codes only toast.
                            if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                                showCaptchaVerify(phoneNumber, businessType);
                            }
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onNotLoggedIn() {
                        ToastUtils2.makeResToast(getActivity(), R.string.fx_common_user_modul_no_network);
                        dismissLoading();
                    }
                });
    }

    /**
     * 验证手机号
     */
    private void verifyMobileCode(String phoneNumber, String validCode) {
        showLoading();
        MobileCodeRequest mKugouSendMobileCodeProtocol = new MobileCodeRequest(getContext());
        mKugouSendMobileCodeProtocol.checkCode(phoneNumber, businessId, validCode, new MobileCodeRequest.CheckCodeCallback() {
            @Override
            public void onSuccess() {
                if (!isActivityFinishing()) {
                    dismissLoading();
                    PageRouter.openUpdatePassword(getActivity());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (!isActivityFinishing()) {
                    dismissLoading();
                    // Prefers the server message and uses a generic code-fault string when it is
                    // empty.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils2.makeTextToast(getActivity(), errorMsg);
                    } else {
                        ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_mobile_code_fault);
                    }
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (!isActivityFinishing()) {
                    dismissLoading();
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                }
            }
        });

    }

    /**
     * The dialog is built once and reused, so its callback keeps the phone and business id from
     * the first call. Later calls only show it again if it is hidden.
     */
    private void showCaptchaVerify(final String phoneNumber, final int businessId) {
        if (captchaDialog == null) {
            captchaDialog = new VerifyCodeDialog(getActivity(), new VerifyCodeDialog.VerifyCallback() {
                @Override
                public void onConfirm(String verifyCode, String verifyKey) {
                    // Both captcha fields must be present; otherwise confirming does nothing.
                    if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(verifyKey)) {
                        sendMobileCode(phoneNumber, businessId, verifyCode, verifyKey);
                        // sendMobileCode has already shown loading, and this second call is a
                        // no-op because showLoading checks isShowing.
                        showLoading();
                    }
                }
            });
            captchaDialog.show();
        } else if (!captchaDialog.isDialogShowing()) {
            captchaDialog.show();
        }
    }

    /**
     * Safe to call when the dialog was never created.
     */
    private void dismissCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    /**
     * 绑定手机号
     */
    private void bindMobile(int kugouId, String md5Pwd, final String mobile, String midCode) {
        BindMobileProtocol bindMobileProtocol = new BindMobileProtocol(getActivity());
        bindMobileProtocol.request(kugouId, md5Pwd, mobile,
                midCode, new BindMobileProtocol.BindCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        onBindSuccess(mobile);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (!isActivityFinishing()) {
                            // Server text takes priority; getBindErrorMessage is used only when it
                            // is empty.
                            String message = TextUtils.isEmpty(errorMsg) ? getBindErrorMessage(errorCode) : errorMsg;
                            ToastUtils2.makeTextToast(getActivity(), message);
                        }
                    }
                });
    }

    /**
     * 更换绑定手机
     */
    private void changeMobile(long kgUid, String oldMobile, final String newMobile, String oldMobileCode,
                              String newMobileCode) {
        new BindMobileProtocol(getActivity()).requestChangeMobile(kgUid, oldMobile,
                newMobile, oldMobileCode, newMobileCode, new BindMobileProtocol.BindCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        onBindSuccess(newMobile);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (!isActivityFinishing()) {
                            String message = TextUtils.isEmpty(errorMsg) ? getBindErrorMessage(errorCode) : errorMsg;
                            ToastUtils2.makeTextToast(getActivity(), message);
                        }
                    }
                });
    }

    /**
     * Reached only from bindMobile and changeMobile, so only sources 1, 2, 4, 6, 7 and 9 arrive
     * here.
     */
    private void onBindSuccess(String mobile) {
        if (!isActivityFinishing()) {
            switch (fromSource) {
                case 1:
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_bindmobile_success);
                    // The activity is finished before the event is posted and status updated; both
                    // calls below still run because finish is deferred.
                    getActivity().finish();
                    postBindEvent(mobile);
                    UserSession.setBindStatus(1);
                    break;
                case 2:
                    // With no password and no account set, binding moves to set-password and skips
                    // the event, the bind status and finishing.
                    if (UserSession.getPasswordState() == 0 && UserSession.getAccountState() == 0) {
                        PageRouter.openSetPassword(getContext());
                        break;
                    }
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_bindmobile_success);
                    getActivity().finish();
                    postBindEvent(mobile);
                    UserSession.setBindStatus(1);
                    break;
                case 4:
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_bindmobile_success);
                    postBindEvent(mobile);
                    UserSession.setBindStatus(1);
                    // Opens update-password without finishing, so this screen stays in the back
                    // stack.
                    PageRouter.openUpdatePassword(getContext());
                    break;
                case 6:
                    StatisticsReporter.onEvent("dk_setting_edit_phone_success");
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_bindmobile_success);
                    Intent intent = new Intent(getActivity(), SettingAdminAccountActivity.class);
                    // CLEAR_TOP returns to an existing settings activity in the task and removes
                    // the screens above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    postBindEvent(mobile);
                    UserSession.setBindStatus(1);
                    break;
                case 7:
                    // Sources 7 and 9 set bind status but post no PhoneCode event.
                    UserSession.setBindStatus(1);
                    ToastUtils2.makeResToast(getActivity(), R.string.fx_bindmobile_success);
                    getActivity().finish();
                    break;
                case 9:
                    UserSession.setBindStatus(1);
                    getActivity().finish();
                    break;
                default:
                    break;

            }
        }
    }

    private void postBindEvent(String mobile) {
        // Lets subscribers on the default bus learn the newly bound number.
        EventBus.getDefault().post(new PhoneCode(mobile));
    }

    /**
     * Source 8 login: the account and password hash from the arguments are sent with the phone and
     * SMS code in one request.
     */
    private void loginAfterBind() {
        // Extra taps are dropped while a login is in flight.
        if (!loggingIn) {

            String mobileCode = codeInput.getText().trim();
            String phoneNumber = phoneInput.getText().trim();
            if (smsHelper.validatePhoneNumber(phoneNumber)
                    && smsHelper.validateMobileCode(mobileCode)) {
                loggingIn = true;
                showLoading();
                UserHelper.loginWithMobile(getActivity(), account, pwdMd5, null, null, phoneNumber,
                        mobileCode, new LoginCallback() {
                            @Override
                            public void onLoginSuccess(UserLoginInfo information) {
                                if (!isActivityFinishing()) {
                                    // Records the account login method for the next launch.
                                    SpUtils.putString(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");
                                    dismissLoading();
                                    loggingIn = false;
                                    ToastUtils2.makeTextToast(getActivity(), "登录成功");

                                    // RESULT_OK tells the caller that login succeeded before the
                                    // screen closes.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onLoginFailure(int errorCode, String postErrorMsg, String protoErrorMsg) {
                                if (!isActivityFinishing()) {
                                    dismissLoading();
                                    loggingIn = false;
                                    String showToastMsg = getActivity().getString(R.string.fx_login_failture);
                                    // Message priority: a table message for the error code first,
                                    // then postErrorMsg if it differs from the default text, then
                                    // protoErrorMsg, else the default. For example, a code with no
                                    // table entry, empty postErrorMsg and protoErrorMsg "x" shows
                                    // "x".
                                    String errorCodeMsg = SignedProtocol.getErrorMessage(errorCode);
                                    if (!TextUtils.isEmpty(errorCodeMsg)){
                                        showToastMsg = errorCodeMsg;
                                    } else if (!TextUtils.isEmpty(postErrorMsg) && !showToastMsg.equals(postErrorMsg)) {
                                        showToastMsg = postErrorMsg;
                                    } else if (!TextUtils.isEmpty(protoErrorMsg)) {
                                        showToastMsg = protoErrorMsg;
                                    }

                                    ToastUtils2.makeTextToastWithGravity(getActivity(), showToastMsg, Gravity.CENTER);
                                }
                            }

                            @Override
                            public void onNetworkError() {
                                if (!isActivityFinishing()) {
                                    dismissLoading();
                                    // Cleared here too, so the user can retry after a network
                                    // error.
                                    loggingIn = false;
                                    ToastUtils2.makeResToast(getActivity(),
                                            R.string.no_network_tip_toast);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Countdown message ids: -1 redraws the label, 0 re-enables the button, 1 starts the chain and
     * 2 is one one-second tick.
     */
    private final static int MSG_COUNTDOWN = 1;
    private final static int MSG_COUNTDOWN_AFTER_SECOND = 2;
    private final static int MSG_ENABLE_BTN = 0;
    private final static int MSG_SHOW_COUNTDOWN_TEXT = -1;

    /**
     * Maps codes to resource strings for use when the server gives no text; -1 maps to the
     * no-network string and all other codes to the literal default.
     */
    private String getBindErrorMessage(int errorCode) {
        String errorMsg = "绑定失败";
        if (30733 == errorCode
                || 30799 == errorCode) {
            errorMsg = getString(R.string.fx_bindmobile_already_binded);
        } else if (30730 == errorCode) {
            errorMsg = getString(R.string.fx_bindmobile_errorpassword);
        } else if (-1 == errorCode) {
            errorMsg = getResources().getString(R.string.fx_bindmobile_no_network);
        }
        return errorMsg;
    }

    /**
     * Static, with a weak reference, so queued delayed messages do not keep the fragment alive.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<SVBindPhoneFragment> fragmentRef;

        public CountdownHandler(SVBindPhoneFragment fragment) {
            fragmentRef = new WeakReference<SVBindPhoneFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SVBindPhoneFragment mFragment = fragmentRef.get();
            // Drops the message once the fragment is collected or its activity is gone or
            // finishing; no new tick is scheduled, so the chain ends.
            if (mFragment == null || mFragment.getActivity() == null
                    || mFragment.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_COUNTDOWN_TEXT:
                    mFragment.getCodeButton.setText(
                            mFragment.getResources().getString(R.string.fx_regpho_btn_regetcode_text)
                                    + mFragment.countdown + "s");
                    break;
                case MSG_ENABLE_BTN:
                    mFragment.getCodeButton.setEnabled(true);
                    // Resets to 30, which sets the length of the next countdown.
                    mFragment.countdown = 30;
                    mFragment.getCodeButton.setText(
                            mFragment.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case MSG_COUNTDOWN:
                    mFragment.getCodeButton.setEnabled(false);
                    // Removing pending ticks first keeps a single tick chain even if MSG_COUNTDOWN
                    // arrives twice.
                    mFragment.countdownHandler.removeMessages(MSG_COUNTDOWN_AFTER_SECOND);
                    mFragment.countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_AFTER_SECOND);
                    break;
                case MSG_COUNTDOWN_AFTER_SECOND:
                    // Decrements and redraws, for example 60 becomes 59 and the label ends in
                    // "59s", then schedules the next tick 1000 ms later.
                    mFragment.countdown--;
                    mFragment.countdownHandler.sendEmptyMessage(MSG_SHOW_COUNTDOWN_TEXT);
                    if (mFragment.countdown <= 0) {
                        // At zero both the redraw and the enable message are queued with no delay
                        // and run in order, so "0s" is replaced at once by the get-code text.
                        mFragment.countdownHandler.sendEmptyMessage(MSG_ENABLE_BTN);
                    } else {
                        mFragment.countdownHandler.removeMessages(MSG_COUNTDOWN_AFTER_SECOND);
                        mFragment.countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_AFTER_SECOND, 1000L);
                    }
                    break;
            }

        }
    }

    /**
     * 加载框
     */
    private void showLoading() {
        if (loadingPopup == null) {
            loadingPopup = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!loadingPopup.isShowing()) {
            loadingPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    private void dismissLoading() {
        // Does nothing if loading was never created or is already hidden.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Set by the host before the view is created; bindViews reads it for the title override and
     * the click events.
     */
    public void setFromMainLogin(boolean isBelongToSVMainLoginActivity) {
        this.fromMainLogin = isBelongToSVMainLoginActivity;
    }
}
