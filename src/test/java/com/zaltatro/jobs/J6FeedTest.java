package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicListAdapter;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.PrimaryFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.player.widget.VerticalViewPager;
import com.zaltatro.gdxanim.core.shortvideo.SVGiftParticleFragment;
import com.zaltatro.svplayer.api.SVPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: the recommend feed from the server, logged in: the first video plays the server's link, a
 * double tap likes it (count and state on the server, the heart shown), its author is followed,
 * "shoot the same" opens the recorder, sharing gets a short link; a swipe moves to the next video,
 * whose title shows without a topic, a tap pauses and resumes it and a tap on the heart likes it;
 * the follow tab lists the followed author's videos, the topic tab the topics, and its create entry
 * makes a topic for a user who has none; "shoot the same" on a video made with its author's own
 * sound downloads that sound into the recorder. The phone is a tall one (height/width >= 1.9): the
 * feed keeps the tab bar's room under its videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class J6FeedTest {

    @BeforeClass
    public static void startServer() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.start();
    }

    @Test
    public void feedPlaysLikesFollowsAndSwipes() throws Exception {
        final Store store = ServerHost.server().store();
        // Logged in as a seed user who likes and follows nobody yet; the host's decoder knows the
        // server's videos.
        final long myId = store.find("users", "username", "tao").get("userid").getAsLong();
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "tao", "tao-pass-4");
        for (JsonObject video : store.list("videos")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Store.str(video, "link")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // The second video, without a topic, gets a title and likes of the test's own.
        store.list("videos").get(1).addProperty("title", "Rain at the station");
        store.list("videos").get(1).addProperty("likes", 41);
        MainFrameActivity home = ServerHost.openHome();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomePageFragment homePage = (HomePageFragment) home.getSupportFragmentManager().getFragments().get(0);
        ServerHost.tap(((FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar)).getChildAt(3));
        PrimaryFragment primary = (PrimaryFragment) shown(homePage);
        final RecommendFragment recommend = (RecommendFragment) shown(primary);

        // The first video of the feed, by another user: its author, song and likes, playing.
        final JsonObject first = store.list("videos").get(0);
        final JsonObject second = store.list("videos").get(1);
        ServerHost.waitFor("the first video", () -> page(home) != null && page(home).getView() != null && ServerHost.texts(page(home).getView()).contains("@" + Store.str(first, "nick_name")));
        assertTrue(ServerHost.texts(page(home).getView()).contains(Store.str(first, "song_name")));
        final SVPlayerView player = ServerHost.find(page(home).getView(), SVPlayerView.class);
        ServerHost.waitFor("the first video playing", player::isPlaying);
        // On the tall screen the videos end the tab bar's height above the feed's bottom.
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.fx_homepage_tabbar_height),
                recommend.getView().getHeight() - ServerHost.find(recommend.getView(), VerticalViewPager.class).getBottom());

        // A double tap likes it: the server counts it and knows it is liked; the libGDX heart's
        // fragment is on screen.
        long likes = Store.num(first, "likes");
        doubleTap(page(home).getView().findViewById(R.id.fx_sv_player_root));
        ServerHost.waitFor("the like on the server", () -> Store.num(first, "likes") == likes + 1);
        assertTrue(ServerHost.texts(page(home).getView()).contains(String.valueOf(likes + 1)));
        assertNotNull(store.find("videoLikes", "video_id", Store.str(first, "id")));
        Fragment heart = home.getSupportFragmentManager().findFragmentByTag("SV_LIKE_ANIM_FRAGMENT");
        assertTrue(heart instanceof SVGiftParticleFragment && heart.isVisible());

        // Follow its author.
        ServerHost.tap(page(home).getView().findViewById(R.id.fx_svp_follow_btn));
        ServerHost.waitFor("the follow on the server", () -> store.find("follows", "kugou_id", myId) != null);
        assertEquals(Store.num(first, "kugou_id"), Store.num(store.find("follows", "kugou_id", myId), "follow_kugou_id"));

        // "Shoot the same" opens the recorder.
        ServerHost.tap(page(home).getView().findViewById(R.id.fx_play_combine_iv));
        ServerHost.waitFor("the recorder", () -> {
            for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(FxShortVideoRecorderActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });

        // Sharing asks the server for a short link to the video.
        ServerHost.tap(page(home).getView().findViewById(R.id.fx_svp_share_iv));
        ServerHost.waitFor("the short link", () -> !store.list("short_links").isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        // A swipe up moves to the next video.
        swipeUp(ServerHost.find(recommend.getView(), VerticalViewPager.class));
        ServerHost.waitFor("the second video", () -> ServerHost.texts(page(home).getView()).contains("@" + Store.str(second, "nick_name")));
        // Its title shows though it has no topic.
        assertTrue(ServerHost.texts(page(home).getView()).contains("Rain at the station"));
        // A tap on the video pauses it and another resumes it; a tap on the heart likes it.
        final SVPlayerView secondPlayer = ServerHost.find(page(home).getView(), SVPlayerView.class);
        ServerHost.waitFor("the second video playing", secondPlayer::isPlaying);
        ServerHost.tap(page(home).getView().findViewById(R.id.player_layout));
        ServerHost.waitFor("the second video paused", secondPlayer::isPausing);
        ServerHost.tap(page(home).getView().findViewById(R.id.player_layout));
        ServerHost.waitFor("the second video playing again", secondPlayer::isPlaying);
        ServerHost.tap(page(home).getView().findViewById(R.id.fx_svp_support_iv));
        ServerHost.waitFor("the tapped like on the server", () -> Store.num(second, "likes") == 42);
        assertTrue(secondPlayer.isPlaying());

        // The follow tab lists the followed author's videos, the topic tab the topics.
        FragmentTabBar tabs = (FragmentTabBar) primary.getView().findViewById(R.id.dk_primary_top_tabbar);
        ServerHost.tap(tabs.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        final View follow = shown(primary).getView();
        final List<String> followed = new ArrayList<String>();
        for (JsonObject video : store.findAll("videos", "kugou_id", Store.num(first, "kugou_id"))) {
            followed.add(Store.str(video, "title"));
        }
        ServerHost.waitFor("the followed videos " + followed, () -> ServerHost.listTexts(ServerHost.find(follow, RecyclerView.class)).containsAll(followed));
        ServerHost.tap(tabs.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        final View topics = shown(primary).getView();
        final List<String> titles = new ArrayList<String>();
        for (JsonObject topic : store.list("topics")) {
            titles.add(Store.str(topic, "title"));
        }
        ServerHost.waitFor("the topics " + titles, () -> ServerHost.listTexts(ServerHost.find(topics, RecyclerView.class)).containsAll(titles));

        // Further on in the feed, a video made with its author's own sound (no song), which it
        // names by user_audio_id: "shoot the same" downloads that sound's file into the recorder.
        JsonObject sound = store.list("user_audios").get(0);
        String title = Store.str(store.find("videos", "user_audio_id", Store.str(sound, "user_audio_id")), "title");
        ServerHost.tap(tabs.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < store.list("videos").size() && !ServerHost.texts(page(home).getView()).contains(title); i++) {
            swipeUp(ServerHost.find(recommend.getView(), VerticalViewPager.class));
            ServerHost.settle();
        }
        assertTrue(ServerHost.texts(page(home).getView()).contains(Store.str(sound, "song_name")));
        ServerHost.tap(page(home).getView().findViewById(R.id.fx_play_combine_iv));
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class,
                ServerHost.nextStarted(home, FxShortVideoRecorderActivity.class)).setup().get();
        String url = Store.str(sound, "filename");
        long served = new URL(url).openConnection().getContentLengthLong();
        File file = new File(FileUtils2.getAudioSaveDir(recorder), Store.str(sound, "user_audio_id") + url.substring(url.lastIndexOf('.')));
        ServerHost.waitFor("the sound's file", () -> served > 0 && file.length() == served);
        assertTrue(ServerHost.server().requests().contains("GET /mfx-shortvideo/audio/user-audio"));
        // The recorder's 卡点 row pins the sound's beat card first after 曲库, named by the sound.
        ServerHost.waitFor("the beat cards", () -> ServerHost.find(recorder.findViewById(R.id.fl_record), RecyclerView.class) != null
                && ServerHost.find(recorder.findViewById(R.id.fl_record), RecyclerView.class).getChildCount() > 1);
        View card = ServerHost.find(recorder.findViewById(R.id.fl_record), RecyclerView.class).getChildAt(1);
        assertTrue(ServerHost.texts(card).toString(), ServerHost.texts(card).contains(Store.str(sound, "song_name")));
        // No dialog lies over the recorder: a finger shoots a take.
        com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter presenter =
                (com.zaltatro.shortvideoapp.module.record.recordopt.presenter.RecordPresenter) J23RecordTest.field(recorder, "pageController");
        J23RecordTest.holdRecord(recorder, presenter);
        J23RecordTest.handTake(presenter.getRecordSession(), 1, "red");
        assertEquals(1, presenter.getRecordSession().getFileSegments().size());
    }

    @Test
    public void newUserCreatesATopicFromTheTopicTab() {
        // Tao, who has no topic, taps the topic tab's create entry and saves a topic of his own.
        ServerHost.clearTapGuard();
        final Store store = ServerHost.server().store();
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "tao", "tao-pass-4");
        for (JsonObject video : store.list("videos")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Store.str(video, "link")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        MainFrameActivity home = ServerHost.openHome();
        HomePageFragment homePage = (HomePageFragment) home.getSupportFragmentManager().getFragments().get(0);
        ServerHost.tap(((FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar)).getChildAt(3));
        Fragment primary = shown(homePage);
        ServerHost.tap(((FragmentTabBar) primary.getView().findViewById(R.id.dk_primary_top_tabbar)).getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView topics = ServerHost.find(shown(primary).getView(), RecyclerView.class);
        ServerHost.waitFor("the create entry", () -> createEntry(topics) != null);
        ServerHost.tap(createEntry(topics));
        Intent toCreate = ServerHost.nextStarted(home, CreateTopicActivity.class);
        CreateTopicActivity create = Robolectric.buildActivity(CreateTopicActivity.class, toCreate).setup().get();
        EditText title = ServerHost.find(create.getWindow().getDecorView(), EditText.class);
        ViewGroup form = (ViewGroup) title.getParent();
        ServerHost.waitFor("the server's leave to create", () -> form.getChildAt(2).isEnabled());
        ServerHost.type(title, "Street food");
        ServerHost.type((EditText) form.getChildAt(1), "Snacks after work");
        ServerHost.tap(form.getChildAt(2));
        ServerHost.waitFor("the new topic", create::isFinishing);
        JsonObject topic = store.find("topics", "title", "Street food");
        assertEquals(store.find("users", "username", "tao").get("userid").getAsLong(), Store.num(topic, "kugou_id"));
        assertEquals("Snacks after work", Store.str(topic, "mark"));
        // The form hands the topic back to home: the tab lists it straight away.
        shadowOf(home).receiveResult(toCreate, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        ServerHost.waitFor("the new topic in the tab", () -> ServerHost.listTexts(topics).contains("Street food"));
    }

    /** The create entry of the topic list, once it is laid out. */
    private static View createEntry(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof TopicListAdapter.CreateTopicViewHolder) {
                return list.getChildAt(i).findViewById(R.id.fx_topic_list_create_topic);
            }
        }
        return null;
    }

    /** The page of the feed on screen. */
    private static Fragment page(MainFrameActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayerFragment && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    /** Two taps at the view's centre through its window, as a finger double-taps. */
    private static void doubleTap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ServerHost.touch(root, x, y, t);
        ServerHost.touch(root, x, y, t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void swipeUp(View pager) {
        float x = pager.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, pager.getHeight() * 0.8f, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, pager.getHeight() * (0.8f - i * 0.12f), 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, pager.getHeight() * 0.2f, 0));
        // The host draws no frames: the pager settles on the next page frame by frame here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static Fragment shown(Fragment parent) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }
}
