package com.zaltatro.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AccountNumberLoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the login for the job tests: logs a seeded user in through the app's own login
 * screen (SVMainLoginActivity opened by PageRouter.startLogin, the account tab, user name and
 * password, the login button) against the server replacement started by {@link ServerHost}.
 * Users of the seed: lin / lin-pass-1 (1001), mei / mei-pass-2 (1002).
 */
public final class LoginHost {

    private LoginHost() {
    }

    /** Opens the login screen the way the app does, from the given page. */
    public static ActivityController<SVMainLoginActivity> openLogin(Activity from) {
        PageRouter.startLogin(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SVMainLoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SVMainLoginActivity> login = Robolectric.buildActivity(SVMainLoginActivity.class, intent).setup();
        // The pager lays out its two tabs on the first frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After a first login on this device the user agreement box starts unticked: tick it.
        CheckBox agree = (CheckBox) login.get().findViewById(R.id.sv_main_login_user_protocol_check_box);
        if (!agree.isChecked()) {
            ServerHost.tap(agree);
            assertTrue(agree.isChecked());
        }
        return login;
    }

    /** The fragment of the given type that the activity shows. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    /** The account (password) tab of an open login screen. */
    public static AccountNumberLoginFragment accountTab(SVMainLoginActivity login) {
        click(login.findViewById(R.id.sv_main_sub_title_layout2));
        return fragment(login, AccountNumberLoginFragment.class);
    }

    /** Types the account and password into the account tab and taps login. */
    public static void submitPassword(AccountNumberLoginFragment tab, String account, String password) {
        View root = tab.getView();
        ServerHost.type(((FXInputEditText) root.findViewById(R.id.sv_account_login_number_input_layout)).getEditText(), account);
        ServerHost.type((EditText) root.findViewById(R.id.sv_account_login_pwd_edit_view), password);
        click(root.findViewById(R.id.sv_account_login_btn_login));
    }

    /** Logs the user in through the login screen and waits for the session and user info. */
    public static void login(Activity from, String account, String password) {
        ActivityController<SVMainLoginActivity> login = openLogin(from);
        submitPassword(accountTab(login.get()), account, password);
        waitForLogin(account);
    }

    /** Waits until a login has ended with the user info loaded (the four after-login calls answered). */
    public static void waitForLogin(String who) {
        ServerHost.waitFor("login of " + who, () -> UserSession.isLoggedIn() && !UserSession.getUserInfo().isDefault());
        ServerHost.settle();
    }

    /** The text of the toast shown last (the app's toasts carry their text in their own view), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Taps a view the way a person would (ServerHost.tap: through the window, at the view's centre). */
    public static void click(View view) {
        ServerHost.tap(view);
    }
}
