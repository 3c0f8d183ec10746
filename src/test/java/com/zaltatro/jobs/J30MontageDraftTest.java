package com.zaltatro.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.AppResources;
import com.zaltatro.svmontage.launcher.BeatMontageLauncher;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.view.activity.VideoMaterialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30: a montage's material screen, after the user removed a clip, asks on back whether to save;
 * "保存并退出" saves the montage draft and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class J30MontageDraftTest {

    private Application app;

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
    }

    @Test
    public void saveAndExitSavesMontageDraftAndClosesScreen() throws Exception {
        // A song whose two segments already hold clips (as the segment request fills them).
        BeatEntity beat = new BeatEntity();
        beat.audio = new AudioEntity();
        beat.audio.song_name = "Montage Song";
        beat.audio.albumAudioId = "77";
        beat.mAudioSegements = new ArrayList<AudioSegementEntity>();
        for (int i = 0; i < 2; i++) {
            AudioSegementEntity seg = new AudioSegementEntity();
            seg.setStart(i * 3000);
            seg.setEnd(i * 3000 + 3000);
            seg.mMaterial = new VideoMaterialEntity();
            seg.mMaterial.videoId = "v" + i;
            beat.mAudioSegements.add(seg);
        }
        // The template page (any Activity) launches the montage.
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BeatMontageLauncher.getInstance().openForResult(page, beat, 2);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoMaterialActivity.class.getName(), intent.getComponent().getClassName());
        VideoMaterialActivity activity = Robolectric.buildActivity(VideoMaterialActivity.class, intent).setup().get();
        idle();
        assertFalse(activity.isFinishing());

        // Remove the first clip from the bottom bar.
        RecyclerView bar = (RecyclerView) activity.findViewById(AppResources.IdRes.rv);
        bar.findViewHolderForAdapterPosition(0).itemView.findViewById(AppResources.IdRes.sv_material_del).performClick();
        idle();

        // Back asks; "保存并退出" saves the draft and the screen closes.
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存并退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, draftFiles(DraftManager.getInstance().getDraftFolder()));
        assertTrue("the material screen closes after saving", activity.isFinishing());
    }

    private static int draftFiles(File userDrafts) {
        int n = 0;
        File[] dirs = userDrafts.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().endsWith(".cc_draft") || f.getName().endsWith(".draft")) {
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
