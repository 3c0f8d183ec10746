package com.zaltatro.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.common.login.UserLoginManager;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.ui.MobileCodeActivity;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AccountNumberLoginFragment;

import appserver.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the server and the login screens apply (J15, J16): a wrong password, an unknown
 * account, the image code after repeated wrong passwords, the new-device check, bind-then-login;
 * a wrong or expired SMS code, the choice among the accounts of one number and a new number
 * registered from the SMS-code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class J15AccountRulesTest {

    @BeforeClass
    public static void server() {
        ServerHost.start();
    }

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void loginRulesOfTheServerAndTheScreens() {
        Store store = ServerHost.server().store();
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        SVMainLoginActivity login = LoginHost.openLogin(me).get();
        AccountNumberLoginFragment tab = LoginHost.accountTab(login);

        // An unknown account gets the server's message; a wrong password the screen's own dialog.
        LoginHost.submitPassword(tab, "nobody", "whatever1");
        ServerHost.settle();
        assertEquals("账号不存在", LoginHost.lastToast());
        for (int i = 0; i < 3; i++) {
            LoginHost.submitPassword(tab, "mei", "wrong-pass");
            ServerHost.settle();
            // The first wrong password ever is told with 确定, the later ones offer 忘记密码 or 取消.
            ServerHost.answer(tab.getView(), i == 0 ? "确定" : "取消");
        }
        assertFalse(UserSession.isLoggedIn());
        // After three wrong passwords the server asks for the image code, which the dialog shows.
        LoginHost.submitPassword(tab, "mei", "mei-pass-2");
        ServerHost.settle();
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        List<JsonObject> codes = store.list("captchas");
        ServerHost.type((EditText) captcha.findViewById(R.id.fx_identify_code_input), Store.str(codes.get(codes.size() - 1), "code"));
        LoginHost.click(captcha.findViewById(R.id.fx_btn_ok));
        LoginHost.waitForLogin("mei's login");
        assertEquals(1002L, UserSession.getKugouId());
        UserLoginManager.logout(me);

        login = LoginHost.openLogin(me).get();
        tab = LoginHost.accountTab(login);

        // qin logs in from a device the server does not know: the SMS check of its number follows.
        LoginHost.submitPassword(tab, "qin", "qin-pass-6");
        ServerHost.settle();
        Intent verify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewDeviceVerifyActivity.class.getName(), verify.getComponent().getClassName());
        NewDeviceVerifyActivity device = Robolectric.buildActivity(NewDeviceVerifyActivity.class, verify).setup().get();
        LoginHost.click(device.findViewById(R.id.fx_request_sms_verify_code));
        ServerHost.settle();
        ServerHost.type((EditText) device.findViewById(R.id.fx_sms_verify_code_input), store.lastCode("13800000006"));
        LoginHost.click(device.findViewById(R.id.fx_login));
        LoginHost.waitForLogin("qin's login");
        assertEquals(1006L, UserSession.getKugouId());
        assertEquals(1, store.find("users", "userid", 1006).getAsJsonArray("devices").size());
        assertTrue(device.isFinishing());
        UserLoginManager.logout(me);

        login = LoginHost.openLogin(me).get();
        tab = LoginHost.accountTab(login);

        // yun has no phone: the server asks to bind one, and the bind screen logs in with it.
        LoginHost.submitPassword(tab, "yun", "yun-pass-3");
        ServerHost.settle();
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(SVCommonFragmentActivity.class.getName(), bind.getComponent().getClassName());
        SVCommonFragmentActivity page = Robolectric.buildActivity(SVCommonFragmentActivity.class, bind).setup().get();
        View form = LoginHost.fragment(page, SVBindPhoneFragment.class).getView();
        ServerHost.type(((FXInputEditText) form.findViewById(R.id.sv_bindphone_number_input_layout)).getEditText(), "13900000003");
        LoginHost.click(form.findViewById(R.id.fx_btn_regpho_getcode));
        ServerHost.settle();
        ServerHost.type(((FXInputEditText) form.findViewById(R.id.sv_bindphone_identifycode_input_layout)).getEditText(), store.lastCode("13900000003"));
        LoginHost.click(form.findViewById(R.id.sv_bindphone_finish_btn));
        LoginHost.waitForLogin("yun's login");
        assertEquals(1003L, UserSession.getKugouId());
        assertEquals("13900000003", Store.str(store.find("users", "userid", 1003), "mobile"));
        UserLoginManager.logout(me);

        // The SMS-code screen, for a number whose code was just sent, with two accounts on it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MobileCodeActivity.class)
                .putExtra("key_mobile_number", "13800000004").putExtra("key_is_register", true);
        MobileCodeActivity screen = Robolectric.buildActivity(MobileCodeActivity.class, open).setup().get();
        FXInputEditText input = (FXInputEditText) screen.findViewById(R.id.mobile_code_input);
        String code = store.sendCode("13800000004");
        ServerHost.type(input.getEditText(), code.equals("123456") ? "654321" : "123456");
        LoginHost.click(screen.findViewById(R.id.fx_login_button));
        ServerHost.settle();
        assertEquals("验证码错误", LoginHost.lastToast());
        store.find("codes", "mobile", "13800000004").addProperty("expires", System.currentTimeMillis() - 1);
        ServerHost.type(input.getEditText(), code);
        LoginHost.click(screen.findViewById(R.id.fx_login_button));
        ServerHost.settle();
        assertEquals("验证码已过期，请重新获取", LoginHost.lastToast());

        ServerHost.type(input.getEditText(), store.sendCode("13800000004"));
        LoginHost.click(screen.findViewById(R.id.fx_login_button));
        ServerHost.settle();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        RecyclerView list = (RecyclerView) choice.findViewById(R.id.sv_multi_account_dialog_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getChildAt(1);
        assertEquals("Tao Cooks", ((TextView) second.findViewById(R.id.fx_multi_account_item_nickname)).getText().toString());
        LoginHost.click(second);
        LoginHost.waitForLogin("the chosen account's login");
        assertEquals(1005L, UserSession.getKugouId());
        assertTrue(screen.isFinishing());
        UserLoginManager.logout(me);

        // The same screen for a new number: the checked code registers it and the screen closes.
        open.putExtra("key_mobile_number", "13900000012").putExtra("key_is_register", false);
        screen = Robolectric.buildActivity(MobileCodeActivity.class, open).setup().get();
        ServerHost.type(((FXInputEditText) screen.findViewById(R.id.mobile_code_input)).getEditText(), store.sendCode("13900000012"));
        LoginHost.click(screen.findViewById(R.id.fx_login_button));
        LoginHost.waitForLogin("the new number's registration");
        assertEquals("注册成功，注意查收短信密码哦", LoginHost.lastToast());
        assertEquals(store.find("users", "mobile", "13900000012").get("userid").getAsLong(), UserSession.getKugouId());
        assertTrue(screen.isFinishing());
    }
}
