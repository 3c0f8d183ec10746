package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23: the "+" tab on home passes SvRecordEntranceHelper's entry checks and opens the recorder;
 * there, picking a speed and the countdown timer change the record presenter's state.
 */
@RunWith(RobolectricTestRunner.class)
public class J23RecordTest {

    private Application app;

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
    }

    @Test
    public void plusTabOpensRecorderWhereSpeedAndCountdownChangePresenter() throws Exception {
        Activity home = Robolectric.buildActivity(MainFrameActivity.class,
                new Intent(app, MainFrameActivity.class)).setup().get();
        idle();
        FragmentTabBar bar = findTabBar(home.getWindow().getDecorView());
        assertNotNull(bar);
        // The icon-only "+" tab (id 5) sits at index 2.
        bar.getChildAt(2).performClick();
        // The entry checks ask the (absent) server on background threads; each failure lets them go on.
        for (int i = 0; i < 100 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(FxShortVideoRecorderActivity.class.getName(), open.getComponent().getClassName());

        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, open)
                .setup().get();
        idle();
        RecordPresenter presenter = (RecordPresenter) field(recorder, "pageController");
        assertEquals(0, ((Integer) field(presenter, "speedValue")).intValue());

        // Speed: pick "极快" (index 4, speedId 1).
        recorder.findViewById(R.id.sv_record_mode_ll).performClick();
        idle();
        AdapterView<?> speeds = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sv_record_speed_hlv);
        speeds.performItemClick(null, 4, 4);
        idle();
        assertEquals("极快", presenter.getSelectedSpeed().description);
        assertEquals(1, ((Integer) field(presenter, "speedValue")).intValue());
        assertEquals("极快", ((android.widget.TextView) recorder.findViewById(R.id.sv_record_mode_speed_tv)).getText().toString());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        idle();

        // Countdown timer: the countdown panel starts a 3 s countdown.
        recorder.findViewById(R.id.sv_record_tick_down_stiv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue((Boolean) field(presenter, "countingDown"));
        assertNotNull(field(presenter, "countDownHelper"));
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static FragmentTabBar findTabBar(View v) {
        if (v instanceof FragmentTabBar) {
            return (FragmentTabBar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FragmentTabBar found = findTabBar(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
