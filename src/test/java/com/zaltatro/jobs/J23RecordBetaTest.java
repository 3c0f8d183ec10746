package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.common.login.UserLoginManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23, a user whose phone records in beta (the server's publish check answers open 1 for her):
 * the recorder from home's "+" shows its hint, whose 上传视频 leads to the device-video picker and
 * whose 取消 closes the recorder. Once she logs out, the next user's recorder shows no hint. Its own
 * class: the app's statics outlive a test of J23RecordTest while the host gives each test fresh
 * files and preferences, and that test's recorder needs them as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class J23RecordBetaTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recordBetaUserIsOfferedUploadAndCancelClosesTheRecorder() {
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "wen", "wen-pass-50");
        MainFrameActivity home = ServerHost.openHome();
        ActivityController<FxShortVideoRecorderActivity> shown = openRecorder(home);
        FxShortVideoRecorderActivity recorder = shown.get();
        // The recorder's material downloads first (a progress dialog), then the hint is on top.
        View screen = recorder.findViewById(R.id.sv_record_limit_alv);
        String words = "本机型的拍摄功能内测中，可使用“上传视频“创建作品";
        ServerHost.waitFor("the hint", () -> ServerHost.dialogOver(screen) != null && ServerHost.texts(ServerHost.dialogOver(screen)).contains(words));
        // 上传视频 checks the upload privilege and opens the picker on the device's videos.
        ServerHost.answer(screen, "上传视频");
        Intent toPicker = ServerHost.nextStarted(recorder, SVFragContainerActivity.class);
        assertEquals(LocalMaterialListFragment.class.getName(), toPicker.getStringExtra("KEY_FRAG_CLASS"));
        // Back from the picker, the recorder resumes and shows the hint again.
        shown.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ServerHost.texts(ServerHost.dialogOver(screen)).contains(words));
        // 取消 closes the recorder.
        ServerHost.answer(screen, "取消");
        assertNull(ServerHost.dialogOver(screen));
        assertTrue(recorder.isFinishing());

        // Wen logs out and lin logs in on the same phone: lin's recorder comes up with no dialog over it.
        UserLoginManager.logout(home);
        LoginHost.login(home, "lin", "lin-pass-1");
        FxShortVideoRecorderActivity next = openRecorder(home).get();
        ServerHost.waitFor("no dialog over lin's recorder", () -> ServerHost.dialogOver(next.findViewById(R.id.sv_record_limit_alv)) == null);
    }

    /** Home's "+" (index 2 of the tab bar) passes the entry checks and opens the recorder. */
    private static ActivityController<FxShortVideoRecorderActivity> openRecorder(MainFrameActivity home) {
        ServerHost.tap(ServerHost.find(home.getWindow().getDecorView(), FragmentTabBar.class).getChildAt(2));
        return Robolectric.buildActivity(FxShortVideoRecorderActivity.class,
                ServerHost.nextStarted(home, FxShortVideoRecorderActivity.class)).setup();
    }
}
