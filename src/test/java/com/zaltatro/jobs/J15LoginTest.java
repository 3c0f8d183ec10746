package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.common.login.UserLoginManager;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.login2.RecentUserStore;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AccountNumberLoginFragment;
import com.zaltatro.shortvideoapp.coremodule.login.ui.PhoneNumberLoginFragment;
import com.zaltatro.shortvideoapp.privacy.PrivacyDialog;

import appserver.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: a new number registers by SMS code, logs out from the settings, a seeded user logs in by
 * password (the after-login user info fills the session, the Me tab shows the user), is logged in
 * again by token at a later start (not once the server dropped the token), is offered again as a
 * recent user, and
 * the third-party entries answer as their stand-ins do.
 */
@RunWith(RobolectricTestRunner.class)
public class J15LoginTest {

    @BeforeClass
    public static void server() {
        ServerHost.start();
    }

    @Before
    public void noDesktopNatives() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void registerBySmsLogOutThenLogInByPasswordAndAsRecentUser() {
        Store store = ServerHost.server().store();
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();

        // A new number: the phone tab asks the server for a code, the code it keeps logs in and registers.
        SVMainLoginActivity login = LoginHost.openLogin(me).get();
        View phoneTab = LoginHost.fragment(login, PhoneNumberLoginFragment.class).getView();
        assertEquals("请输入手机号", ((FXInputEditText) phoneTab.findViewById(R.id.sv_main_login_phone_number_input_layout)).getEditText().getHint().toString());
        ServerHost.type(((FXInputEditText) phoneTab.findViewById(R.id.sv_main_login_phone_number_input_layout)).getEditText(), "13900000009");
        LoginHost.click(phoneTab.findViewById(R.id.sv_main_login_get_code_btn));
        ServerHost.waitFor("the SMS code", () -> store.lastCode("13900000009") != null);
        ServerHost.settle();
        ServerHost.type(((FXInputEditText) phoneTab.findViewById(R.id.sv_main_login_identifycode_input_layout)).getEditText(), store.lastCode("13900000009"));
        LoginHost.click(phoneTab.findViewById(R.id.sv_main_login_sure_btn));
        LoginHost.waitForLogin("the new user's session");
        ServerHost.settle();
        JsonObject created = store.find("users", "mobile", "13900000009");
        assertNotNull(created);
        assertEquals(created.get("userid").getAsLong(), UserSession.getKugouId());
        assertEquals(Store.str(created, "nickname"), UserSession.getUserInfo().getNickName());
        assertEquals("注册成功，注意查收短信密码哦", LoginHost.lastToast());
        assertEquals(1, store.list("ad_events").size());
        assertTrue(login.isFinishing());

        // Log out from the settings.
        logOutFromSettings(me);

        // A seeded user logs in by password; the four user-info calls fill the session.
        LoginHost.login(me, "lin", "lin-pass-1");
        assertEquals(1001L, UserSession.getKugouId());
        assertEquals("Lin Dancer", UserSession.getUserInfo().getNickName());
        assertEquals("广东 广州", UserSession.getUserInfo().getLocation());
        assertEquals(Store.str(store.find("users", "userid", 1001), "token"), UserSession.getToken());
        for (String call : new String[]{"/mfx/user/login/userinfo", "/mfx/mfx-user/user/getLoginUserInfo",
                "/mfx/mfx-user/user/getMfxLoginExtUserInfo", "/shortvideo/listen-focus/star/isStar"}) {
            assertTrue(call, ServerHost.server().requests().contains("POST " + call));
        }
        // The Me tab of the home screen shows the user.
        MainFrameActivity home = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        LoginHost.click(((ViewGroup) home.findViewById(R.id.homepage_tabbar)).getChildAt(4));
        ServerHost.settle();
        assertEquals("Lin Dancer", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());

        // A later start: the process, and the session it held in memory, are gone; the launcher logs
        // lin in again with the token saved at the login, and the user info calls fill the session.
        UserSession.clear();
        List<String> sent = launchAgain();
        assertTrue(sent.toString(), sent.contains("POST /v4/login_by_token"));
        assertTrue(sent.contains("POST /mfx/mfx-user/user/getLoginUserInfo"));
        assertEquals(1001L, UserSession.getKugouId());
        assertEquals("Lin Dancer", UserSession.getUserInfo().getNickName());
        // Once the server has dropped that token, the start's token login fails and leaves no session.
        store.find("users", "userid", 1001).addProperty("token", "renewed-elsewhere");
        UserSession.clear();
        sent = launchAgain();
        assertTrue(sent.contains("POST /v4/login_by_token"));
        assertFalse(sent.contains("POST /mfx/user/login/userinfo"));
        assertFalse(UserSession.isLoggedIn());

        // The account tab offers lin as a recent user with the saved password: one tap logs in.
        assertEquals("lin", RecentUserStore.getRecentUsers().get(0).getUsername());
        login = LoginHost.openLogin(me).get();
        AccountNumberLoginFragment accountTab = LoginHost.accountTab(login);
        assertEquals("lin", ((FXInputEditText) accountTab.getView().findViewById(R.id.sv_account_login_number_input_layout)).getText());
        assertEquals(16, ((EditText) accountTab.getView().findViewById(R.id.sv_account_login_pwd_edit_view)).getText().length());
        LoginHost.reach(accountTab.getView().findViewById(R.id.sv_account_login_btn_login));
        LoginHost.click(accountTab.getView().findViewById(R.id.sv_account_login_btn_login));
        LoginHost.waitForLogin("the recent user's login");
        assertEquals(1001L, UserSession.getKugouId());
        logOutFromSettings(me);

        // Third-party sign-in: WeChat is not offered (not installed), Weibo is not installed, QQ is cancelled.
        login = LoginHost.openLogin(me).get();
        ViewGroup modes = (ViewGroup) login.findViewById(R.id.sv_login_mode_contain_layout);
        List<String> answers = new ArrayList<String>();
        for (int i = 0; i < modes.getChildCount(); i += 2) {
            LoginHost.click(modes.getChildAt(i));
            ServerHost.settle();
            answers.add(LoginHost.lastToast());
        }
        assertEquals(new HashSet<String>(Arrays.asList("你还没有安装微博", "授权已取消")), new HashSet<String>(answers));
        assertFalse(UserSession.isLoggedIn());
    }

    /** Starts the app from its launcher (consent given once) and returns the requests the start sent. */
    private static List<String> launchAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        int before = ServerHost.server().requests().size();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        if (!PrivacyDialog.isAgreed(false)) {
            ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_notice_dialog_agree));
        }
        ServerHost.waitFor("the token login", () -> !UserLoginManager.isLoggingIn()
                && ServerHost.server().requests().subList(before, ServerHost.server().requests().size())
                .contains("POST /v4/login_by_token"));
        ServerHost.settle();
        List<String> all = ServerHost.server().requests();
        return all.subList(before, all.size());
    }

    private static void logOutFromSettings(Activity me) {
        SettingMainActivity.start(me, true);
        Intent open = shadowOf(me).getNextStartedActivity();
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, open).setup().get();
        LoginHost.reach(settings.findViewById(R.id.sv_id_settings_login_action_btn));
        LoginHost.click(settings.findViewById(R.id.sv_id_settings_login_action_btn));
        ServerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
