package com.zaltatro.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgPicTxtListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SvMsgActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the message center shows, per kind, what other users did to the logged-in user on the
 * server (likes of her videos, new fans, comments, the assistant's notices) with the unread
 * counts; each row opens its list, and reading a list clears its count on the server (the likes,
 * of more pages, by the app's read request; the one-page lists by the server's first-page rule) and
 * so in the message center. A user barred from uploading appeals from the assistant's notices.
 */
@RunWith(RobolectricTestRunner.class)
public class J19MessagesTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        // Other users act on Lin's (1001) videos: 25 likes on five new videos (a second page of
        // the likes list) and a comment from Yun, besides the seed's two likes and two fans.
        long now = System.currentTimeMillis() / 1000;
        for (int v = 0; v < 5; v++) {
            server.store().insert("videos", item("id", "72" + v, "title", "Step " + v, "kugou_id", 1001, "nick_name", "Lin Dancer"));
            for (int u = 1002; u <= 1006; u++) {
                server.store().insert("videoLikes", item("video_id", "72" + v, "user_id", u, "time", now - v * 10 - (u - 1002)));
            }
        }
        server.store().insert("comments", item("id", "9901", "video_id", "701", "content", "Nice moves!",
                "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "user_id", 1003,
                "user_name", "Yun Draws", "user_pic", "", "pid", 0), true);
    }

    @Test
    public void countsPerKindListsOpenAndReadingClearsTheCount() throws Exception {
        MainFrameActivity home = ServerHost.openHome();
        LoginHost.login(home, "lin", "lin-pass-1");
        ActivityController<SvMsgActivity> center = openCenter(home);
        final RecyclerView rows = list(center.get().getWindow().getDecorView());
        until(() -> rows.getAdapter().getItemCount() == 4 && texts(rows).contains("Yun Draws:Nice moves!"));
        // Every kind counts what the others did (nothing is read yet): the newest likers and
        // fans by name, the newest comment, the assistant's notice.
        String likes = String.valueOf(onLinsVideos("videoLikes", "user_id"));
        assertEquals(Arrays.asList("赞", likes), first(texts(row(rows, 0)), "赞", likes));
        assertTrue(texts(row(rows, 0)).get(1), texts(row(rows, 0)).get(1).endsWith("点赞了你"));
        assertEquals(Arrays.asList("新粉丝", "@Yun Draws @Mei Sings 关注了你", "2"), first(texts(row(rows, 1)), "新粉丝", "@Yun Draws @Mei Sings 关注了你", "2"));
        String comments = String.valueOf(onLinsVideos("comments", "user_id"));
        assertEquals(Arrays.asList("评论", "Yun Draws:Nice moves!", comments), first(texts(row(rows, 2)), "评论", "Yun Draws:Nice moves!", comments));
        assertEquals(Arrays.asList("小助手", "Dance challenge is on", "1"), first(texts(row(rows, 3)), "小助手", "Dance challenge is on", "1"));

        // Each row opens its list with the items.
        SVFragContainerActivity commentList = open(center.get(), rows, 2, SVMineCommentListFragment.class);
        until(() -> texts(list(commentList.getWindow().getDecorView())).contains("Nice moves!"));
        assertTrue(texts(list(commentList.getWindow().getDecorView())).contains("Yun Draws"));
        SVFragContainerActivity fans = open(center.get(), rows, 1, SVMineFasListFragment.class);
        until(() -> texts(list(fans.getWindow().getDecorView())).containsAll(Arrays.asList("Yun Draws", "Mei Sings")));
        SVFragContainerActivity assistant = open(center.get(), rows, 3, SVMsgPicTxtListFragment.class);
        until(() -> texts(list(assistant.getWindow().getDecorView())).contains("Dance challenge is on"));

        // Reading the likes (a first page of 20 with more to come) clears their count.
        SVFragContainerActivity likeList = open(center.get(), rows, 0, SVMineLikeListFragment.class);
        final RecyclerView likeRows = list(likeList.getWindow().getDecorView());
        until(() -> likeRows.getAdapter().getItemCount() >= 20 && server.store().findAll("msgReads", "msg_type", 1).size() == 1);
        assertTrue(texts(row(likeRows, 0)).toString(), texts(row(likeRows, 0)).contains("Mei Sings"));
        assertEquals(0, MsgCenterManager.getSaveEntity().getLikes().count);
        // Back in the message center, the server agrees: every list read has no unread count.
        center.pause().resume();
        until(() -> !texts(row(rows, 0)).contains("27"));
        ServerHost.settle();
        // The likes row keeps its title, names and time, without a count; so do the one-page lists.
        assertEquals(texts(row(rows, 0)).toString(), 3, texts(row(rows, 0)).size());
        assertEquals(Arrays.asList("新粉丝", "@Yun Draws @Mei Sings 关注了你"), first(texts(row(rows, 1)), "新粉丝", "@Yun Draws @Mei Sings 关注了你", "2"));
        assertEquals(Arrays.asList("评论", "Yun Draws:Nice moves!"), first(texts(row(rows, 2)), "评论", "Yun Draws:Nice moves!", comments));
        assertEquals(Arrays.asList("小助手", "Dance challenge is on"), first(texts(row(rows, 3)), "小助手", "Dance challenge is on", "1"));
        assertEquals(0, MsgCenterManager.getSaveEntity().getLikes().count);
        assertEquals(0, MsgCenterManager.getSaveEntity().getFocus().count);
    }

    @Test
    public void appealMessagesOpenTheFormThenShowTheAppealInProgress() throws Exception {
        ServerHost.clearTapGuard();
        // Tao Cooks (1005) may not upload (the seed's ban); the assistant tells him so and that his
        // video 709, a copy of 702, was removed.
        MainFrameActivity home = ServerHost.openHome();
        LoginHost.login(home, "tao2", "tao-pass-5");
        ServerHost.waitFor("Tao's session", () -> UserSession.getKugouId() == 1005);
        ServerHost.settle();
        SvMsgActivity center = openCenter(home).get();
        final RecyclerView rows = list(center.getWindow().getDecorView());
        until(() -> rows.getAdapter().getItemCount() == 4);
        SVFragContainerActivity assistant = open(center, rows, 3, SVMsgPicTxtListFragment.class);
        final RecyclerView notices = list(assistant.getWindow().getDecorView());
        until(() -> notices.getAdapter().getItemCount() >= 3 && texts(row(notices, 2)).contains("Video removed"));
        assertEquals("Uploads paused", texts(row(notices, 1)).get(1));

        // The upload appeal opens the feedback form, which sends the appeal.
        ServerHost.tap(row(notices, 1));
        DKFeedBackActivity form = Robolectric.buildActivity(DKFeedBackActivity.class,
                ServerHost.nextStarted(assistant, DKFeedBackActivity.class)).setup().get();
        assertEquals("问题反馈", form.getTitle().toString());
        ServerHost.type((EditText) form.findViewById(R.id.dk_feedback_content_edit), "My videos are my own");
        ServerHost.type((EditText) form.findViewById(R.id.dk_feedback_contact_edit), "13800000004");
        LoginHost.reach(form.findViewById(R.id.dk_feedback_submit_btn));
        ServerHost.tap(form.findViewById(R.id.dk_feedback_submit_btn));
        ServerHost.waitFor("the appeal to be sent", () -> "提交成功".equals(form.getTitle().toString()));
        assertEquals("1005", server.store().find("feedbacks", "content", "My videos are my own").get("kugouId").getAsString());

        // Now the same message says the appeal is in progress.
        ServerHost.tap(row(notices, 1));
        ServerHost.waitFor("the in-progress dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理"));
        ShadowDialog.getLatestDialog().dismiss();

        // The removed video's message opens the form for that video and its original.
        ServerHost.tap(row(notices, 2));
        Intent video = ServerHost.nextStarted(assistant, DKFeedBackActivity.class);
        assertEquals(4, video.getIntExtra("KEY_FEEDBACK_TYPE", 0));
        assertEquals("709", video.getStringExtra("KEY_FEEDBACK_VIDEOID"));
        assertEquals("702", video.getStringExtra("KEY_FEEDBACK_ORIGIN_VIDEOID"));
    }

    /** How many items of kind others gave Lin's (1001) videos. */
    private static int onLinsVideos(String kind, String userField) {
        int n = 0;
        for (JsonObject o : server.store().list(kind)) {
            JsonObject video = server.store().find("videos", "id", o.get("video_id").getAsString());
            n += video != null && video.get("kugou_id").getAsLong() == 1001 && o.get(userField).getAsLong() != 1001 ? 1 : 0;
        }
        return n;
    }

    /** The message icon on the Me tab's top bar opens the message center. */
    private static ActivityController<SvMsgActivity> openCenter(MainFrameActivity home) {
        HomePageFragment homePage = LoginHost.fragment(home, HomePageFragment.class);
        ServerHost.tap(((FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar)).getChildAt(4));
        Fragment me = null;
        for (Fragment f : homePage.getChildFragmentManager().getFragments()) {
            me = f instanceof SVMineHomeNestScrollFragment ? f : me;
        }
        ServerHost.tap(me.getView().findViewById(R.id.fx_common_action_menu));
        return Robolectric.buildActivity(SvMsgActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Taps the row and opens the list page it starts; checks the page's fragment. */
    private static SVFragContainerActivity open(SvMsgActivity center, RecyclerView rows, int position, Class<? extends Fragment> type) {
        ServerHost.tap(row(rows, position));
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertNotNull(intent);
        SVFragContainerActivity page = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        boolean shown = false;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            shown |= f.getClass() == type;
        }
        assertTrue(type.getSimpleName(), shown);
        return page;
    }

    /** The texts of a row that are among the wanted ones, in order. */
    private static List<String> first(List<String> texts, String... wanted) {
        List<String> out = new ArrayList<String>();
        for (String t : texts) {
            if (Arrays.asList(wanted).contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static JsonObject item(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        ServerHost.waitFor("the message pages", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
