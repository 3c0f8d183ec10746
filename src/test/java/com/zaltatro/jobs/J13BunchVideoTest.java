package com.zaltatro.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioMontageListFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.widget.VerticalViewPager;
import com.zaltatro.svmontage.module.player.ui.BunchVideoActivity;
import com.zaltatro.svmontage.module.player.ui.BunchVideoPlayerFragment;
import com.zaltatro.svmontage.module.player.widget.BunchPlayerViewWrapper;
import com.zaltatro.svplayer.SVPlayer;
import com.zaltatro.svplayer.api.MediaDownload;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: a song's bunch videos open the bunch viewer, which shows the bunch's song, author and the
 * playing part's likes and comments, the parts playing in turn over the song; a tap on the heart
 * likes the part (the like animation's layer must let the touch through), the comment panel lists the part's comments, a swipe up
 * moves to the next bunch, whose author is followed from its button and whose share sheet reports
 * the part; one's own bunch, opened from one's
 * works, is deleted from its menu, and the viewer goes on to one's other bunch.
 */
@RunWith(RobolectricTestRunner.class)
public class J13BunchVideoTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
        // A second bunch on the same song, by another author.
        JsonObject bunch = ServerHost.server().store().find("bunches", "longVideoId", "802").deepCopy();
        bunch.addProperty("longVideoId", "803");
        bunch.add("audio", ServerHost.server().store().find("bunches", "longVideoId", "801").get("audio").deepCopy());
        ServerHost.server().store().insert("bunches", bunch);
        // Lin's second bunch, on the other song.
        JsonObject second = ServerHost.server().store().find("bunches", "longVideoId", "802").deepCopy();
        second.addProperty("longVideoId", "804");
        second.addProperty("kuougId", 1001);
        ServerHost.server().store().insert("bunches", second);
        // Lin does not follow Mei yet.
        ServerHost.server().store().list("follows").remove(ServerHost.server().store().find("follows", "kugou_id", 1001));
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        // The device's player reads the server's media: the song the bunches play over lasts 5 s,
        // each part's video 2 s. A file the video cache holds from an earlier case plays from the cache.
        for (String media : new String[]{"song1.mp3", "v1.mp4", "v2.mp4", "v3.mp4"}) {
            String url = ServerHost.server().url() + "/media/" + media;
            for (String source : new String[]{url, MediaDownload.getProxyPath(url)}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                        new ShadowMediaPlayer.MediaInfo(media.endsWith(".mp3") ? 5000 : 2000, 0));
            }
        }
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "lin", "lin-pass-1");
        ServerHost.clearTapGuard();
    }

    @Test
    public void songsBunchesOpenInTheViewerWithLikesCommentsAndSwipes() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AudioEntity song = new AudioEntity();
        song.audio_id = 501;
        PageRouter.openAudioCollection(from, song, 2);
        AudioCollectionActivity songPage = Robolectric.buildActivity(AudioCollectionActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        AudioMontageListFragment montage = find(songPage.getSupportFragmentManager(), AudioMontageListFragment.class);
        RecyclerView grid = (RecyclerView) montage.getView().findViewById(R.id.recyclerview);
        // The page opens on its hot tab; a tap on the 串串 tab shows the bunch videos.
        ServerHost.tap(tab(songPage.findViewById(R.id.sv_tab), "串串"));
        ServerHost.waitFor("bunches", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(2, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.tap(grid.getChildAt(0));
        Intent open = shadowOf(songPage).getNextStartedActivity();
        assertEquals(BunchVideoActivity.class.getName(), open.getComponent().getClassName());
        BunchVideoActivity viewer = Robolectric.buildActivity(BunchVideoActivity.class, open).setup().get();
        ServerHost.settle();
        // The playing part's comment count comes from the server.
        ServerHost.waitFor("the first part's comment count", () -> "1".equals(text(visiblePage(viewer), R.id.sv_bunchvideo_comment_count)));

        // The first bunch: its song, its author, its first part's likes and comments.
        View page = visiblePage(viewer);
        assertEquals("Summer Steps", text(page, R.id.bunchvideo_songname));
        assertEquals("Lin Dancer", text(page, R.id.banchvideo_play_author));
        assertEquals("12", text(page, R.id.sv_bunchvideo_like_count));
        assertEquals("1", text(page, R.id.sv_bunchvideo_comment_count));

        // Its parts play in turn over the song: the second part's likes and comments, then, as
        // the song starts over, the first part's again, where the viewer is paused.
        waitForText(page, R.id.sv_bunchvideo_like_count, "0");
        final View first = page;
        ServerHost.waitFor("the second part's comment count", () -> "0".equals(text(first, R.id.sv_bunchvideo_comment_count)));
        assertEquals("0", text(page, R.id.sv_bunchvideo_comment_count));
        waitForText(page, R.id.sv_bunchvideo_like_count, "12");
        ServerHost.tap(viewer.findViewById(R.id.bunchvideo_play_or_pauae_btn));

        // A tap on the heart likes the part playing now, on the server too.
        int likes = ServerHost.server().store().find("bunches", "longVideoId", "801").get("likes").getAsInt();
        ServerHost.tap(page.findViewById(R.id.sv_bunchvideo_like_layout));
        // The tap is told from a double tap after a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.waitFor("the like on the server", () -> ServerHost.server().store().find("bunches", "longVideoId", "801").get("likes").getAsInt() > likes);
        ServerHost.settle();
        assertEquals("13", text(page, R.id.sv_bunchvideo_like_count));
        assertEquals(4, ServerHost.server().store().find("bunches", "longVideoId", "801").get("likes").getAsInt());

        // Its comments open on the part's comment panel, which loads and lists them on its first
        // opening (the local server answers before the panel's first frame).
        Dialog comments = openComments(page);
        assertEquals("1", ((TextView) comments.findViewById(R.id.fx_sv_cpd_comment_count)).getText().toString());
        assertTrue(ServerHost.texts(comments.getWindow().getDecorView()).contains("Thanks for watching"));
        comments.dismiss();

        // A swipe up moves to the song's next bunch, by another author.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VerticalViewPager pager = find(viewer.getWindow().getDecorView(), VerticalViewPager.class);
        swipeUp(viewer, pager);
        ServerHost.settle();
        assertEquals(1, pager.getCurrentItem());
        page = visiblePage(viewer);
        assertEquals("Mei Sings", text(page, R.id.banchvideo_play_author));
        // Paused on its first part (Mei's, 5 likes) as the song starts over.
        for (int i = 0; i < 60 && "5".equals(text(page, R.id.sv_bunchvideo_like_count)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitForText(page, R.id.sv_bunchvideo_like_count, "5");
        ServerHost.tap(viewer.findViewById(R.id.bunchvideo_play_or_pauae_btn));

        // Its author, not followed yet, is followed from the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View follow = page.findViewById(R.id.sv_bunchvideo_follow_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        ServerHost.tap(follow);
        ServerHost.waitFor("the follow on the server", () -> ServerHost.server().store().find("follows", "kugou_id", 1001) != null);
        assertEquals(1002, ServerHost.server().store().find("follows", "kugou_id", 1001).get("follow_kugou_id").getAsLong());

        // Its share sheet reports the part playing now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.tap(page.findViewById(R.id.sv_bunchvideo_share_layout));
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tip_offs_tv));
        Intent report = shadowOf(viewer).getNextStartedActivity();
        assertEquals(DKUserReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("702", ((OpusInfo) report.getParcelableExtra("key.video.info")).id);
        viewer.finish();

        // One's own first bunch, opened from one's works (source 131), is deleted from its menu;
        // the viewer goes on to the other one, its song and its parts (Mei's, 5 likes, then Lin's).
        Bundle works = new Bundle();
        works.putInt("key.from", 131);
        works.putInt("key.user.id", 1001);
        PageRouter.openBunchVideo(from, works, Arrays.asList(work("801"), work("804")));
        BunchVideoActivity mine = Robolectric.buildActivity(BunchVideoActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        deleteFromMenu(mine, "801");
        assertFalse(mine.isFinishing());
        page = visiblePage(mine);
        assertEquals("Night Train", text(page, R.id.bunchvideo_songname));
        waitForText(page, R.id.sv_bunchvideo_like_count, "5");
        waitForText(page, R.id.sv_bunchvideo_like_count, "12");
        // The last one left closes the viewer.
        deleteFromMenu(mine, "804");
        assertTrue(mine.isFinishing());
    }

    @Test
    public void aTapOnThePartLeavesItsLikesAndADoubleTapLikesIt() {
        BunchVideoActivity viewer = openBunch803();
        View page = visiblePage(viewer);
        // Paused on its first part (Mei's, 5 likes) as the song starts over.
        for (int i = 0; i < 60 && "5".equals(text(page, R.id.sv_bunchvideo_like_count)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitForText(page, R.id.sv_bunchvideo_like_count, "5");
        ServerHost.tap(viewer.findViewById(R.id.bunchvideo_play_or_pauae_btn));
        int likes = ServerHost.server().store().find("bunches", "longVideoId", "803").get("likes").getAsInt();

        // A tap on the part, away from the heart, leaves its likes.
        View video = page.findViewById(R.id.bunchvideo_player_container);
        int[] at = new int[2];
        video.getLocationInWindow(at);
        float x = at[0] + video.getWidth() / 3f;
        float y = at[1] + video.getHeight() / 3f;
        ServerHost.touch(video.getRootView(), x, y, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.settle();
        assertEquals("5", text(page, R.id.sv_bunchvideo_like_count));
        assertEquals(likes, ServerHost.server().store().find("bunches", "longVideoId", "803").get("likes").getAsInt());

        // A double tap there likes it, on the server too.
        long down = SystemClock.uptimeMillis();
        ServerHost.touch(video.getRootView(), x, y, down);
        ServerHost.touch(video.getRootView(), x, y, down + 150);
        ServerHost.waitFor("the like on the server", () -> ServerHost.server().store().find("bunches", "longVideoId", "803").get("likes").getAsInt() > likes);
        ServerHost.settle();
        assertEquals("6", text(page, R.id.sv_bunchvideo_like_count));
    }

    @Test
    public void theNextPartPlaysWhenItTakesOver() {
        BunchVideoActivity viewer = openBunch803();
        View page = visiblePage(viewer);
        // The second part (Lin's, 12 likes) comes before its player was made ahead; once that
        // player is ready it is on top and plays.
        waitForText(page, R.id.sv_bunchvideo_like_count, "12");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup players = page.findViewById(R.id.bunchvideo_player_container);
        BunchPlayerViewWrapper top = (BunchPlayerViewWrapper) players.getChildAt(players.getChildCount() - 1);
        assertEquals(SVPlayer.STARTED, top.getPlayState());
    }

    /** Bunch 803 opened in the viewer, as from a list of works. */
    private static BunchVideoActivity openBunch803() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openBunchVideo(from, new Bundle(), Arrays.asList(work("803")));
        BunchVideoActivity viewer = Robolectric.buildActivity(BunchVideoActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ServerHost.settle();
        return viewer;
    }

    private static OpusInfo work(String lvid) {
        OpusInfo work = new OpusInfo();
        work.lvid = lvid;
        work.kugou_id = 1001;
        return work;
    }

    /** Deletes the viewer's bunch from its menu, with its confirmation, until the server has. */
    private static void deleteFromMenu(BunchVideoActivity viewer, String lvid) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.tap(visiblePage(viewer).findViewById(R.id.bunchvideo_play_operate));
        ServerHost.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ServerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ServerHost.waitFor("the delete on the server", () -> ServerHost.server().store().find("bunches", "longVideoId", lvid) == null);
        // The server has deleted it before the app hears its answer.
        ServerHost.settle();
    }

    /** Plays on (the looper's clock, in steps) until the view shows text, for at most 6 s. */
    private static void waitForText(View page, int id, String want) {
        for (int i = 0; i < 60 && !want.equals(text(page, id)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(want, text(page, id));
    }

    private static Dialog openComments(View page) {
        ServerHost.tap(page.findViewById(R.id.sv_bunchvideo_comment_layout));
        ServerHost.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static View visiblePage(BunchVideoActivity viewer) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof BunchVideoPlayerFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** A finger drag up the pager; the pager is given frames to settle. */
    private static void swipeUp(Activity activity, View pager) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float x = at[0] + pager.getWidth() / 2f;
        // From the middle, above the lyrics, which scroll on their own.
        float fromY = at[1] + pager.getHeight() * 0.6f;
        float toY = at[1] + pager.getHeight() * 0.05f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10f;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, toY, 0));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The tab of the strip with the title. */
    private static View tab(View strip, String title) {
        for (View tab : strip.getTouchables()) {
            if (tab instanceof TextView && title.equals(((TextView) tab).getText().toString())) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + title + " in " + ServerHost.texts(strip));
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

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
