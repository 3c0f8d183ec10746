package com.zaltatro.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.mv.CCMVPreviewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28: the draft box lists the drafts saved by recording (SessionManager) and by the montage
 * (svmontage DraftHelper), opens a montage draft in its preview, deletes one and clears all.
 */
@RunWith(RobolectricTestRunner.class)
public class J28DraftsTest {

    private Application app;

    /** The app's start sends its requests: they reach the server replacement, not outside hosts. */
    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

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
    public void draftBoxListsOpensDeletesAndClearsSavedDrafts() throws Exception {
        // A recording with one take, saved the way the recorder saves it.
        RecordSession record = SessionManager.getInstance().getSession(1);
        File take = new File(record.generatorSegmentFile(0, false));
        assertTrue(take.createNewFile());
        SessionManager.getInstance().saveDraftNow();
        final File userDrafts = DraftManager.getInstance().getDraftFolder();
        waitUntil(() -> draftFiles(userDrafts) == 1);
        Thread.sleep(5);

        // A montage made from a template, saved by the montage's draft helper.
        SMLvSession montage = new SMLvSession();
        montage.mAudioEntity = new AudioEntity();
        montage.mAudioEntity.song_name = "Montage Song";
        montage.mAudioEntity.path = newFile("song.mp3");
        montage.mvData = new VideoMaterialEntity();
        montage.mvData.link = newFile("template.zip");
        montage.mVideoList = new ArrayList<AudioSegementEntity>();
        DraftHelper.getInstance().saveDraft(montage, false, null);
        waitUntil(() -> draftFiles(userDrafts) == 2);

        // The "me" page opens the draft box.
        PageRouter.openVideoDraft(app, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDraftActivity.class.getName(), intent.getComponent().getClassName());
        VideoDraftActivity activity = Robolectric.buildActivity(VideoDraftActivity.class, intent).setup().get();
        final RecyclerView rows = findRecycler(activity.getWindow().getDecorView());
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        idle();
        // Newest first: the montage, then the recording.
        assertEquals("Montage Song", title(rows, 0));
        assertTrue(title(rows, 1).endsWith("的原声"));

        // Opening the montage draft opens its preview with the saved session.
        ServerHost.tap(rows.findViewHolderForAdapterPosition(0).itemView);
        idle();
        Intent preview = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (CCMVPreviewActivity.class.getName().equals(next.getComponent().getClassName())) {
                preview = next;
            }
        }
        assertNotNull(preview);
        SMLvSession opened = preview.getParcelableExtra("KEY_CLIPPING_ENTITY");
        assertEquals(montage.getSessionId(), opened.getSessionId());

        // Delete the recording through its "more" menu and the confirmation.
        ServerHost.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dk_draft_func));
        Dialog menu = ShadowDialog.getLatestDialog();
        ServerHost.tap(menu.findViewById(R.id.tv_del));
        ServerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog deleting = ShadowDialog.getLatestDialog();
        assertFalse(deleting instanceof AlertDialog); // the "正在删除" loading
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && !deleting.isShowing());
        assertFalse(take.exists());
        assertEquals(1, draftFiles(userDrafts));
        idle();
        assertEquals("Montage Song", title(rows, 0));

        // Clear the box from the top-right button.
        idle();
        ServerHost.tap(activity.findViewById(R.id.dk_clear_draft_btn));
        ServerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog clearing = ShadowDialog.getLatestDialog();
        assertFalse(clearing instanceof AlertDialog); // the "正在清除" loading
        waitUntil(() -> rows.getAdapter().getItemCount() == 0 && !clearing.isShowing());
        assertEquals(0, draftFiles(userDrafts));
    }

    private String newFile(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        f.createNewFile();
        return f.getAbsolutePath();
    }

    private static int draftFiles(File userDrafts) {
        int n = 0;
        File[] dirs = userDrafts.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().endsWith(".draft") || f.getName().endsWith(".cc_draft")) {
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static String title(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.dk_draft_tv_title)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** A finger that touches the list while it goes back from a pull-to-refresh lets it go on back. */
    @Test
    public void aTouchWhileThePulledListGoesBackLetsItGoBack() {
        PageRouter.openVideoDraft(app, 1);
        VideoDraftActivity activity = Robolectric.buildActivity(VideoDraftActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PtrFrameLayout ptr = (PtrFrameLayout) activity.findViewById(R.id.fx_common_pulltorefresh_layout);
        View root = activity.getWindow().getDecorView();
        ServerHost.waitFor("the draft list", () -> !ptr.isRefreshing());
        int[] at = new int[2];
        ptr.getLocationInWindow(at);
        float x = at[0] + ptr.getWidth() / 2f;
        float y = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y + 400, 0));
        ServerHost.waitFor("the pulled refresh", () -> ptr.getStatus() == PtrFrameLayout.PTR_STATUS_COMPLETE);
        assertTrue(ptr.getContentView().getTop() > 0);
        ServerHost.touch(root, x, at[1] + ptr.getHeight() - 20, SystemClock.uptimeMillis());
        LoginHost.frames(root);
        assertEquals(0, ptr.getContentView().getTop());
    }
}
