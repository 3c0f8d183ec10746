package com.zaltatro.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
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
        return showLogin(shadowOf(from).getNextStartedActivity());
    }

    /** Shows the login screen the app started with intent, its user agreement ticked. */
    public static ActivityController<SVMainLoginActivity> showLogin(Intent intent) {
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
        frames(login.getWindow().getDecorView());
        return fragment(login, AccountNumberLoginFragment.class);
    }

    /** Types the account and password into the account tab and taps login. */
    public static void submitPassword(AccountNumberLoginFragment tab, String account, String password) {
        View root = tab.getView();
        ServerHost.type(((FXInputEditText) root.findViewById(R.id.sv_account_login_number_input_layout)).getEditText(), account);
        ServerHost.type((EditText) root.findViewById(R.id.sv_account_login_pwd_edit_view), password);
        View button = root.findViewById(R.id.sv_account_login_btn_login);
        reach(button);
        click(button);
    }

    /**
     * Drags the scroll view that holds view with a finger, as a person does, until view lies
     * inside the scroll view.
     */
    public static void reach(View view) {
        View scroller = view;
        while (!(scroller instanceof ScrollView)) {
            scroller = (View) scroller.getParent();
        }
        int[] box = new int[2];
        int[] at = new int[2];
        scroller.getLocationInWindow(box);
        view.getLocationInWindow(at);
        int below = at[1] + view.getHeight() - (box[1] + scroller.getHeight());
        int above = box[1] - at[1];
        if (below <= 0 && above <= 0) {
            return;
        }
        // Up by what lies below (or down by what lies above), and a little more for the touch slop.
        float dy = below > 0 ? -(below + 40) : above + 40;
        View window = scroller.getRootView();
        float x = box[0] + scroller.getWidth() / 2f;
        float y = dy < 0 ? box[1] + scroller.getHeight() - 5 : box[1] + 5;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The finger rests before it lifts, so the view does not fling on.
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 + i * 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        frames(window);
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

    /**
     * The host draws no frames, and a pager scrolls only as frames are drawn: draws the window for
     * half a second of frames, as a device does, so that a pager's scroll to a tab runs its course.
     */
    public static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Taps a view the way a person would (ServerHost.tap: through the window, at the view's centre). */
    public static void click(View view) {
        ServerHost.tap(view);
    }
}
