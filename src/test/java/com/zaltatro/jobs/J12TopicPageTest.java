package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.topiccollection.adapter.TopicDetailAdapter;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: the topic page shows the topic and its first 30 videos, loads the next page when the list
 * is dragged near its end, and "join the topic" lists the topic's songs to record with; a song's
 * record button opens the recorder with that song and the topic. Its author edits it from its page.
 */
@RunWith(RobolectricTestRunner.class)
public class J12TopicPageTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ServerHost.clearTapGuard();
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "mei", "mei-pass-2");
        // 30 more videos join the topic (once a class), so it has two pages.
        JsonObject topic = ServerHost.server().store().find("topics", "id", "301");
        for (int i = 0; i < 30 && topic.getAsJsonArray("video_ids").size() < 33; i++) {
            JsonObject video = ServerHost.server().store().find("videos", "id", "702").deepCopy();
            video.addProperty("id", String.valueOf(9000 + i));
            ServerHost.server().store().insert("videos", video);
            topic.getAsJsonArray("video_ids").add(String.valueOf(9000 + i));
        }
    }

    @Test
    public void topicShowsItsVideosPageByPageAndJoinsWithOneOfItsSongs() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openTopicDetail(from, "301");
        TopicCollectionActivity page = Robolectric.buildActivity(TopicCollectionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        RecyclerView grid = find(root, RecyclerView.class);
        TopicDetailAdapter adapter = (TopicDetailAdapter) grid.getAdapter();
        ServerHost.waitFor("the topic and its first page", () -> findText(root, "120人参与") != null && !adapter.getOpusList().isEmpty());
        assertNotNull(findText(root, "#Dance challenge"));
        assertNotNull(findText(root, "120人参与"));
        assertEquals(30, adapter.getOpusList().size());
        assertEquals("701", adapter.getOpusList().get(0).id);

        // Near the end of the list a drag loads the next page.
        grid.scrollToPosition(adapter.getItemCount() - 1);
        ServerHost.settle();
        drag(page, grid);
        ServerHost.waitFor("the next page", () -> adapter.getOpusList().size() > 30);
        assertEquals(33, adapter.getOpusList().size());

        // "Join the topic" lists the topic's two songs to record with.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.tap(findText(root, "参与话题"));
        Dialog songs = ShadowDialog.getLatestDialog();
        ListView list = (ListView) songs.findViewById(R.id.dk_topic_audio_lv);
        assertEquals(2, list.getAdapter().getCount());

        // A song's record button opens the recorder (once the recorder's resources are downloaded)
        // with that song on its music button and the topic in its recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = findText(list, "Summer Steps");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        ServerHost.tap(row.findViewById(R.id.fx_sv_audio_record_tv));
        ServerHost.waitFor("the recorder", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(FxShortVideoRecorderActivity.class.getName(), open.getComponent().getClassName());
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, open).setup().get();
        ServerHost.settle();
        assertEquals("Summer Steps", ((SvTextImageView) recorder.findViewById(R.id.sv_record_music_stiv)).getText().toString());
        assertEquals("Dance challenge", SessionManager.getInstance().getSession(0).getTopicInfo().getTitle());
    }

    @Test
    public void authorEditsHerTopic() {
        // Mei opens her topic's page; its edit button opens the form with the topic filled in.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openTopicDetail(from, "302");
        TopicCollectionActivity page = Robolectric.buildActivity(TopicCollectionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        ServerHost.waitFor("the edit button", () -> findText(root, "编辑") != null && findText(root, "编辑").isShown());
        ServerHost.tap(findText(root, "编辑"));
        ShadowActivity.IntentForResult toEdit = shadowOf(page).getNextStartedActivityForResult();
        CreateTopicActivity edit = Robolectric.buildActivity(CreateTopicActivity.class, toEdit.intent).setup().get();
        View form = edit.getWindow().getDecorView();
        EditText title = find(form, EditText.class);
        EditText mark = (EditText) ((ViewGroup) title.getParent()).getChildAt(1);
        assertEquals("Night walks", title.getText().toString());
        // An empty title is refused with the form's own words.
        ServerHost.type(title, "");
        ServerHost.tap(findText(form, "完成"));
        assertEquals("请输入话题名称", LoginHost.lastToast());
        // A new title and description are stored, and the page shows the new title.
        ServerHost.type(title, "Night rides");
        ServerHost.type(mark, "The city by bike");
        ServerHost.tap(findText(form, "完成"));
        ServerHost.waitFor("the saved topic", edit::isFinishing);
        JsonObject topic = ServerHost.server().store().find("topics", "id", "302");
        assertEquals("Night rides", Store.str(topic, "title"));
        assertEquals("The city by bike", Store.str(topic, "mark"));
        shadowOf(page).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ServerHost.waitFor("the new title", () -> findText(root, "#Night rides") != null);
    }

    private static void drag(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float fromY = at[1] + view.getHeight() * 0.8f;
        float toY = at[1] + view.getHeight() * 0.2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10f;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
