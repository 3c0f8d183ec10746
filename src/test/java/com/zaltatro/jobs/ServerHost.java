package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ThreadedRenderer;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import appserver.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the server replacement for the tests: starts {@link AppServer} on a free port of
 * 127.0.0.1 and points the app at it through the app's own setting (the system property
 * fanxing.server, read by ConfigKeys for every request), and waits, bounded, for the app's
 * background requests while the main looper runs their callbacks.
 * <p>
 * Call {@link #start} from a {@code @BeforeClass} method: Robolectric runs it in the test's sandbox
 * before it creates the Application, so the requests the start sends already reach the server.
 */
public final class ServerHost {

    private static final long TIMEOUT_MS = 20000;
    private static AppServer server;

    private ServerHost() {
    }

    /** Starts the server (once per JVM) with the seed and the given extra seed files. */
    public static AppServer start(String... extraSeedFiles) {
        if (server == null) {
            server = AppServer.start(0, extraSeedFiles);
            System.setProperty(ConfigKeys.SERVER_PROPERTY, server.url());
        }
        return server;
    }

    public static AppServer server() {
        return server;
    }

    /**
     * Runs the main looper until condition holds, waiting for background work in between; fails
     * with what after 20 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; server saw " + server.requests());
            }
            // Real time passes for the background work, and as much on the main looper's clock.
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Waits (as waitFor) until from has started an activity of type (skipping others it started),
     * and returns its intent.
     */
    public static Intent nextStarted(Activity from, Class<?> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits until the app's protocol threads and the server are quiet and the main looper has run
     * what they posted, several checks in a row (bounded by 20 s).
     */
    public static void settle() {
        final ThreadPoolExecutor protocols = (ThreadPoolExecutor) AbstractProtocol.sCacheExecutor;
        final int[] quiet = {0};
        waitFor("the app's requests to finish", () -> {
            boolean idle = protocols.getActiveCount() == 0 && protocols.getQueue().isEmpty() && server.inFlight() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /**
     * Starts the app as a person does: the launcher, agreeing to the privacy notice, then the home
     * screen the splash opens (storage and phone permissions granted).
     */
    public static MainFrameActivity openHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            tap(consent.findViewById(R.id.privacy_notice_dialog_agree));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainFrameActivity.class, home).setup().get();
    }

    /**
     * Taps a view as a finger does: the view must be shown, have a width and a height and lie
     * inside its window; a down and an up touch go at its centre to the window's root view, so a
     * view that covers it takes the tap; a dialog over its window fails it. Taps come at least
     * 600 ms apart (the app throttles clicks).
     */
    public static void tap(View view) {
        Looper main = Looper.getMainLooper();
        shadowOf(main).idleFor(Duration.ofMillis(600));
        assertUsable(view);
        assertUncovered(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(root, x, y, SystemClock.uptimeMillis());
        shadowOf(main).idle();
    }

    /**
     * Host, for the tests in native graphics mode (texts measured as on a device): that mode also
     * gives each window hwui's render thread, which draws in native code beside the test's thread
     * and lives on while the JVM ends; a CI run lost such a test's JVM to an abort (exit 134).
     * Windows are laid out and measured the same without it, so it is not started.
     */
    public static void withoutRenderThread() {
        ThreadedRenderer.sRendererEnabled = false;
    }

    /**
     * The host restarts the clock for each test of a class but keeps the app's statics: the tap
     * guards' last taps (ClickGuard's, and LoginChecker's before a login-only action), taken on the
     * previous test's clock, would refuse a tap within 500 ms of them. A test's set-up clears them,
     * as a fresh process has them.
     */
    public static void clearTapGuard() {
        try {
            Field last = ClickGuard.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.zaltatro.fanxing.core.common.login.LoginChecker.reset();
    }

    /** A finger's down, then up 50 ms later, at x, y of the window whose root view is root. */
    public static void touch(View root, float x, float y, long down) {
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(press);
        root.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
    }

    /** A finger's down and up on a bar's track where level lies (at the nearest whole pixel). */
    public static void slide(SeekBar bar, int level) {
        assertUsable(bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = at[0] + bar.getPaddingLeft() + Math.round(track * level / (float) bar.getMax());
        touch(bar.getRootView(), x, at[1] + bar.getHeight() / 2f, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into a field as a person does: the field must be shown with a size and takes the focus. */
    public static void type(TextView field, CharSequence text) {
        assertUsable(field);
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails unless view is shown, has a size and lies inside its window. */
    public static void assertUsable(View view) {
        assertTrue(view + " is not shown", view != null && view.isShown());
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " lies outside its window at " + x + "," + y + " (window " + root.getWidth() + "x" + root.getHeight() + ")",
                x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
    }

    /** The texts of every TextView shown under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of every row of a list, scrolling it through as a person reads it. */
    public static Set<String> listTexts(RecyclerView list) {
        Set<String> texts = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            texts.addAll(texts(list));
        }
        return texts;
    }

    /** The first view of the type under view (depth first), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A finger's long press at the centre of view, then a drag in steps by dx, dy (pixels), lifted
     * there; all through the window's root view.
     */
    public static void longPressDrag(View view, float dx, float dy) {
        Looper main = Looper.getMainLooper();
        shadowOf(main).idleFor(Duration.ofMillis(600));
        assertUsable(view);
        assertUncovered(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * step, y + dy * step, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(main).idleFor(Duration.ofMillis(i == 0 ? ViewConfiguration.getLongPressTimeout() + 100 : 16));
        }
        shadowOf(main).idle();
    }

    /**
     * Fails if a shown dialog of the activity that view's window belongs to lies over that window
     * (a finger would land on the dialog), naming the dialog's texts.
     */
    public static void assertUncovered(View view) {
        View dialog = dialogOver(view);
        assertTrue(view + " lies under a dialog " + (dialog == null ? "" : texts(dialog)), dialog == null);
    }

    /**
     * The window of the top shown dialog over view's window, or null. Dialogs lie over their
     * activity's own window and over the dialogs shown before them; a popup is where the window it
     * hangs from is. A dialog of another activity (one that the view's activity covers) does not count.
     */
    public static View dialogOver(View view) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View host = view.getRootView();
        IBinder parent = params(host).token;
        boolean popup = params(host).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && params(host).type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
        for (View window : windows) {
            host = popup && window.getWindowToken() == parent ? window : host;
        }
        WindowManager.LayoutParams own = params(host);
        View over = null;
        for (int i = 0; i < windows.size(); i++) {
            WindowManager.LayoutParams p = params(windows.get(i));
            if ((own.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION || i > windows.indexOf(host))
                    && windows.get(i) != host && windows.get(i).isShown() && p.token == own.token
                    && p.type > WindowManager.LayoutParams.TYPE_BASE_APPLICATION && p.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
                over = windows.get(i);
            }
        }
        return over;
    }

    /** Answers the dialog over view as a person does: taps its control that reads text. */
    public static void answer(View view, String text) {
        View dialog = dialogOver(view);
        assertTrue(view + " lies under no dialog", dialog != null);
        View control = withText(dialog, text);
        assertTrue("no " + text + " in the dialog " + texts(dialog), control != null);
        tap(control);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = withText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }
}
