package com.zaltatro.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;
import com.zaltatro.shortvideoapp.module.player.widget.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7: the full-screen player opened with a list of videos shows the one at the given index with
 * its author and like count; an upward swipe moves to the next video, whose avatar opens its
 * author's page. (The comment count comes from the server and is not checked.)
 */
@RunWith(RobolectricTestRunner.class)
public class J7FullScreenPlayerTest {

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
    }

    @Test
    public void showsTheVideoAtTheIndexAndSwipesToTheNext() {
        List<OpusInfo> videos = new ArrayList<>();
        videos.add(opus("v1", "first", 3));
        videos.add(opus("v2", "second", 25000));
        videos.add(opus("v3", "third", 7));

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("key.position", 1);
        PageRouter.openPlayer(list, args, videos);
        Intent open = shadowOf(list).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View page = visiblePage(player);
        assertEquals("@second", text(page, R.id.fx_sv_nickname));
        assertEquals("2.5万", text(page, R.id.fx_svp_like_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fx_svp_comment_main_layout).getVisibility());

        VerticalViewPager pager = find(player.getWindow().getDecorView(), VerticalViewPager.class);
        assertNotNull(pager);
        swipeUp(player, pager);
        // The pager settles in its draw passes, which the host does not run: it is given frames.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, pager.getCurrentItem());
        page = visiblePage(player);
        assertEquals("@third", text(page, R.id.fx_sv_nickname));
        assertEquals("7", text(page, R.id.fx_svp_like_count));

        // The author's avatar opens the author's page.
        ServerHost.tap(page.findViewById(R.id.fx_svp_topbar_avatar_iv));
        Intent home = shadowOf(player).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(SVFragContainerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(107L, home.getLongExtra("KEY_KG_ID", 0));
    }

    private static OpusInfo opus(String id, String nick, int likes) {
        OpusInfo opus = new OpusInfo();
        opus.id = id;
        opus.title = "title " + id;
        opus.nick_name = nick;
        opus.kugou_id = 100 + likes;
        opus.likes = likes;
        opus.status = 1;
        return opus;
    }

    /** A finger drag from low on the screen to high up, as the user flips to the next video. */
    private static void swipeUp(Activity activity, View pager) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float x = at[0] + pager.getWidth() / 2f;
        float fromY = at[1] + pager.getHeight() * 0.8f;
        float toY = at[1] + pager.getHeight() * 0.2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10f;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static View visiblePage(PlayerActivity player) {
        PlayerFragment fragment = findPlayerFragment(player.getSupportFragmentManager());
        assertNotNull(fragment);
        return fragment.getView();
    }

    private static PlayerFragment findPlayerFragment(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PlayerFragment && f.getView() != null && f.getUserVisibleHint()) {
                return (PlayerFragment) f;
            }
            PlayerFragment inner = findPlayerFragment(f.getChildFragmentManager());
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
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
