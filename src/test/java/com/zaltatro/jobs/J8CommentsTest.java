package com.zaltatro.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the comments of a video in the player: the count, the list page by page, liking a comment,
 * deleting one's own, a comment mentioning a followed user and a reply, each reaching the server
 * and showing on the list; an empty comment, or one to an author who blocked the viewer, gets the
 * app's own answer and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class J8CommentsTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
        // 20 older comments by the video's author, so the list has a second page, and the
        // viewer's own newest one.
        for (int i = 0; i < 20; i++) {
            JsonObject c = ServerHost.server().store().find("comments", "id", "1").deepCopy();
            c.addProperty("id", String.valueOf(100 + i));
            c.addProperty("content", "old " + i);
            ServerHost.server().store().insert("comments", c);
        }
        JsonObject own = ServerHost.server().store().find("comments", "id", "1").deepCopy();
        own.addProperty("id", "2");
        own.addProperty("content", "Lovely moves");
        own.addProperty("user_id", 1002);
        own.addProperty("user_name", "Mei Sings");
        ServerHost.server().store().insert("comments", own, true);
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.clearTapGuard();
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "mei", "mei-pass-2");
    }

    @Test
    public void commentsListLikeDeletePostWithMentionAndReply() {
        View page = openPlayer();
        PlayerActivity player = (PlayerActivity) page.getContext();
        ServerHost.waitFor("the video's comment count", () -> "22".equals(((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString()));
        assertEquals("22", ((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString());

        // The comment sheet: the first page, then the rest when the list reaches its end.
        ServerHost.tap(page.findViewById(R.id.fx_svp_comment_main_layout));
        ServerHost.waitFor("the sheet's first page", () -> rows(ShadowDialog.getLatestDialog()) > 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView total = (TextView) sheet.findViewById(R.id.fx_sv_cpd_comment_count);
        assertEquals("22", total.getText().toString());
        ListView comments = find(sheet.getWindow().getDecorView(), ListView.class);
        assertEquals(20, comments.getAdapter().getCount());
        row(comments, 19);
        drag(comments);
        ServerHost.waitFor("the second page", () -> comments.getAdapter().getCount() > 20);
        assertEquals(22, comments.getAdapter().getCount());

        // Liking the author's comment: its heart count and the server's likes.
        pause();
        View row = row(comments, 1);
        ServerHost.tap(row.findViewById(R.id.fx_svp_cpd_like_layout));
        ServerHost.waitFor("the like on the server", () -> !ServerHost.server().store().findAll("commentLikes", "comment_id", "1").isEmpty());
        ServerHost.settle();
        assertEquals("1", ((TextView) row.findViewById(R.id.fx_svp_cpd_like_count_tv)).getText().toString());
        assertEquals(1, ServerHost.server().store().findAll("commentLikes", "comment_id", "1").size());

        // Deleting one's own comment from its long-press menu.
        pause();
        assertTrue(row(comments, 0).performLongClick());
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ServerHost.tap(findText(menu, "删除"));
        // The deletion's answer, then the count the video asks for again.
        ServerHost.waitFor("the count after the delete", () -> "21".equals(((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString()));
        assertEquals(21, comments.getAdapter().getCount());
        assertEquals("Thanks for watching", ((SVComment) comments.getAdapter().getItem(0)).content);
        assertEquals("21", total.getText().toString());
        assertEquals("21", ((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString());

        // A comment mentioning a followed user, picked on the at-user screen: it heads the list,
        // the mention reaches the server with it, and the count follows.
        Dialog input = openInput(sheet);
        ServerHost.tap(input.findViewById(R.id.fx_sv_comment_at_iv));
        AtUserActivity atUser = Robolectric.buildActivity(AtUserActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        ListView followed = find(atUser.getWindow().getDecorView(), ListView.class);
        ServerHost.waitFor("the followed users", () -> followed.getAdapter() != null && followed.getAdapter().getCount() > 0);
        assertEquals("Lin Dancer", ((SVMineFansFollowListEntity.SVMineFansFollowEntity) followed.getAdapter().getItem(0)).nick_name);
        ServerHost.tap(followed.getChildAt(0));
        // The list tells its row's click after the pressed state shows.
        pause();
        atUser.finish();
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = (EditText) input.findViewById(R.id.fx_sv_cid_comment_input_et);
        typeMore(text, "nice moves");
        assertEquals("@Lin Dancer nice moves", text.getText().toString());
        ServerHost.tap(input.findViewById(R.id.fx_sv_cid_comment_send_btn));
        // The comment's answer, then the list and the count the video asks for again.
        ServerHost.waitFor("the sent comment on the list", () -> "22".equals(((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString())
                && "22".equals(total.getText().toString()) && "@Lin Dancer nice moves".equals(((SVComment) comments.getAdapter().getItem(0)).content));
        SVComment sent = (SVComment) comments.getAdapter().getItem(0);
        assertEquals("@Lin Dancer nice moves", sent.content);
        assertEquals(1001L, sent.mAtUserList.get(0).kugou_id);
        assertEquals("22", total.getText().toString());
        assertEquals("22", ((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString());

        // A reply to the author's comment shows it quoted.
        pause();
        ServerHost.tap(row(comments, 1));
        Dialog reply = ShadowDialog.getLatestDialog();
        ServerHost.type((EditText) reply.findViewById(R.id.fx_sv_cid_comment_input_et), "thanks");
        ServerHost.tap(reply.findViewById(R.id.fx_sv_cid_comment_send_btn));
        ServerHost.waitFor("the reply on the list", () -> "23".equals(total.getText().toString())
                && ((SVComment) comments.getAdapter().getItem(0)).puser != null);
        SVComment answer = (SVComment) comments.getAdapter().getItem(0);
        assertEquals("Lin Dancer", answer.puser);
        assertEquals("Thanks for watching", answer.pcontent);
        assertEquals("23", total.getText().toString());
    }

    @Test
    public void emptyOrBlockedCommentGetsTheAppsAnswer() {
        View page = openPlayer();
        ServerHost.tap(page.findViewById(R.id.fx_svp_comment_main_layout));
        ServerHost.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        int before = ServerHost.server().store().findAll("comments", "video_id", "701").size();
        Dialog input = openInput(sheet);
        ServerHost.tap(input.findViewById(R.id.fx_sv_cid_comment_send_btn));
        ServerHost.settle();
        assertEquals("请输入评论内容", latestToast());

        // The video's author has blocked the viewer.
        JsonObject block = new JsonObject();
        block.addProperty("user_pid", "1001");
        block.addProperty("target_pid", "1002");
        ServerHost.server().store().insert("blacklist", block);
        // The input stays open after the empty send: the comment is typed there.
        ServerHost.type((EditText) input.findViewById(R.id.fx_sv_cid_comment_input_et), "hello");
        ServerHost.tap(input.findViewById(R.id.fx_sv_cid_comment_send_btn));
        ServerHost.waitFor("the server's refusal", () -> "你暂无权限评论该用户的视频".equals(latestToast()));
        assertEquals("你暂无权限评论该用户的视频", latestToast());
        assertEquals(before, ServerHost.server().store().findAll("comments", "video_id", "701").size());
        ServerHost.server().store().list("blacklist").remove(block);
    }

    @Test
    public void mentionEndingACommentIsClickable() {
        // A comment whose mention of a user is the last thing in its text.
        JsonObject c = ServerHost.server().store().find("comments", "id", "1").deepCopy();
        c.addProperty("id", "99");
        c.addProperty("content", "great dance @Lin Dancer");
        c.add("mAtUserList", JsonParser.parseString("[{\"index\":1,\"kugou_id\":1001,\"nick_name\":\"Lin Dancer\"}]"));
        ServerHost.server().store().insert("comments", c, true);
        View page = openPlayer();
        ServerHost.tap(page.findViewById(R.id.fx_svp_comment_main_layout));
        ServerHost.waitFor("the sheet's first page", () -> rows(ShadowDialog.getLatestDialog()) > 0);
        ListView comments = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        Spanned text = (Spanned) ((TextView) findText(row(comments, 0), "great dance @Lin Dancer")).getText();
        ServerHost.server().store().list("comments").remove(c);
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("@Lin Dancer", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mentionQuotedInAReplyOpensTheUsersPage() {
        // A comment mentioning a user; the reply to it quotes it, and a tap on the quoted mention
        // opens that user's page (texts measured as on a device, to find the mention).
        ServerHost.withoutRenderThread();
        JsonObject c = ServerHost.server().store().find("comments", "id", "1").deepCopy();
        c.addProperty("id", "98");
        c.addProperty("content", "@Lin Dancer great dance");
        c.add("mAtUserList", JsonParser.parseString("[{\"index\":1,\"kugou_id\":1001,\"nick_name\":\"Lin Dancer\"}]"));
        ServerHost.server().store().insert("comments", c, true);
        View page = openPlayer();
        PlayerActivity player = (PlayerActivity) page.getContext();
        ServerHost.tap(page.findViewById(R.id.fx_svp_comment_main_layout));
        ServerHost.waitFor("the sheet's first page", () -> rows(ShadowDialog.getLatestDialog()) > 0);
        ListView comments = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        pause();
        ServerHost.tap(row(comments, 0));
        ServerHost.server().store().list("comments").remove(c);
        TextView quote = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fx_sv_comment_input_reply_content);
        assertEquals("@Lin Dancer great dance", quote.getText().toString());
        // A finger on the "i" of the mention.
        Layout layout = quote.getLayout();
        int at = quote.getText().toString().indexOf("Lin") + 1;
        int line = layout.getLineForOffset(at);
        int[] where = new int[2];
        quote.getLocationInWindow(where);
        pause();
        ServerHost.touch(quote.getRootView(), where[0] + quote.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at),
                where[1] + quote.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(player).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(1001L, profile.getLongExtra("KEY_KG_ID", 0L));
    }

    @Test
    public void mentionChangedInThePickerReplacesTheTypedAt() {
        // The viewer follows Yun Draws too.
        JsonObject follow = new JsonObject();
        follow.addProperty("kugou_id", 1002);
        follow.addProperty("follow_kugou_id", 1003);
        follow.addProperty("time", 1790000300);
        ServerHost.server().store().insert("follows", follow);
        View page = openPlayer();
        PlayerActivity player = (PlayerActivity) page.getContext();
        ServerHost.tap(page.findViewById(R.id.fx_svp_comment_main_layout));
        ServerHost.waitFor("the sheet's first page", () -> rows(ShadowDialog.getLatestDialog()) > 0);
        Dialog input = openInput(ShadowDialog.getLatestDialog());
        EditText text = (EditText) input.findViewById(R.id.fx_sv_cid_comment_input_et);

        // A typed '@' opens the at-user screen: Lin Dancer is picked.
        typeMore(text, "@");
        pickOnAtUserScreen(player, "Lin Dancer");
        assertEquals("@Lin Dancer ", text.getText().toString());
        // A second '@' opens it again: the person takes Lin Dancer back and picks Yun Draws.
        typeMore(text, "@");
        pickOnAtUserScreen(player, "Lin Dancer", "Yun Draws");
        ServerHost.server().store().list("follows").remove(follow);
        assertEquals("@Yun Draws ", text.getText().toString());
    }

    /** On the at-user screen the player opened, taps the rows of these users, then leaves. */
    private static void pickOnAtUserScreen(Activity player, String... nicks) {
        AtUserActivity atUser = Robolectric.buildActivity(AtUserActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        ListView followed = find(atUser.getWindow().getDecorView(), ListView.class);
        ServerHost.waitFor("the followed users", () -> followed.getAdapter() != null && followed.getAdapter().getCount() > 1);
        for (String nick : nicks) {
            for (int i = 0; i < followed.getAdapter().getCount(); i++) {
                if (nick.equals(((SVMineFansFollowListEntity.SVMineFansFollowEntity) followed.getAdapter().getItem(i)).nick_name)) {
                    ServerHost.tap(followed.getChildAt(i - followed.getFirstVisiblePosition()));
                }
            }
            // The list tells its row's click after the pressed state shows.
            pause();
        }
        atUser.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types text after what the field holds, as a keyboard does at the cursor (the picked mention
     * stays as the field marked it); the field must be usable as for ServerHost.type.
     */
    private static void typeMore(EditText field, String text) {
        ServerHost.assertUsable(field);
        field.requestFocus();
        field.getText().insert(field.getSelectionEnd(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's toast is a plain TextView with the message. */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The rows of the comment list on the sheet, or 0 before the sheet's list has any. */
    private static int rows(Dialog sheet) {
        ListView list = sheet == null ? null : find(sheet.getWindow().getDecorView(), ListView.class);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The panel's input row opens the comment input. */
    private static Dialog openInput(Dialog sheet) {
        pause();
        ServerHost.tap(sheet.findViewById(R.id.fx_sv_cpd_comment_input_tv));
        return ShadowDialog.getLatestDialog();
    }

    /** The player opened on the video by tapping it first in its topic's grid; its page. */
    private static View openPlayer() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openTopicDetail(from, "301");
        TopicCollectionActivity topic = Robolectric.buildActivity(TopicCollectionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ServerHost.waitFor("the topic's videos", () -> topic.findViewById(R.id.fx_video_webp_img) != null);
        ServerHost.settle();
        ServerHost.tap(topic.findViewById(R.id.fx_video_webp_img));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(topic).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        return find(player.getSupportFragmentManager()).getView();
    }

    /** A person's taps are more than the click throttle's half second apart. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger drags the list up (through its window) and lets go. */
    private static void drag(View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = list.getRootView();
        float x = at[0] + list.getWidth() / 2f;
        float fromY = at[1] + list.getHeight() * 0.9f;
        float toY = at[1] + list.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The row on screen for position, after scrolling the list to it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static PlayerFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PlayerFragment && f.getView() != null && f.getUserVisibleHint()) {
                return (PlayerFragment) f;
            }
            PlayerFragment inner = find(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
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
