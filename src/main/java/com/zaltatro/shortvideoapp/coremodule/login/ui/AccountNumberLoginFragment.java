/*
 * Password login screen: the user enters an account and password, or picks a recently used account
 * whose stored password hash fills the form, and the fragment sends the account and an MD5 hash to
 * UserHelper.loginWithPassword. Failures are routed by error code into a password-error dialog, an
 * image verification-code dialog, a popup verification activity or a bind-phone page. The
 * verification paths lead back into doLogin for another attempt. State shared across the callbacks
 * includes the loginInProgress and verifyCodeRequesting flags, the saved hash in savedPwdMd5 and
 * the current imgVerifyCode, whose key and ticket go out with the next request. On success the
 * account is stored in RecentUserStore and the host activity is finished, sometimes after a
 * bind-status check.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.adapter.RecentUserAdapter;
import com.zaltatro.fanxing.core.modul.user.login2.RecentUserStore;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.fanxing.core.modul.user.model.CheckedFlag;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.SignedProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 密码登录
 */
public class AccountNumberLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the bind-phone activity started in startBindPhone; a RESULT_OK reply under
     * this code finishes the host activity in onActivityResult.
     */
    private final int requestCodeBind = 100;
    /**
     * Request code for the popup verification activity; its RESULT_OK reply carries a ticket and
     * triggers another doLogin.
     */
    private final int requestCodeVerify = 101;

    private FXInputEditText numberInput;
    private EditText pwdEdit;
    private ImageView pwdClearIcon;
    private CheckBox pwdViewModeCheck;
    private Button loginButton;

    private View numberListLayout;
    private ListView numberListView;

    private List<RecentUserInfo> recentUsers;
    private RecentUserAdapter recentUserAdapter;

    /**
     * Full stored MD5 of the selected recent account. doLogin compares the password field against
     * its prefix to decide whether to send it as is instead of hashing the field text.
     */
    private String savedPwdMd5 = "";
    private boolean hasSavedAccount = false;
    /**
     * Set at the start of doLogin and cleared in the login callbacks; while true, onClick and
     * doLogin ignore new attempts, so only one login request is in flight.
     */
    private boolean loginInProgress = false;
    /**
     * Keeps requestVerifyCode to a single outstanding request; each of its three callbacks clears
     * it, even when the activity is already gone.
     */
    private boolean verifyCodeRequesting = false;
    /**
     * Gates the login button through checkProtocolAgreed; set from the stored first-login flag and
     * from CheckedFlag events.
     */
    private boolean protocolAgreed = false;

    private Dialog loginDialog;
    private Dialog retrievePwdDialog;
    /**
     * Created once by showVerifyCodeDialog and reused; verifyCodeImage and verifyCodeInput stay
     * null until the dialog is first built, which is why several methods check them before use.
     */
    private Dialog verifyCodeDialog;
    private ImageView verifyCodeImage;
    private EditText verifyCodeInput;

    /**
     * Last verification answer from requestVerifyCode: its key and, after the popup activity, its
     * ticket are sent with the next login; resetVerifyCode clears it.
     */
    private ImgVerifyCode imgVerifyCode;
    private ImgVerifyCodeRequest verifyCodeRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_account_number_login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound first because fillSavedAccount writes into numberInput and pwdEdit;
        // bindViews also calls initNumberList, which loads the recent accounts.
        bindViews(view);
        fillSavedAccount();
        loadFirstLoginFlag(view.getContext());
    }

    private void bindViews(View view) {
        findViewAndListen(view, R.id.sv_account_login_root_layout, this);

        numberInput = (FXInputEditText) findView(view, R.id.sv_account_login_number_input_layout);
        pwdEdit = (EditText) findView(view, R.id.sv_account_login_pwd_edit_view);
        pwdClearIcon = (ImageView) findView(view, R.id.sv_account_login_pwd_clear_iv);
        pwdViewModeCheck = (CheckBox) findView(view, R.id.sv_account_login_pwd_view_mode);
        loginButton = (Button) findView(view, R.id.sv_account_login_btn_login);
        Space mSeizeSpace = (Space) findView(view, R.id.sv_account_login_seize_space);
        // 80 dp is converted to pixels for the current screen density before being applied as the
        // spacer height.
        mSeizeSpace.getLayoutParams().height = ScreenUtils.dip2px(getContext(), 80.0F);

        numberInput.setOnFocusChangedListener(new FXInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // Focusing the account field closes the recent-account list and shows the clear
                // icon only when there is text to clear.
                if (hasFocus) {
                    String numberStr = numberInput.getText();
                    if (!TextUtils.isEmpty(numberStr)) {
                        numberInput.setShowClearIcon(true);
                    }
                    hideNumberList();
                }
            }
        });

        pwdEdit.setFilters(FXInputEditText.createFilters(false, 64));

        // Clearing the account clears the password too, so a stored placeholder is not left beside
        // an empty account.
        numberInput.setClearIconOnClickedListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberInput.setText("");
                pwdEdit.setText("");
            }
        });

        numberInput.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Any change to the account empties the password, so a placeholder shown for one
                // account is not sent with another. The login button is disabled when the account
                // is empty and enabled only when the password also holds text.
                pwdEdit.setText("");
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    if (pwdEdit.getText().length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password clear icon is shown only while the field has focus and text;
                // gaining focus also closes the recent-account list.
                if (hasFocus) {
                    hideNumberList();
                    String pwdStr = pwdEdit.getText().toString();
                    if (!TextUtils.isEmpty(pwdStr)) {
                        pwdClearIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    pwdClearIcon.setVisibility(View.GONE);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty password disables login and shows the visibility toggle again, which
                // fillSavedAccount and the recent-account picker hide while a placeholder is
                // shown. A non-empty password enables login only if the account is filled too.
                if (s.length() == 0) {
                    pwdClearIcon.setVisibility(View.GONE);
                    pwdViewModeCheck.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(false);
                } else {
                    pwdClearIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(numberInput.getText())) {
                        loginButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pwdClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });


        pwdViewModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text, unchecked masks it; the selection is then moved to the
                // end so the cursor stays after the last character once the input type changes.
                pwdEdit.setInputType(!isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        : InputType.TYPE_CLASS_TEXT);
                pwdEdit.setSelection(pwdEdit.getText().length());
            }
        });

        numberInput.getEditText().setPadding(0,0,0,0);

        // The forgot-password link and the login button both report to this fragment's onClick,
        // which tells them apart by view id.
        findViewAndListen(view, R.id.sv_account_login_forgot_pwd_view, this);
        findViewAndListen(view, R.id.sv_account_login_btn_login, this);

        initNumberList(view);
    }

    /**
     * Fills the form from the first recent account, reading the store only if recentUsers is not
     * loaded yet. When the stored MD5 is longer than 16 characters only its first 16 are shown:
     * for a 32-character hash the field shows characters 0 to 15 while savedPwdMd5 keeps all 32,
     * which doLogin later recognises. The clear icon and visibility toggle are hidden while this
     * placeholder is shown.
     */
    private void fillSavedAccount() {
        if (recentUsers == null) {
            recentUsers = RecentUserStore.getRecentUsers();
        }
        if (recentUsers != null) {
            RecentUserInfo userInfo = recentUsers.get(0);
            // The account is written before the password, since the account's text-change listener
            // empties the password field.
            numberInput.setText(userInfo.getUsername());
            // 只显示已保存密码 MD5 的前 16 位作为占位
            if (!TextUtils.isEmpty(userInfo.getMd5Password()) && userInfo.getMd5Password().length() > 16) {
                pwdEdit.setText(userInfo.getMd5Password().substring(0, 16));
            } else {
                pwdEdit.setText("");
            }
            savedPwdMd5 = userInfo.getMd5Password();
            hasSavedAccount = true;
            pwdClearIcon.setVisibility(View.GONE);
            pwdViewModeCheck.setVisibility(View.GONE);
        } else {
            hasSavedAccount = false;
        }
    }

    /**
     * The list starts hidden; the arrow icon that toggles it is shown only when RecentUserStore
     * returns a list, and tapping it hides the keyboard before toggling.
     */
    private void initNumberList(View view) {
        numberListLayout = findView(view, R.id.sv_account_login_number_list_layout);
        numberListLayout.setVisibility(View.GONE);

        numberListView = (ListView) findView(view, R.id.sv_account_login_number_listview);
        if (hasRecentUsers()) {
            numberInput.setShowArrowIcon(true);
            numberInput.getArrowIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenUtils.hideSoftInput(getActivity());
                    toggleNumberList();
                }
            });
        } else {
            numberInput.setShowArrowIcon(false);
        }
    }

    /**
     * Reloads recentUsers from RecentUserStore as a side effect and reports true for any non-null
     * list, including an empty one.
     */
    private boolean hasRecentUsers() {
        recentUsers = RecentUserStore.getRecentUsers();
        if (recentUsers != null) {
            return true;
        }
        return false;
    }

    /**
     * Called when either input gains focus; refreshArrowIcon keeps the arrow in step with the
     * list's visibility.
     */
    private void hideNumberList() {
        if (numberListLayout != null && numberListLayout.getVisibility() == View.VISIBLE) {
            numberListLayout.setVisibility(View.GONE);
            numberInput.refreshArrowIcon();
        }
    }

    @Override
    public void onClick(View v) {

        // Every click is dropped while a login request is pending, including clicks from the
        // verification-code dialog, which shares this listener.
        if (loginInProgress) {
            return;
        }

        // LoginChecker.canClickButton decides whether this click is let through; when it returns
        // false the click is ignored.
        if (!LoginChecker.canClickButton()) {
            return;
        }

        int viewId = v.getId();

        if (viewId == R.id.sv_account_login_forgot_pwd_view) {
            // Opens the in-app password recovery screen; if starting it throws, the recovery page
            // is opened as a web page through an ACTION_VIEW intent instead.
            try {
                startActivity(new Intent(getActivity(), RetrievepwdActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://h5.example/apps/reset-pwd/dist/#/index"));
                startActivity(intent);
            }

        } else if (viewId == R.id.sv_account_login_btn_login) {
            // A device fingerprint is generated on demand when none exists yet, before the
            // protocol check and the login request.
            if (TextUtils.isEmpty(DeviceFingerprint.getFingerprint())) {
                DeviceFingerprint.generate();
            }
            if (checkProtocolAgreed(getContext())) {
                attemptLogin();
            }

        } else if (viewId == R.id.fx_verify_code_img) {
            // Tapping the verification image asks for a fresh image code of type 0.
            requestVerifyCode(0);

        } else if (viewId == R.id.fx_btn_ok) {
            // The dialog's confirm button needs a typed code; doLogin then reads it from
            // verifyCodeInput.
            if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                ToastUtils2.makeTextToastWithDuration(getActivity(),
                        getString(R.string.fx_verify_code_null), Toast.LENGTH_SHORT);
                return;
            }
            doLogin();
        } else if (viewId == R.id.fx_btn_cancel) {
            // Cancel closes the dialog and forgets the current code, so the next login is sent
            // without a key.
            resetVerifyCode();
        } else if (viewId == R.id.sv_account_login_root_layout) {
            ScreenUtils.hideSoftInput(getActivity());
        }
    }

    /**
     * Shows or hides the recent-account list. The adapter and its delete and item listeners are
     * created on the first opening and reused; later openings only hand the adapter the current
     * recentUsers list. The list height is recomputed before it is shown, and focus moves to the
     * list layout.
     */
    private void toggleNumberList() {
        if (numberListLayout.getVisibility() != View.VISIBLE) {

            if (recentUsers == null) {
                recentUsers = RecentUserStore.getRecentUsers();
            }

            if (recentUserAdapter == null) {

                recentUserAdapter = new RecentUserAdapter(getContext(), recentUsers);

                recentUserAdapter.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (LoginChecker.canClick()) {
                            // The row's tag holds its RecentUserInfo. The account is removed from
                            // the store first; if it is the one in the account field, the account,
                            // password and verification code fields are cleared.
                            RecentUserInfo info = (RecentUserInfo) v.getTag();
                            RecentUserStore.removeRecentUser(info.getUsername());
                            if (info.getUsername().equals(numberInput.getText())) {
                                numberInput.setText("");
                                pwdEdit.setText("");
                                if (verifyCodeInput != null) {
                                    verifyCodeInput.setText("");
                                }
                            }

                            recentUserAdapter.removeItem(info);

                            // After the last entry is removed the list and arrow are hidden and
                            // all fields cleared; otherwise the adapter is refreshed and the
                            // height recalculated for the shorter list.
                            if (recentUserAdapter.getCount() == 0) {
                                numberListLayout.setVisibility(View.GONE);
                                numberInput.setShowArrowIcon(false);
                                pwdEdit.setText("");
                                numberInput.setText("");
                                if (verifyCodeInput != null) {
                                    verifyCodeInput.setText("");
                                }
                            } else {
                                recentUserAdapter.notifyDataSetChanged();
                                updateListHeight();
                            }

                            ToastUtils2.makeTextToast(getContext(), "删除成功");
                        }
                    }
                });

                numberListView.setAdapter(recentUserAdapter);

                numberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (LoginChecker.canClick() && recentUserAdapter != null) {
                            // Choosing an account loads it much like fillSavedAccount: its hash
                            // goes into savedPwdMd5, a 16-character placeholder goes into the
                            // password field when the hash is longer than 16, and the field is
                            // forced back to masked input with the toggle and clear icons hidden.
                            // Unlike fillSavedAccount, a hash of 16 characters or fewer leaves the
                            // password field untouched here.
                            RecentUserInfo info = (RecentUserInfo) recentUserAdapter.getItem(position);
                            numberInput.setText(info.getUsername());
                            if (!TextUtils.isEmpty(info.getMd5Password()) && info.getMd5Password().length() > 16) {
                                pwdEdit.setText(info.getMd5Password().substring(0, 16));
                            }
                            savedPwdMd5 = info.getMd5Password();
                            numberListLayout.setVisibility(View.GONE);
                            hasSavedAccount = true;
                            numberInput.refreshArrowIcon();
                            pwdClearIcon.setVisibility(View.GONE);
                            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            pwdViewModeCheck.setVisibility(View.GONE);
                            numberInput.setShowClearIcon(false);
                        }
                    }
                });
            } else {
                recentUserAdapter.setData(recentUsers);
            }
            updateListHeight();
            numberListLayout.setVisibility(View.VISIBLE);
            numberListLayout.requestFocus();
        } else {
            numberListLayout.setVisibility(View.GONE);
        }
        numberInput.refreshArrowIcon();
    }

    /**
     * Sizes the list to show at most two rows: with five accounts and a row dimension of 48 px,
     * count is clamped from 5 to 2 and the height becomes 96 px. With no rows the height is 0.
     */
    private void updateListHeight() {
        ViewGroup.LayoutParams params = numberListLayout.getLayoutParams();
        int count = recentUserAdapter.getCount();
        if (recentUserAdapter != null && count > 0) {
            float itemHeight = getResources().getDimension(R.dimen.fx_login_edittext_height);
            if (count > 2) {
                count = 2;
            }
            params.height = (int) (count * itemHeight);
        } else {
            params.height = 0;
        }
        numberListLayout.setLayoutParams(params);
    }

    /**
     * Runs the local checks first; only when they pass is the request sent and the keyboard
     * hidden, otherwise the message chosen by validateInput is shown as a toast.
     */
    private void attemptLogin() {

        IntPair<Boolean, Integer> result = validateInput();

        if (result.getFirst()) {
            doLogin();
            ScreenUtils.hideSoftInput(getActivity());
        } else {
            ToastUtils2.makeResToast(getContext(), result.getSecond());
        }
    }

    /**
     * Returns whether the form is usable and, when it is not, the string resource to show. The
     * account is checked before the password, so an empty account wins, and the message id stays 0
     * when both fields are filled.
     */
    private IntPair<Boolean, Integer> validateInput() {
        boolean valid = true;
        int strMsgId = 0;
        if (TextUtils.isEmpty(numberInput.getText())) {
            valid = false;
            strMsgId = R.string.fx_reg_username_null;

        } else if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
            valid = false;
            strMsgId = R.string.fx_reg_tip_pwd_null;
        }
        return new IntPair<Boolean, Integer>(valid, strMsgId);
    }

    /**
     * Builds and sends one login request. The dialog is shown and the in-progress flag set before
     * any other work, so repeated taps and verification callbacks cannot start a second request
     * meanwhile.
     */
    private void doLogin() {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        showLoginDialog();
        final String account = numberInput.getText().trim();
        String pwd = pwdEdit.getText().toString().trim();
        final String pwdMd5;
        // 输入框仍是已保存密码的占位时，直接使用保存的 MD5
        if (savedPwdMd5.startsWith(pwd) && pwd.length() == 16) {
            pwdMd5 = savedPwdMd5;
        } else {
            pwdMd5 = Md5Utils.md5(pwd);
        }
        // A code typed into the dialog takes precedence; when none is typed and a verification
        // result exists, its ticket from the popup activity is sent in the code's place. The key
        // is sent whenever imgVerifyCode is present.
        String verifyCode;
        if (verifyCodeInput != null) {
            verifyCode = verifyCodeInput.getText().toString();
        } else {
            verifyCode = "";
        }
        String verifyKey = imgVerifyCode == null ? "" : imgVerifyCode.mVerifyKey;
        if (TextUtils.isEmpty(verifyCode) && imgVerifyCode != null) {
            verifyCode = imgVerifyCode.getTicket();
        }

        requestLogin(account, pwdMd5, verifyCode, verifyKey);

    }

    /**
     * Sends the request and handles three outcomes; each callback first checks that the activity
     * is still alive, then clears loginInProgress so another attempt can start.
     */
    private void requestLogin(final String account, final String pwdMd5, final String verifyCode, final String verifyKey) {
        UserHelper.loginWithPassword(getContext(), account, pwdMd5, verifyCode, verifyKey, new LoginCallback() {
            @Override
            public void onSuccess(UserLoginInfo state) {
                if (!isActivityGone()) {
                    // Records account login as the last used method and stores the account
                    // together with the hash that succeeded in the recent-account store.
                    SpUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");
                    loginInProgress = false;
                    RecentUserStore.saveRecentUser(account, pwdMd5);

                    // After a login that carried a verification code, the phone binding is
                    // checked: a negative cached status asks the server through checkBindStatus,
                    // which dismisses the dialog and finishes the activity itself, so this path
                    // returns early; a status of 0 opens the bind-phone page before finishing.
                    if (!TextUtils.isEmpty(verifyCode)) {
                        int bindStatus = UserSession.getBindStatus();
                        if (bindStatus < 0) {
                            checkBindStatus();
                            return;
                        } else if (bindStatus == 0) {
                            PageRouter.openBindPhonePage(getActivity(), "绑定手机", 7, "");
                        }
                    }
                    dismissLoginDialog();
                    getActivity().finish();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg, String icon) {
                if (!isActivityGone()) {
                    dismissLoginDialog();
                    loginInProgress = false;

                    // Each known error code picks a recovery path: a password error dialog, a
                    // fresh image code, the verification dialog, a code request of type 3, or the
                    // bind-phone activity carrying the account and hash. All other codes show a
                    // toast and clear the verification state.
                    if (errorCode == 34182) {
                        showPasswordError();
                        resetVerifyCode();

                    } else if (errorCode == 20021 || errorCode == 20020) {
                        requestVerifyCode(0);
                        if (verifyCodeInput != null) {
                            verifyCodeInput.setText("");
                        }

                    } else if (errorCode == 30701 || errorCode == 30709) {
                        showVerifyCodeDialog();

                    } else if (errorCode == 30791) {
                        requestVerifyCode(3);

                    } else if (errorCode == 30798) {
                        startBindPhone(getActivity(), "绑定手机", 8, account, pwdMd5);

                    } else {
                        // The toast text is chosen in order: the protocol's message for the code,
                        // then the server message if it differs from the generic failure text,
                        // then the icon argument, and the generic failure text otherwise.
                        String showToastMsg = getActivity().getString(R.string.fx_login_failture);
                        String errorCodeMsg = SignedProtocol.getErrorMessage(errorCode);
                        if (!TextUtils.isEmpty(errorCodeMsg)) {
                            showToastMsg = errorCodeMsg;
                        } else if (!TextUtils.isEmpty(errorMsg) && !showToastMsg.equals(errorMsg)) {
                            showToastMsg = errorMsg;
                        } else if (!TextUtils.isEmpty(icon)) {
                            showToastMsg = icon;
                        }
                        ToastUtils2.makeTextToastWithGravity(getActivity(), showToastMsg, Gravity.CENTER);
                        resetVerifyCode();
                    }
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (!isActivityGone()) {
                    loginInProgress = false;
                    ToastUtils2.makeTextToastWithDuration(getActivity(),
                            getString(R.string.fx_common_user_modul_no_network),
                            Toast.LENGTH_SHORT);
                    dismissLoginDialog();
                }
            }
        });
    }

    /**
     * Opens the bind-phone fragment inside SVCommonFragmentActivity, passing titime as the title
     * plus the source value, the account and the hash as extras; it is started for result under
     * requestCodeBind.
     */
    private void startBindPhone(FragmentActivity activity, String titime, int from_account_bind_phone, String account, String pwdMd5) {
        Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", titime);
        intent.putExtra("KEY_FROM_SOURCE", from_account_bind_phone);
        intent.putExtra("KEY_USER_ACCOUNT", account);
        intent.putExtra("KEY_USER_PWDMD", pwdMd5);
        startActivityForResult(intent, requestCodeBind);
    }

    /**
     * Asks the server whether a phone is bound, using the session's id and token. A "bindmobile"
     * value of 1 caches status 1; anything else caches 0 and opens the bind-phone page. Success
     * and failure both dismiss the login dialog and finish the activity, since the login itself
     * has already succeeded.
     */
    private void checkBindStatus() {
        BindPhoneProtocol protocol = new BindPhoneProtocol(getContext());
        protocol.requestBindStatus(UserSession.getKugouId(), UserSession.getToken(),
                new BindPhoneProtocol.BindPhoneCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (!isActivityGone()) {
                            dismissLoginDialog();
                            boolean isBind = jsonObject.optInt("bindmobile") == 1;
                            if (isBind) {
                                UserSession.setBindStatus(1);
                            } else {
                                UserSession.setBindStatus(0);
                                PageRouter.openBindPhonePage(getActivity(), "绑定手机", 7, "");
                            }
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (!isActivityGone()) {
                            dismissLoginDialog();
                            getActivity().finish();
                        }
                    }

                });
    }

    /**
     * Creates a new non-cancelable loading dialog unless one is already showing, so the user
     * cannot dismiss it while a request is pending.
     */
    private void showLoginDialog() {
        if (loginDialog == null || !loginDialog.isShowing()) {
            loginDialog = DialogUtils.showLoadingDialog(getActivity(), "登录中...", false);
            loginDialog.setCanceledOnTouchOutside(false);
            loginDialog.setCancelable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed both here and in onDestroy, so it is not left on a window that is
        // going away.
        dismissLoginDialog();
    }

    private void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoginDialog();
    }

    /**
     * Shows a password error. The first time, tracked by a persisted flag that defaults to true, a
     * single-button dialog is shown and the flag is set false. Later errors show a dialog that
     * offers password recovery; it is built once and re-shown on later calls.
     */
    private void showPasswordError() {
        boolean isFirstError = (Boolean) SpUtils.get(getContext(), "key_is_first_pass_error", true);
        if (isFirstError) {
            Dialog dialog = DialogUtils.showDialog((Context) getActivity(), (CharSequence) null, "密码错误,请重新输入", "确定",
                    new DialogUtils.DialogCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            if (pwdEdit != null) {
                                pwdEdit.setText("");
                                // Focus and the soft keyboard are requested 100 ms later, after
                                // the dialog has been dismissed, rather than at once.
                                pwdEdit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pwdEdit.requestFocus();
                                        ScreenUtils.showSoftInput(getActivity(), pwdEdit);
                                    }
                                }, 100);
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                        }
                    });
            // button1 is the dialog's positive button; its text is recolored with the skin
            // headline color.
            Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
            positiveButton.setTextColor(getResources().getColor(R.color.skin_headline_text));
            SpUtils.put(getContext(), "key_is_first_pass_error", false);
        } else {

            if (retrievePwdDialog == null) {
                retrievePwdDialog = DialogUtils.showDialog(getActivity(), null, "密码错误,是否忘记密码？", "忘记密码", "取消",
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dialog.dismiss();
                                try {
                                    // Same fallback as the forgot-password link: the web page is
                                    // opened when the activity cannot be started.
                                    startActivity(new Intent(getActivity(), RetrievepwdActivity.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse("https://h5.example/apps/reset-pwd/dist/#/index"));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                                if (pwdEdit != null) {
                                    pwdEdit.setText("");
                                    pwdEdit.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pwdEdit.requestFocus();
                                            ScreenUtils.showSoftInput(getActivity(), pwdEdit);
                                        }
                                    }, 100);
                                }
                            }

                        });
                Button positiveButton = (Button) retrievePwdDialog.findViewById(android.R.id.button1);
                positiveButton.setTextColor(getResources().getColor(R.color.skin_headline_text));
            } else {
                retrievePwdDialog.show();
            }
        }
    }

    /**
     * True when there is no host activity or it is finishing; the network callbacks and
     * onActivityResult check this before touching views or the activity.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Builds the verification-code dialog on first use, wiring its image and buttons to onClick,
     * and re-shows it afterwards. Each showing clears the typed code, requests a new type-0 image
     * and raises the keyboard after 100 ms.
     */
    private void showVerifyCodeDialog() {
        if (verifyCodeDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fx_identify_code_dialog, null);
            verifyCodeImage = (ImageView) view.findViewById(R.id.fx_verify_code_img);
            verifyCodeInput = (EditText) view.findViewById(R.id.fx_identify_code_input);
            findViewAndListen(view, R.id.fx_btn_cancel, this);
            findViewAndListen(view, R.id.fx_btn_ok, this);
            verifyCodeImage.setOnClickListener(this);
            verifyCodeDialog = DialogUtils.showDialog(getActivity(), view, null, null, null);
            verifyCodeDialog.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        } else {
            verifyCodeDialog.show();
        }
        verifyCodeInput.setText("");
        requestVerifyCode(0);
        verifyCodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.showSoftInput(getActivity(), verifyCodeInput);
            }
        }, 100);
    }

    /**
     * Closes the dialog if it is open, clears the typed code and drops imgVerifyCode, so the next
     * doLogin sends an empty key and no ticket.
     */
    private void resetVerifyCode() {
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
        if (verifyCodeInput != null) {
            verifyCodeInput.setText("");
        }
        imgVerifyCode = null;
        ScreenUtils.hideSoftInput(getActivity());
    }

    /**
     * Fetches a verification challenge for the "LoginCheckCode" scene with the given type. The
     * request object is created once; a call made while one is pending is dropped, together with
     * its type.
     */
    private void requestVerifyCode(int type) {
        if (verifyCodeRequest == null) {
            verifyCodeRequest = new ImgVerifyCodeRequest();
        }
        if (!verifyCodeRequesting) {
            verifyCodeRequesting = true;
            verifyCodeRequest.requestImgCode("LoginCheckCode", type, new ImgVerifyCodeRequest.ImgVerifyCodeCallback() {
                @Override
                public void onSuccess(ImgVerifyCode imgVerifyCode) {
                    verifyCodeRequesting = false;
                    if (!isActivityGone()) {
                        AccountNumberLoginFragment.this.imgVerifyCode = imgVerifyCode;
                        // A non-empty URL means the challenge is handled in KgVerifyPopupActivity,
                        // whose ticket arrives in onActivityResult. Otherwise the bitmap is shown
                        // in the dialog image when the dialog exists, and the typed code is
                        // cleared.
                        if (!TextUtils.isEmpty(imgVerifyCode.mUrl)) {
                            Intent intent = new Intent(getActivity(), KgVerifyPopupActivity.class);
                            intent.putExtra("jsurl", imgVerifyCode.mUrl);
                            startActivityForResult(intent, requestCodeVerify);
                            return;
                        }
                        if (imgVerifyCode.mVerifyCode != null && verifyCodeImage != null) {
                            verifyCodeImage.setImageBitmap(imgVerifyCode.mVerifyCode);
                            verifyCodeInput.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(int type) {
                    verifyCodeRequesting = false;
                    if (!isActivityGone()) {
                        // Only a failed type-0 request shows the error image; other types fail
                        // without any visible change.
                        if (type == 0 && verifyCodeImage != null) {
                            verifyCodeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                        }
                    }
                }

                @Override
                public void onNotLoggedIn() {
                    verifyCodeRequesting = false;
                    if (!isActivityGone()) {
                        ToastUtils2.makeTextToastWithDuration(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("AccountNumberLoginFragment", "onActivityResult requestCode=" + requestCode);

        if (isActivityGone()) {
            return;
        }

        // A successful bind finishes the login screen. A successful popup verification stores the
        // returned ticket on imgVerifyCode and retries the login; doLogin sends that ticket when
        // no code is typed.
        if (requestCode == requestCodeBind && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            return;

        } else if (requestCode == requestCodeVerify && resultCode == Activity.RESULT_OK) {
            ThirdVerifyInfo thirdVerifyInfo = (ThirdVerifyInfo) data.getParcelableExtra("result");
            if (thirdVerifyInfo != null && imgVerifyCode != null) {
                imgVerifyCode.setTicket(thirdVerifyInfo.ticket);
            }
            doLogin();
        }
    }

    /**
     * When the stored "key_first_login_success" flag is false or absent, the protocol counts as
     * agreed; otherwise protocolAgreed stays false until a CheckedFlag event sets it.
     */
    private void loadFirstLoginFlag(Context context) {
        boolean isFirstLoginSuccess = (Boolean) SpUtils.get(context,
                "key_first_login_success", false);
        if (!isFirstLoginSuccess) {
            protocolAgreed = true;
        }
    }

    /**
     * Returns protocolAgreed; when false it shows a centered hint toast and the login click stops
     * there.
     */
    private boolean checkProtocolAgreed(Context context) {
        if (protocolAgreed) {
            return true;
        }
        ToastUtils2.makeResToastWithGravity(context, R.string.sv_hint_login_about_user_protocol_text_tip, Gravity.CENTER);
        return false;
    }


    /**
     * A non-null CheckedFlag event overwrites protocolAgreed with its checked value, either true
     * or false, which then decides the next checkProtocolAgreed call.
     */
    public void onEventMainThread(CheckedFlag checkedFlag) {
        if (checkedFlag != null) {
            protocolAgreed = checkedFlag.checked;
        }
    }

}
