package com.zaltatro.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the comments of a video in the player: the count, the list page by page, liking a comment,
 * and deleting one's own, each reaching the server and showing on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class J8CommentsTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        JsonObject user = ServerHost.server().store().find("users", "userid", 1002);
        user.addProperty("token", "t1002");
        UserHelper.onLogin(1002, "t1002");
        // 20 older comments by the video's author, so the list has a second page.
        for (int i = 0; i < 20; i++) {
            JsonObject c = ServerHost.server().store().find("comments", "id", "1").deepCopy();
            c.addProperty("id", String.valueOf(100 + i));
            c.addProperty("content", "old " + i);
            ServerHost.server().store().insert("comments", c);
        }
    }

    @Test
    public void commentsListPageLikeAndDeleteOwn() {
        OpusInfo video = new Gson().fromJson(ServerHost.server().store().find("videos", "id", "701"), OpusInfo.class);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openPlayer(list, null, Collections.singletonList(video));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        View page = find(player.getSupportFragmentManager()).getView();
        assertEquals("22", ((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString());

        // The comment sheet: the first page, then the rest when the list reaches its end.
        page.findViewById(R.id.fx_svp_comment_main_layout).performClick();
        ServerHost.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView total = (TextView) sheet.findViewById(R.id.fx_sv_cpd_comment_count);
        assertEquals("22", total.getText().toString());
        ListView comments = find(sheet.getWindow().getDecorView(), ListView.class);
        assertEquals(20, comments.getAdapter().getCount());
        row(comments, 19);
        drag(comments);
        ServerHost.settle();
        assertEquals(22, comments.getAdapter().getCount());

        // Liking the author's comment: its heart count and the server's likes.
        pause();
        View row = row(comments, 1);
        row.findViewById(R.id.fx_svp_cpd_like_layout).performClick();
        ServerHost.settle();
        assertEquals("1", ((TextView) row.findViewById(R.id.fx_svp_cpd_like_count_tv)).getText().toString());
        assertEquals(1, ServerHost.server().store().findAll("commentLikes", "comment_id", "1").size());

        // Deleting one's own comment from its long-press menu.
        pause();
        assertTrue(row(comments, 0).performLongClick());
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findText(menu, "删除").performClick();
        ServerHost.settle();
        assertEquals(21, comments.getAdapter().getCount());
        assertEquals("Thanks for watching", ((SVComment) comments.getAdapter().getItem(0)).content);
        assertEquals("21", total.getText().toString());
        assertEquals("21", ((TextView) page.findViewById(R.id.fx_svp_comment_count)).getText().toString());
    }

    /** A person's taps are more than the click throttle's half second apart. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger drags the list up and lets go. */
    private static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, 600 - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The row on screen for position, after scrolling the list to it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static PlayerFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PlayerFragment && f.getView() != null) {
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
