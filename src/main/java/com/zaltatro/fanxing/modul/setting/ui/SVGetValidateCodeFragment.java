/*
 * Confirms the user's current phone before it is changed, using the phone passed in the fragment
 * arguments. The get-code button asks the server for an SMS code. On success it starts
 * SmsCodeReader to autofill the input and starts a 30-second countdown driven by ValidateHandler
 * messages. Certain failure codes open a VerifyCodeDialog, whose confirm re-sends the request with
 * its code and key. The finish button checks the entered code with the server. A match opens
 * SVCommonFragmentActivity hosting SVBindPhoneFragment with the old phone and code, then closes
 * this screen. Every network callback first returns early if the activity is gone or finishing;
 * otherwise it hides the loading popup.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.login2.SmsCodeReader;
import com.zaltatro.fanxing.core.protocol.account.MobileCodeRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.verify.VerifyCodeDialog;

import java.lang.ref.WeakReference;

public class SVGetValidateCodeFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Holds this fragment only weakly; it also receives the SMS reader's callbacks.
     */
    private ValidateHandler handler;
    private SmsCodeReader verifier;

    /**
     * Seconds left before the code can be requested again. Message 2 decrements it and message 0
     * resets it to 30.
     */
    private int countdown = 30;

    private FXInputEditText codeInput;
    private TextView hintText;
    private Button getCodeButton;
    private Button finishButton;
    private PopupWindow loadingPopup;
    private String phone;
    private VerifyCodeDialog verifyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are the host activity's intent extras, so the phone comes from whoever started
        // that activity.
        phone = this.getArguments().getString("KEY_USER_PHONE", "");
        // Without a phone nothing on this screen can work, so the user is told and the host
        // activity is closed.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.makeTextToast(getContext(), "数据有错误，将关闭页面");
            getActivity().finish();
        }
        this.verifier = new SmsCodeReader(getActivity());
        // Created here so it exists before any click can start a countdown.
        this.handler = new ValidateHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_get_validate_code_fragment, container, false);
    }

    @SuppressWarnings("ResourceType")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hintText = (TextView) findView(view, R.id.sv_get_validate_code__hint_tv);
        codeInput = (FXInputEditText) findView(view, R.id.sv_get_validate_code_input_layout);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findViewAndListen(view, R.id.sv_get_validate_code_get_btn, this);
        findViewAndListen(view, R.id.sv_get_validate_code_root_layout, this);

        finishButton = (Button) findViewAndListen(view, R.id.sv_get_validate_code_finish_btn, this);
        // The finish button is enabled whenever the field holds at least one character and
        // disabled when it is emptied.
        codeInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0)
                    finishButton.setEnabled(false);
                else
                    finishButton.setEnabled(true);
            }
        });
        codeInput.getEditText().setPadding(0, 0, 0, 0);
        updateTexts();
    }

    private void updateTexts() {
        hintText.setText(R.string.sv_hint_update_phone_validate_text);
        finishButton.setText(R.string.sv_next_step_text);
    }


    @Override
    public void onClick(View v) {
        // Every click is ignored unless LoginChecker.check passes.
        if (!LoginChecker.check())
            return;
        final int id = v.getId();
        if (id == R.id.sv_get_validate_code_get_btn) {
            final String phoneNumber = phone;
            // First attempt carries no verify code or key; those come only from the dialog on a
            // retry.
            if (verifier.isValidPhone(phoneNumber))
                sendCodeWithVerify(phoneNumber, null, null);
        } else if (id == R.id.sv_get_validate_code_finish_btn) {
            submitCode();
        } else if (id == R.id.sv_get_validate_code_root_layout) {
            ScreenUtils.hideSoftInput(getActivity());
        }
    }

    private void submitCode() {
        ScreenUtils.hideSoftInput(getActivity());
        final String phoneNumber = phone;
        // The code is trimmed; if the verifier rejects the phone or the code, nothing is sent and
        // no message is shown.
        final String validateCode = codeInput.getText().trim();
        if (verifier.isValidPhone(phoneNumber) && verifier.isValidCode(validateCode)) {
            sendValidateCode(phoneNumber, validateCode);
        }
    }

    private void sendValidateCode(final String phoneNumber, final String validCode) {
        showLoading();
        MobileCodeRequest mKugouSendMobileCodeProtocol = new MobileCodeRequest(getContext());
        mKugouSendMobileCodeProtocol
                .checkCode(phoneNumber, 4, validCode, new MobileCodeRequest.CheckCodeCallback() {

                    @Override
                    public void onSuccess() {
                        if (isActivityFinishing()) {
                            return;
                        }
                        hideLoading();
                        // Type 6 and the title travel to the bind screen as KEY_FROM_SOURCE and
                        // the title extra.
                        openBindPhone(6, "更换手机号", phoneNumber, validCode);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (isActivityFinishing()) {
                            return;
                        }
                        hideLoading();
                        // Falls back to a fixed message when the server gives none.
                        errorMsg = TextUtils.isEmpty(errorMsg) ? "验证手机号失败" : errorMsg;
                        ToastUtils2.makeTextToast(getActivity(), errorMsg);
                    }

                    @Override
                    public void onNotLoggedIn() {
                        if (isActivityFinishing()) {
                            return;
                        }
                        hideLoading();
                        // Not-logged-in reuses the no-network message resource.
                        ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                    }
                });
    }

    private void openBindPhone(int type, String title, String phoneNumber, String validCode) {
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", type);
        intent.putExtra("KEY_OLD_PHONE_NUMBER", phoneNumber);
        intent.putExtra("KEY_OLD_VALIDATE_CODE", validCode);
        startActivity(intent);

        // The caller sees success while the bind-phone screen takes over.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * verifyCode and verifyKey are null on the first request and filled in when the dialog
     * retries.
     */
    private void sendCodeWithVerify(final String phoneNumber, String verifyCode, String verifyKey) {
        showLoading();
        MobileCodeRequest sendMobileCodeProtocol = new MobileCodeRequest(getContext());
        sendMobileCodeProtocol.sendCode(phoneNumber, 4, verifyCode, verifyKey,
                new MobileCodeRequest.SendCodeCallback() {

                    private boolean isFinished() {
                        return getActivity() == null
                                || getActivity().isFinishing();
                    }

                    @Override
                    public void onSuccess(int count, int businessid) {
                        if (isFinished())
                            return;
                        hideLoading();
                        // Closes the verify dialog if this success came from a retry it started.
                        dismissVerifyDialog();
                        ToastUtils2.makeResToast(getActivity(), R.string.sv_toast_has_send_validate_code_text);
                        // The reader delivers a received code through the handler, and the code is
                        // written into the input if the view still exists.
                        verifier.startReading(handler, new SmsCodeReader.SmsCodeListener() {

                            @Override
                            public void onCodeReceived(String code) {
                                if (codeInput != null) {
                                    codeInput.setText(code);
                                }
                            }

                        });
                        // Disabled immediately so a second tap can't fire before message 1 is
                        // handled.
                        getCodeButton.setEnabled(false);
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        if (isFinished())
                            return;
                        String msg = TextUtils.isEmpty(errorMsg) ? "获取验证码失败" : errorMsg;
                        ToastUtils2.makeTextToastWithGravity(getActivity(), msg, Gravity.CENTER);
                        // Only these three codes open the verify dialog; any other failure just
                        // shows the toast. The popup is hidden in both cases.
                        if (code == 30709 || code == 20021 || code == 20020) {
                            showVerifyDialog(phoneNumber);
                        }
                        hideLoading();


                    }

                    @Override
                    public void onNotLoggedIn() {
                        if (isFinished())
                            return;
                        hideLoading();
                        ToastUtils2.makeResToast(getActivity(), R.string.fx_fastlogin_no_network);
                    }

                });
    }

    // 显示验证码弹窗
    private void showVerifyDialog(final String phoneNumber) {

        // The dialog is built once and keeps the phone captured on first creation; later calls
        // only re-show it if it is hidden.
        if (verifyDialog == null) {
            verifyDialog = new VerifyCodeDialog(getActivity(),
                    new VerifyCodeDialog.VerifyCallback() {

                        @Override
                        public void onConfirm(String verifyCode, String verifyKey) {
                            // Confirming with an empty code or key sends nothing. showLoading
                            // after the send is a no-op, because the send already showed the
                            // popup.
                            if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(verifyKey)) {
                                sendCodeWithVerify(phoneNumber, verifyCode, verifyKey);
                                showLoading();
                            }
                        }

                    });
            verifyDialog.show();
        } else {
            if (!verifyDialog.isDialogShowing()) {
                verifyDialog.show();
            }
        }
    }

    private void dismissVerifyDialog() {
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }
    }

    // Messages: -1 refreshes the countdown text, 0 resets the button, 1 starts the countdown, 2 is one tick
    private static class ValidateHandler extends Handler {

        /**
         * Weak so queued delayed ticks don't keep a closed fragment reachable.
         */
        WeakReference<SVGetValidateCodeFragment> fragmentRef;

        public ValidateHandler(SVGetValidateCodeFragment fragment) {
            fragmentRef = new WeakReference<SVGetValidateCodeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SVGetValidateCodeFragment mFragment = fragmentRef.get();
            // Dropping messages here also ends the tick chain, because no further tick gets
            // scheduled.
            if (mFragment == null || mFragment.getActivity() == null || mFragment.getActivity().isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    mFragment.getCodeButton.setEnabled(true);
                    mFragment.countdown = 30;
                    mFragment.getCodeButton.setText(mFragment.getResources().getString(R.string.fx_regpho_btn_getcode_text));
                    break;
                case 1:
                    mFragment.getCodeButton.setEnabled(false);
                    // Clearing pending ticks first keeps a repeated start from running two chains
                    // at once.
                    mFragment.handler.removeMessages(2);
                    mFragment.handler.sendEmptyMessage(2);
                    break;
                case 2:
                    // Trace: start at 30; the first tick runs at once and shows 29s. Ticks repeat
                    // each second until the 30th tick, about 29 seconds later, which reaches 0.
                    // Message 0 then re-enables the button and resets the count to 30.
                    mFragment.countdown--;
                    mFragment.handler.sendEmptyMessage(-1);
                    if (mFragment.countdown <= 0) {
                        mFragment.handler.sendEmptyMessage(0);
                    } else {
                        mFragment.handler.removeMessages(2);
                        mFragment.handler.sendEmptyMessageDelayed(2, 1000L);
                    }
                    break;
                case -1:
                    // Button text is the resend string followed by the count and "s", e.g. 12s.
                    mFragment.getCodeButton.setText(mFragment.getResources().getString(R.string.fx_regpho_btn_regetcode_text) + mFragment.countdown + "s");
                    break;
                default:
                    break;
            }
        }
    }

    private void showLoading() {
        // Built once and reused. Not focusable or touchable, so it doesn't take input while shown.
        if (loadingPopup == null) {
            loadingPopup = new SafePopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.fx3_loading_toast_layout, null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!loadingPopup.isShowing()) {
            // Centered over the fragment's root view.
            loadingPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    private void hideLoading() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

}
