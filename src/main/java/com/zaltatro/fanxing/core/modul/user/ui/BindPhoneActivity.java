/*
 * Binds a phone number to the logged-in account: the user enters a phone number, an SMS code and a
 * password, and submit sends the MD5 of the password with the number and code to
 * BindPhoneProtocol. Requesting the SMS code goes through sendMobileCode; when the server asks for
 * an image code, a dialog fetches a picture through VerifyCodeProtocol and resends the request
 * with the typed text and the picture's key. On a successful send, SmsCodeReader fills in the code
 * field and ActivityHandler runs a countdown on the get-code button. The dialog, the loading
 * popup, the countdown and the verify-code loading flag are activity fields shared by these
 * callbacks.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.modul.user.login2.SmsCodeReader;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/*******************************************************************
 * @title 绑定手机
 * @description 绑定手机
 *******************************************************************
 */
public class BindPhoneActivity extends BaseUIActivity implements View.OnClickListener {

    public static String extraSourceKey = "";
    private int sourceId = -1;
    /**
     * Seconds left on the get-code button; ActivityHandler lowers it once per second and resets it
     * to 60 when it drops below zero.
     */
    private int countdown = 60; // 执行倒计时
    private FXInputEditText phoneInput, codeInput, passwordInput;
    private Button getCodeButton, submitButton;
    /**
     * Runs the get-code countdown and is also handed to SmsCodeReader.startReading; created in
     * initViews.
     */
    private Handler timerHandler;
    private SmsCodeReader smsCodeSender;
    /**
     * Launch mode from the "source" intent extra; the value 0 hides the back button and adds a
     * skip button in initViews.
     */
    private int source;
    private VerifyCodeProtocol verifyCodeProtocol;
    private Dialog verifyCodeDialog;
    private EditText verifyCodeInput;
    private ImageView verifyCodeImage;
    /**
     * Last image code fetched; its mVerifyKey is sent with the typed text so the server can match
     * the answer to the picture.
     */
    private ImgVerifyCode imgVerifyCode;
    /**
     * True while an image-code request is in flight, so repeated taps on the picture or repeated
     * error codes start at most one request at a time.
     */
    private boolean isLoadingVerifyCode;
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private PopupWindow loadingPopup;
    private ImageView clearPwdView;
    private boolean fromChatAlert; // 私信提示
    private boolean fromZmAuthSource; // 是否来自zm提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setContentView(R.layout.fx_bindphone_activity);
        smsCodeSender = new SmsCodeReader(getActivity());
        // Read before initViews because initViews checks source to decide whether to add the skip
        // button.
        source = getIntent().getIntExtra("source", -1);
        initViews();
        fromChatAlert = getIntent().getBooleanExtra("is_from_chat_alert", false);
        fromZmAuthSource = getIntent().getBooleanExtra("is_from_zmauth_source", false);
        sourceId = getIntent().getIntExtra(extraSourceKey, -1);
    }

    private void initViews() {
        // The handler keeps only a weak reference to this activity, so delayed countdown messages
        // do not keep it reachable after it closes.
        timerHandler = new ActivityHandler(this);

        phoneInput = (FXInputEditText) findViewById(R.id.kg_regpho_phonenumber);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput = (FXInputEditText) findViewById(R.id.kg_regpho_identifycode);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findViewAndSetClick(R.id.fx_btn_regpho_getcode, this);
        clearPwdView = (ImageView) findViewAndSetClick(R.id.fx_iv_clearpwd, this);
        findViewAndSetClick(R.id.fx_bindphone_layout, this);
        submitButton = (Button) findViewAndSetClick(R.id.fx_btn_regpho_yes, this);
        passwordInput = (FXInputEditText) findViewById(R.id.fx_password_edit);
        CheckBox cb_viewmode = (CheckBox) findViewById(R.id.fx_cb_pwd_view_mode);
        // A checked box shows the password as plain text; the cursor is moved to the end because
        // changing the input mode can move it.
        cb_viewmode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                passwordInput.setPassword(!isChecked);
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        // A non-zero partner id also sends submit down the token-based bind path in onClick.
        if (UserSession.getPartnerId() != 0) { // 联运用户
            findViewById(R.id.fx_bindphone_thirdparty_tips).setVisibility(View.VISIBLE);
        }

        phoneInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {

                // Submit is enabled only when all three fields are non-empty; emptying any one
                // field disables it again. This watcher and the next two apply the same rule, each
                // checking the other two fields.
                if (text.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (codeInput.getText().length() > 0
                        && passwordInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                }
            }
        });

        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {

                if (text.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (passwordInput.getText().length() > 0
                        && phoneInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                }
            }
        });

        passwordInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {

                if (text.length() == 0) {
                    submitButton.setEnabled(false);
                    // The clear button appears only while the password is non-empty; the focus
                    // listener below also hides it whenever the field loses focus.
                    clearPwdView.setVisibility(View.GONE);
                } else {
                    clearPwdView.setVisibility(View.VISIBLE);
                    if (codeInput.getText().length() > 0 && phoneInput.getText().length() > 0) {
                        submitButton.setEnabled(true);
                    }
                }
            }
        });

        passwordInput.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (passwordInput.getText().length() > 0) {
                        clearPwdView.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPwdView.setVisibility(View.GONE);
                }
            }
        });

        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        codeInput.getEditText().setPadding(0, 0, 0, 0);
        passwordInput.getEditText().setPadding(0, 0, 0, 0);

        // In mode 0 the page cannot be left with back, so a "跳过" text view in the title bar,
        // padded 15 dp by 10 dp, closes it with finish().
        if (source == 0) {
            setBackButtonVisible(false);
            TextView right = new TextView(this);
            right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            right.setTextColor(getResources().getColor(R.color.fx3_default_white));
            right.setText("跳过");
            int p1 = ScreenUtils.dip2px(this, 15.0f);
            int p2 = ScreenUtils.dip2px(this, 10.0f);
            right.setPadding(p1, p2, p1, p2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            addTitleRightView(right, params);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SMS reading started in sendMobileCode; the countdown handler is not cleared here
        // but ignores messages once the activity is finishing.
        if (smsCodeSender != null) {
            smsCodeSender.stopReading();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click branch, including clearing the password and hiding the keyboard, runs only
        // when LoginChecker.checkLogin() returns true.
        if (LoginChecker.checkLogin()) {
            int id = v.getId();
            if (id == R.id.fx_btn_regpho_getcode) {// 获取验证码
                String phoneNumber = phoneInput.getText().trim();
                if (smsCodeSender.validatePhoneNumber(phoneNumber)) {
                    // The first request sends no image code and no key; if the server demands one,
                    // onFailure opens the verify dialog and the OK button resends with both filled
                    // in.
                    sendMobileCode("", "");
                }
            } else if (id == R.id.fx_btn_regpho_yes) {// 确定
                ScreenUtils.hideSoftInput(getActivity());
                final String phoneNumber = phoneInput.getText().trim();
                final String inputMobileCode = codeInput.getText().trim();
                String pwd = passwordInput.getText().trim();
                // Checks run in order and stop at the first failure with its own toast: phone
                // number, then non-empty SMS code, then the password rules in validatePassword.
                if (smsCodeSender.validatePhoneNumber(phoneNumber)) {
                    if (TextUtils.isEmpty(inputMobileCode)) {
                        ToastUtils2.makeResToast(this,
                                R.string.fx_regpho_identifycode_null);
                    } else if (validatePassword()) {
                        // Partner users bind with their session token first; bindPhoneWithToken
                        // can fall back to the plain bind path.
                        if (UserSession.getPartnerId() == 0) { // 不是联运用户
                            bindPhone((int) UserSession.getKugouId(), Md5Utils.md5(pwd), phoneNumber,
                                    inputMobileCode);
                        } else {
                            bindPhoneWithToken((int) UserSession.getKugouId(),
                                    Md5Utils.md5(pwd), phoneNumber, inputMobileCode,
                                    UserSession.getToken());
                        }
                    }
                }
            } else if (id == R.id.fx_iv_clearpwd) {
                passwordInput.setText("");
            } else if (id == R.id.fx_bindphone_layout) {
                ScreenUtils.hideSoftInput(getActivity());
            } else if (id == R.id.fx_verify_code_img) {
                requestVerifyCode();
            }
        }
    }

    /**
     * On failure, an empty server message is replaced by getBindErrorMsg for the error code; the
     * success callback does nothing here.
     */
    private void bindPhone(final int kugouId, final String md5Pwd, final String mobile,
            final String mobileCode) {
        BindPhoneProtocol bindPho = new BindPhoneProtocol(getActivity());
        bindPho.bind(kugouId, md5Pwd, mobile, mobileCode, new BindPhoneProtocol.BindPhoneCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

                errMsg = TextUtils.isEmpty(errMsg) ? getBindErrorMsg(errCode) : errMsg;
                ToastUtils2.makeTextToast(getActivity(), errMsg);
            }
        });
    }

    private void bindPhoneWithToken(final int kugouId, final String md5Pwd, final String mobile,
            final String mobileCode, final String token) {
        BindPhoneProtocol bindPho = new BindPhoneProtocol(getActivity());
        bindPho.bindWithToken(kugouId, md5Pwd, mobile, mobileCode, token, new BindPhoneProtocol.BindPhoneCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

                // The already-bound codes show the server message, or the already-bound string
                // when it is empty.
                if (30733 == errorCode || 30799 == errorCode) { // 已绑定
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.fx_bindmobile_already_binded);
                    }
                    ToastUtils2.makeTextToast(getActivity(), errorMsg);
                } else if (30740 == errorCode) {
                    // Codes 30740 and -1 retry once with the plain bind call and the same
                    // arguments, so any further failure is reported by bindPhone's handler; for
                    // example -1 twice with an empty message ends with the no-network string.
                    bindPhone(kugouId, md5Pwd, mobile, mobileCode);
                } else if (-1 == errorCode) {
                    bindPhone(kugouId, md5Pwd, mobile, mobileCode);
                } else { // 不是已绑定
                    ToastUtils2.makeTextToast(getActivity(), errorMsg);
                }
            }
        });
    }

    /***
     * 校验密码的合法性
     *
     * @return 校验通过返回true，否则返回false
     */
    private boolean validatePassword() {
        // Reads the field untrimmed, while onClick hashes the trimmed text.
        String pwd = passwordInput.getText();
        if (pwd.length() == 0) {
            ToastUtils.showToast(this, R.string.fx_regpho_pwd_null);
            return false;
        }
        // Length must lie in 6 to 16 inclusive: "abc12" (5) and a 17-character entry are both
        // rejected before the character check runs.
        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils.showToast(this, R.string.fx_regpho_pwd_errormode);
            return false;
        }
        if (!isPasswordValid(pwd)) {
            ToastUtils.showToast(this, R.string.fx_regpho_pwd_errormode);
            return false;
        }
        return true;
    }

    /**
     * 密码是否合法校验
     *
     * @param password 待校验密码
     * @return 符合要求返回true，否则返回false
     */
    public static boolean isPasswordValid(String password) {
        // Stops at the first character that is neither a digit nor an ASCII letter and returns
        // true when none is found, so the empty string also passes; "abc123" passes and "abc_12"
        // fails at '_'.
        boolean valid = true;
        char ch;
        for (int i = 0, len = password.length(); i < len; i++) {
            ch = password.charAt(i);
            if (!(isDigitChar(ch) || isLetterChar(ch))) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * 判断是否为数字字符
     *
     * @param ch 待判断字符
     * @return 字符为数字时返回true，否则返回false
     */
    public static boolean isDigitChar(Character ch) {
        // Character.isDigit also accepts decimal digits from non-Latin scripts, while isLetterChar
        // accepts only ASCII letters.
        return Character.isDigit(ch);
    }

    /**
     * 判断是否为字母字符
     *
     * @param ch 待判断字符
     * @return 字符为字母时返回true，否则返回false
     */
    public static boolean isLetterChar(Character ch) {
        // Accepts only 'a'–'z' and 'A'–'Z'; letters with accents or from other scripts return
        // false.
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    /**
     * 获取绑定手机的错误信息
     *
     * @param errorCode 服务器错误码
     * @return 自定义描述的错误信息
     */
    private String getBindErrorMsg(int errorCode) {
        // Any code not matched below, such as 500, keeps the default "绑定失败".
        String errorMsg = "绑定失败";
        if (30733 == errorCode || 30799 == errorCode) { // 已绑定
            errorMsg = getString(R.string.fx_bindmobile_already_binded);
        } else if (30730 == errorCode) { // 密码错误
            errorMsg = getString(R.string.fx_bindmobile_errorpassword);
        } else if (-1 == errorCode) {
            errorMsg = getResources().getString(
                    R.string.fx_bindmobile_no_network );
        }
        return errorMsg;
    }

    /**
     * 显示校验验证码的对话框
     */
    private void showVerifyDialog() {

        // A new image is requested only when the dialog goes from hidden to shown; calling this
        // while it is already visible just shows the keyboard again.
        if (verifyCodeDialog == null) {
            createVerifyDialog();
            verifyCodeDialog.show();
            requestVerifyCode(); // 请求验证码图片
        } else if (!verifyCodeDialog.isShowing()) {
            verifyCodeDialog.show();
            requestVerifyCode(); // 请求验证码图片
        }
        // 延时显示键盘
        if (verifyCodeInput != null) {
            // Deferred 100 ms so it runs after the dialog's show call has been processed, letting
            // the soft keyboard open on the dialog's input.
            verifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ScreenUtils.showSoftInput(getActivity(), verifyCodeInput);
                }
            }, 100);
        }
    }

    /**
     * 关闭校验验证码的对话框
     */
    private void dismissVerifyDialog() {

        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
    }

    /**
     * 创建校验验证码的对话框
     */
    private void createVerifyDialog() {

        // Runs once per activity; later calls to showVerifyDialog reuse this dialog and its views.
        verifyCodeDialog = new BaseDialog(this, R.style.Fanxing_Custom_Dialog);
        View vDlgView = LayoutInflater.from(this).inflate(
                R.layout.fx_identify_code_dialog, null);

        Window dlgWin = verifyCodeDialog.getWindow();
        if (dlgWin != null) {
            dlgWin.setWindowAnimations(R.style.fx_dialog_show_fade);
            dlgWin.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
            // Fixed at 275 dp wide, converted to pixels, with content height.
            dlgLp.width = ScreenUtils.dip2px(this, 275);
            dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dlgWin.setAttributes(dlgLp);
        }

        verifyCodeDialog.setContentView(vDlgView);
        verifyCodeDialog.setCancelable(true);

        verifyCodeInput = (EditText) vDlgView
                .findViewById(R.id.fx_identify_code_input);

        verifyCodeImage = (ImageView) vDlgView
                .findViewById(R.id.fx_verify_code_img);
        // The picture's click goes to the activity's onClick, whose fx_verify_code_img branch
        // requests a new image.
        verifyCodeImage.setOnClickListener(this);

        vDlgView.findViewById(R.id.fx_btn_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(verifyCodeInput.getText())) {
                            // Sends the typed text with the key of the current image, or an empty
                            // key if no image has loaded yet; the loading popup stays until
                            // sendMobileCode's callback hides it.
                            sendMobileCode(verifyCodeInput.getText().toString(),imgVerifyCode != null ? imgVerifyCode.mVerifyKey : "");
                            showLoading();
                        } else {
                            ToastUtils2.makeTextToastWithGravity(getActivity(), "请输入验证码", Gravity.CENTER);
                        }
                    }
                });
        // 取消
        vDlgView.findViewById(R.id.fx_btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        verifyCodeDialog.dismiss();
                    }
                });
        
        // Clearing the input on every dismiss, whether by cancel, back or a successful send, means
        // the next showing starts empty.
        verifyCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                verifyCodeInput.setText("");
            }
        });
    }

    /**
     * 请求校验验证码
     */
    private void requestVerifyCode() {

        // 获取验证码图片
        if (verifyCodeProtocol == null) {
            verifyCodeProtocol = new VerifyCodeProtocol();
        }


        if (!isLoadingVerifyCode ) {
            isLoadingVerifyCode = true;
            // Every callback clears the loading flag before touching views, so a failed or broken
            // request never blocks later attempts.
            verifyCodeProtocol.request("SmsCheckCode", new VerifyCodeProtocol.VerifyCodeCallback() {

                @Override
                public void onSuccess(ImgVerifyCode code) {

                    isLoadingVerifyCode = false;

                    imgVerifyCode = code;

                    // Views are touched only while the activity is not finishing; verifyCodeInput
                    // is checked through verifyCodeImage because createVerifyDialog sets both.
                    if (!isFinishing() && verifyCodeImage != null) {
                        verifyCodeImage.setImageBitmap(code.mVerifyCode);
                        verifyCodeInput.setText("");
                    }
                }

                @Override
                public void onLoadFailed() {

                    isLoadingVerifyCode = false;

                    if (!isFinishing() && verifyCodeImage != null) {
                        verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                    }
                }

                @Override
                public void onNetworkError() {

                    isLoadingVerifyCode = false;

                    if (!isFinishing()) {
                        ToastUtils2.makeTextToastWithGravity(getActivity(), "请检查你的网络", Gravity.CENTER);
                    }
                }
            });
        }
    }

    /**
     * 发送手机短信验证码
     *
     * @param vryCodeIn 验证码
     * @param vryKey    秘钥
     */
    private void sendMobileCode(String vryCodeIn, String vryKey) {

        final UserInfoHolder ui = UserSession.getUserInfo();
        MobileCodeRequest sendMobilecodeProtocol = new MobileCodeRequest(getActivity());
        // The number is trimmed again here, so it matches what onClick validated; the user name is
        // sent as an empty string when there is no session user info.
        sendMobilecodeProtocol.sendCodeForAccount(phoneInput.getText().trim(), 2, vryCodeIn, vryKey,
                ui != null ? ui.getUserName() : "", new MobileCodeRequest.SendCodeCallback() {
                    @Override
                    public void onSuccess(int count, int businessid) {

                            // Incoming SMS codes are written into the code field, so the user need
                            // not type them.
                            smsCodeSender.startReading(timerHandler, new SmsCodeReader.SmsCodeListener() {
                                @Override
                                public void onCodeReceived(String code) {
                                    if (codeInput != null) {
                                        codeInput.setText(code);
                                    }
                                }
                            });

                        getCodeButton.setClickable(false);
                        getCodeButton.setTextColor(getResources().getColor(
                                R.color.fx3_default_gray3));
                        // Message 1 starts the countdown in ActivityHandler, which keeps the
                        // button unclickable until it finishes.
                        timerHandler.sendEmptyMessage(1);

                        dismissVerifyDialog();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int errorCode, String error){
                            // Failures are ignored once the activity is finishing, so the dialog
                            // and toast are never shown on a closing screen.
                            if (getActivity() != null && !isFinishing()) {
                                // 30709 opens the image-code dialog; 20021 and 20020 keep it open
                                // with a new picture and an empty input; any other code closes it
                                // and shows the server message.
                                if (errorCode == 30709) {
                                    showVerifyDialog();
                                } else if (errorCode == 20021 || errorCode == 20020) {
                                    requestVerifyCode();
                                    if (verifyCodeInput != null) {
                                        verifyCodeInput.setText("");
                                    }
                                } else {
                                    dismissVerifyDialog();
                                    ToastUtils2.makeTextToastWithGravity(getActivity(), error,
                                            Gravity.CENTER);
                                }
                                hideLoading();
                            }
                    }

                    @Override
                    public void onNotLoggedIn() {

                        // Shown with the user-module no-network string, and the loading popup is
                        // hidden so it does not stay on screen.
                        ToastUtils2.makeResToast(getActivity(),
                                R.string.fx_common_user_modul_no_network);
                        hideLoading();
                    }
                });
    }

    /**
     * The popup is built only on the first call, and it is shown only if the verify dialog exists,
     * anchored 20 dp above the bottom of the dialog's window.
     */
    private void showLoading() { // 显示底部toast

        if (loadingPopup == null) {
            loadingPopup = new SafePopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(),
                    R.layout.fx3_loading_toast_layout, null));
            // Not focusable and not touchable, so the dialog's input and buttons keep receiving
            // keys and taps while it is visible.
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        if (loadingPopup != null && !loadingPopup.isShowing() && verifyCodeDialog != null
                && verifyCodeDialog.getWindow() != null) {
            loadingPopup.showAtLocation(verifyCodeDialog.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, ScreenUtils.dip2px(getActivity(), 20));
        }
    }

    private void hideLoading() { // 隐藏底部toast

        // Safe to call before showLoading has ever run, which the no-login and failure callbacks
        // rely on.
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /***
     * 获取验证码按钮的倒计时handler
     */
    private static class ActivityHandler extends Handler {
        /**
         * A weak reference so delayed messages queued for up to a second do not keep a closed
         * activity reachable.
         */
        WeakReference<BindPhoneActivity> activityRef;

        public ActivityHandler(BindPhoneActivity activity) {
            this.activityRef = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneActivity mActivity = activityRef.get();
            // Messages that arrive after the activity has been collected or is finishing are
            // dropped, which ends the countdown without touching views.
            if(mActivity == null || mActivity.isFinishing()){
                return;
            }
            switch (msg.what) {
                case 0:// 倒计时结束，恢复按钮
                    // Reset message: re-enables the button, restores the count to 60 and its
                    // normal color and text, ready for another request.
                    mActivity.getCodeButton.setClickable(true);
                    mActivity.countdown = 60;
                    mActivity.getCodeButton.setTextColor(mActivity.getResources().getColor(
                            R.color.fx3_default_blue));
                    mActivity.getCodeButton.setText(mActivity.getResources().getString(
                            R.string.fx_regpho_btn_getcode_text));
                    break;
                case 1:// 开始倒计时
                    mActivity.getCodeButton.setClickable(false);
                    mActivity.getCodeButton.setTextColor(mActivity.getResources().getColor(
                            R.color.fx3_default_gray3));
                    // Any pending tick is removed first so starting again does not run two tick
                    // chains at once.
                    mActivity.timerHandler.removeMessages(2);
                    mActivity.timerHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    // Each tick lowers the count and queues a text update; from 60 the button
                    // shows 59s first, 0s about 59 seconds later, and the next tick drops to -1
                    // and queues the reset instead of another tick.
                    mActivity.countdown--;
                    mActivity.timerHandler.sendEmptyMessage(-1);
                    if (mActivity.countdown < 0) {
                        // The reset is queued after the text update for -1, so its default text
                        // replaces the "-1s" label.
                        mActivity.timerHandler.sendEmptyMessage(0);
                    } else {
                        mActivity.timerHandler.removeMessages(2);
                        // The next tick is rescheduled one second later, after dropping any tick
                        // already pending.
                        mActivity.timerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case -1:
                    // Shows the re-get text followed by the remaining seconds, e.g. 42 gives the
                    // string plus "42s".
                    mActivity.getCodeButton.setText(mActivity.getResources().getString(
                            R.string.fx_regpho_btn_regetcode_text)
                            + mActivity.countdown + "s");
                    break;
                default:
                    break;
            }
        }
    }
}
