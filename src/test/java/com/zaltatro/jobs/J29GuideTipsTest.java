package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryAdapter;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-user guide's steps after the home tab's: with the guide on, the beat card's template
 * page shows its tip (dk_guide_kadian_tips) over the template's player; a tap on it opens the
 * template's picker (the server finds the device able), whose tip (dk_guide_select_material_tips)
 * points at the first item's check box and picks it, then the confirm button's tip
 * (dk_guide_select_material_sure_tips) shows under the button and a tap hands the pick on to the
 * editor, whose guide lies on its player and then (dk_guide_video_edit_tips) under its publish button.
 */
@RunWith(RobolectricTestRunner.class)
// Host: text measured as on a device, so buttons with a word are as wide as there.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J29GuideTipsTest {

    @BeforeClass
    public static void startServer() {
        // With the server's filters, whose package is the dynamic resource the beat's song waits for.
        ServerHost.start("stubs/server/filters.json");
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.withoutRenderThread();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ServerHost.server().store().find("users", "userid", 1001).addProperty("token", "token");
        UserSession.setLogin(1001L, "token");
        UserSession.setUserId(1001L);
        DeviceMedia.decoders();
    }

    /** Host: the device's videos, one in each of six folders (the picker's tip waits for six albums). */
    private static void fillMediaStore() throws Exception {
        Robolectric.setupContentProvider(J25LocalMaterialListActivityTest.DeviceMediaStore.class, "media");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File first = DeviceMedia.video(new File(dir, "v0.mp4"), "green", 180, 320, 2);
        String[] folders = {"Camera", "Download", "WeiXin", "Screenshots", "Movies", "Video"};
        for (int i = 0; i < folders.length; i++) {
            File f = new File(dir, "v" + i + ".mp4");
            if (i > 0) {
                Files.copy(first.toPath(), f.toPath());
            }
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("mime_type", "video/mp4");
            v.put("media_type", 3);
            v.put("bucket_id", String.valueOf(i));
            v.put("bucket_display_name", folders[i]);
            v.put("_size", f.length());
            v.put("datetaken", System.currentTimeMillis() - i * 60000L);
            v.put("width", 180);
            v.put("height", 320);
            v.put("duration", 2000);
            J25LocalMaterialListActivityTest.DeviceMediaStore.db.insert("files", null, v);
        }
    }

    @Test
    public void tipsLeadFromTheBeatCardThroughThePickerToTheEditor() throws Exception {
        fillMediaStore();
        MainFrameActivity home = ServerHost.openHome();
        final RecyclerView rows = J5HomeCategoryTest.homeTabRows(home);
        int card = ((SvNewCategoryAdapter) rows.getAdapter()).getFirstPositionOfType(1);
        rows.scrollToPosition(card);
        idle();
        // The home tab's guide was tapped: the guide goes on, and its beat card opens.
        GuideManager.setShowingGuide(true);
        ServerHost.tap(rows.findViewHolderForAdapterPosition(card).itemView);
        Activity beats = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup content = (ViewGroup) beats.findViewById(android.R.id.content);
        idle();
        // Host: the device gives the template's video views their surfaces.
        giveSurfaces(content);
        idle();
        View guide = content.findViewWithTag("DuanKuGuide");
        assertNotNull(guide);
        View player = beats.findViewById(R.id.sv_player);
        assertTrue(ServerHost.texts(guide).contains("点这个卡点模板，一键做出卡点视频"));
        assertAt(guide.findViewById(R.id.guide_tips_layout), player);
        tap(guide, player);
        assertNull(content.findViewWithTag("DuanKuGuide"));
        // The tap goes on to the template's picker once the server finds the device able to make it.
        ServerHost.waitFor("the picker", () -> shadowOf(beats).peekNextStartedActivity() != null);
        Activity picker = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(beats).getNextStartedActivity()).setup().get();
        ViewGroup pickerContent = (ViewGroup) picker.findViewById(android.R.id.content);
        ServerHost.waitFor("the picker's tip", () -> pickerContent.findViewWithTag("DuanKuGuide") != null);
        View tip = pickerContent.findViewWithTag("DuanKuGuide");
        assertTrue(ServerHost.texts(tip).contains("选择1个素材，一键生成视频"));
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerview);
        View check = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_view);
        assertAt(tip.findViewById(R.id.guide_tips_layout), check);
        tap(tip, check);
        // The tip picks the first video; the confirm button's tip follows.
        View sure = pickerContent.findViewWithTag("DuanKuGuide");
        View apply = picker.findViewById(R.id.button_apply);
        assertEquals("确定(1)", ((TextView) apply).getText().toString());
        assertTrue(ServerHost.texts(sure).contains("选好了，点这里生成视频"));
        assertAt(find(sure, "选好了，点这里生成视频"), apply);
        assertFalse(ServerHost.server().requests().contains("GET /mfx-shortvideo/kadian/record/play"));
        tap(sure, apply);
        assertNull(pickerContent.findViewWithTag("DuanKuGuide"));
        // The pick is handed on: the template's song and the dynamic resources come down and the
        // editor opens, its guide over the player: only a tap on the player goes on.
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                ServerHost.nextStarted(picker, VideoEditActivity.class)).setup().get();
        ViewGroup editorContent = (ViewGroup) editor.findViewById(android.R.id.content);
        idle();
        View play = editorContent.findViewWithTag("DuanKuGuide");
        assertNotNull(play);
        View cur = editor.findViewById(R.id.sv_video_edit_cur_player);
        assertTrue(cur.getHeight() > 0);
        tap(play, cur);
        // The tap goes on to the publish button's tip, whose arrow sits under the button; a tap on
        // the button closes it.
        View publish = editorContent.findViewWithTag("DuanKuGuide");
        View merge = editor.findViewById(R.id.sv_video_edit_merge);
        assertTrue(ServerHost.texts(publish).contains("编辑好了，点这里发布"));
        Rect arrow = new Rect();
        Rect button = new Rect();
        publish.findViewById(R.id.guide_tips_bg_arrow_up).getGlobalVisibleRect(arrow);
        merge.getGlobalVisibleRect(button);
        assertTrue(arrow + " not under " + button, arrow.left < button.right && arrow.right > button.left
                && arrow.top >= button.bottom && arrow.top - button.bottom < 16);
        tap(publish, merge);
        assertNull(editorContent.findViewWithTag("DuanKuGuide"));
    }

    /** A tap at the middle of target, on the guide over it. */
    private static void tap(View guide, View target) {
        int[] g = new int[2];
        int[] t = new int[2];
        guide.getLocationOnScreen(g);
        target.getLocationOnScreen(t);
        float x = t[0] - g[0] + target.getWidth() / 2f;
        float y = t[1] - g[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The tip lies on the target on screen, or right beside it (within 8 px). */
    private static void assertAt(View tip, View target) {
        Rect t = new Rect();
        Rect v = new Rect();
        tip.getGlobalVisibleRect(v);
        target.getGlobalVisibleRect(t);
        t.inset(-8, -8);
        assertTrue(v + " not at " + t, Rect.intersects(v, t));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void giveSurfaces(View v) {
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), v.getWidth(), v.getHeight());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
