package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVGetValidateCodeFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVPreUpdatePhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVUpdatePwdFragment;
import com.zaltatro.fanxing.modul.setting.ui.SettingAdminAccountActivity;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;

import appserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16: from account and security, the bound phone is changed after its SMS check, and the
 * password is changed after the phone's SMS check; the server keeps both, and the new password
 * logs in. Forgot password opens the user center's reset page.
 */
@RunWith(RobolectricTestRunner.class)
public class J16PhonePasswordTest {

    @BeforeClass
    public static void server() {
        ServerHost.start();
    }

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void changePhoneThenPasswordAndLogInWithTheNewOne() {
        Store store = ServerHost.server().store();
        // The phone already lets the app read SMS, which the code forms ask for once a code is sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHost.login(me, "lin", "lin-pass-1");

        // Settings -> account and security shows the bound number and offers to change the password.
        SettingMainActivity.start(me, true);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        LoginHost.click(settings.findViewById(R.id.sv_id_settings_admin_account));
        SettingAdminAccountActivity account = Robolectric.buildActivity(SettingAdminAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        assertEquals("138****0001", text(account, R.id.sv_id_settings_admin_phone_tv));
        assertEquals("修改", text(account, R.id.sv_id_settings_admin_pwd_action));

        // Change the phone: the old number is verified by SMS, then the new one.
        LoginHost.click(account.findViewById(R.id.sv_id_settings_admin_phone));
        SVCommonFragmentActivity pre = open(account);
        View preView = LoginHost.fragment(pre, SVPreUpdatePhoneFragment.class).getView();
        LoginHost.click(((ViewGroup) preView).getChildAt(1));
        SVCommonFragmentActivity old = open(pre);
        View oldForm = LoginHost.fragment(old, SVGetValidateCodeFragment.class).getView();
        LoginHost.click(oldForm.findViewById(R.id.sv_get_validate_code_get_btn));
        ServerHost.settle();
        ServerHost.type(((FXInputEditText) oldForm.findViewById(R.id.sv_get_validate_code_input_layout)).getEditText(), store.lastCode("13800000001"));
        LoginHost.click(oldForm.findViewById(R.id.sv_get_validate_code_finish_btn));
        ServerHost.settle();
        SVCommonFragmentActivity bind = open(old);
        View newForm = LoginHost.fragment(bind, SVBindPhoneFragment.class).getView();
        ServerHost.type(((FXInputEditText) newForm.findViewById(R.id.sv_bindphone_number_input_layout)).getEditText(), "13900000011");
        LoginHost.click(newForm.findViewById(R.id.fx_btn_regpho_getcode));
        ServerHost.settle();
        ServerHost.type(((FXInputEditText) newForm.findViewById(R.id.sv_bindphone_identifycode_input_layout)).getEditText(), store.lastCode("13900000011"));
        LoginHost.click(newForm.findViewById(R.id.sv_bindphone_finish_btn));
        ServerHost.settle();
        assertEquals("13900000011", Store.str(store.find("users", "userid", 1001), "mobile"));
        assertTrue(bind.isFinishing());
        assertEquals("139****0011", text(account, R.id.sv_id_settings_admin_phone_tv));

        // Change the password: the bound phone is verified by SMS first.
        LoginHost.click(account.findViewById(R.id.sv_id_settings_login_pwd));
        SVCommonFragmentActivity verify = open(account);
        ServerHost.settle();
        View verifyForm = LoginHost.fragment(verify, SVBindPhoneFragment.class).getView();
        assertEquals("修改密码前请先验证已绑定的手机号", ((TextView) verifyForm.findViewById(R.id.sv_bindphone_hint_tv)).getText().toString());
        ServerHost.type(((FXInputEditText) verifyForm.findViewById(R.id.sv_bindphone_identifycode_input_layout)).getEditText(), store.lastCode("13900000011"));
        LoginHost.click(verifyForm.findViewById(R.id.sv_bindphone_finish_btn));
        ServerHost.settle();
        SVCommonFragmentActivity update = open(verify);
        View pwdForm = LoginHost.fragment(update, SVUpdatePwdFragment.class).getView();
        ServerHost.type(((FXInputEditText) pwdForm.findViewById(R.id.sv_old_pwd_input)).getEditText(), "lin-pass-1");
        ServerHost.type(((FXInputEditText) pwdForm.findViewById(R.id.sv_new_pwd_input)).getEditText(), "linNew2024");
        ServerHost.type(((FXInputEditText) pwdForm.findViewById(R.id.sv_confirm_pwd_input)).getEditText(), "linNew2024");
        LoginHost.click(pwdForm.findViewById(R.id.sv_pwd_finish_btn));
        ServerHost.settle();
        // The server keeps the new password and ends the session; the app logs out.
        assertEquals(Md5Utils.md5("linNew2024"), Store.str(store.find("users", "userid", 1001), "pwd_md5"));
        assertFalse(UserSession.isLoggedIn());
        assertTrue(update.isFinishing());

        // Forgot password on the login screen opens the reset page of the user center's web site.
        SVMainLoginActivity login = LoginHost.openLogin(me).get();
        LoginHost.click(LoginHost.accountTab(login).getView().findViewById(R.id.sv_account_login_forgot_pwd_view));
        Intent forgot = shadowOf(login).getNextStartedActivity();
        RetrievepwdActivity reset = Robolectric.buildActivity(RetrievepwdActivity.class, forgot).setup().get();
        WebView page = webView(reset.getWindow().getDecorView());
        assertEquals("https://h5.app.example/apps/reset-pwd/dist/#/index", shadowOf(page).getLastLoadedUrl());

        LoginHost.login(me, "13900000011", "linNew2024");
        assertEquals(1001L, UserSession.getKugouId());
    }

    private static SVCommonFragmentActivity open(Activity from) {
        // The page opens once the form's answer has reached the main thread.
        Intent[] next = new Intent[1];
        ServerHost.waitFor("the next page", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(SVCommonFragmentActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(SVCommonFragmentActivity.class, next[0]).setup().get();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
