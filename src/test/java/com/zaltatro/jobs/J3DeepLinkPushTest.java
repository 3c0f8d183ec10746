package com.zaltatro.jobs;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaltatro.fanxing.common.helper.Constant;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.keeplive.KeepLiveManager;
import com.zaltatro.fanxing.push.receiver.MessageReceiver;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;
import com.zaltatro.shortvideoapp.module.player.widget.VerticalViewPager;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;
import com.zaltatro.svplayer.api.SVPlayerView;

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
import java.util.List;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: a deep link or a push opens the app through FxCoreLiveActivity onto the screen it names (a
 * push of the day's videos, the player, where a swipe goes on to the next of them); at start the
 * app takes its push settings from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J3DeepLinkPushTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // The server's push config: register push the second way, keep-alive rule 3.
        JsonObject push = ServerHost.start().store().find("config", "name", "push");
        push.addProperty("pushType", "2");
        push.addProperty("keepType", "3");
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.clearTapGuard();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void topicLinkOpensTheTopicPageThroughSplashAndHome() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("kgshortvideo://com.zaltatro.shortvideoapp?action=openShortVideoTopic&topicId=42"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("the link reaches the app", target);
        assertEquals(FxCoreLiveActivity.class.getName(), target.activityInfo.name);
        link.setClassName(app, target.activityInfo.name);

        FxCoreLiveActivity live = Robolectric.buildActivity(FxCoreLiveActivity.class, link).setup().get();
        assertTrue(live.isFinishing());
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Bundle datas = launcher.getBundleExtra("extra_datas");
        assertEquals("action_open_sv_topic", datas.getString("extra_action"));
        assertEquals("42", datas.getString("key_sv_topic_id"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        ServerHost.tap(consent.findViewById(R.id.privacy_notice_dialog_agree));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), home.getComponent().getClassName());

        MainFrameActivity mainFrame = Robolectric.buildActivity(MainFrameActivity.class, home).setup().get();
        Intent topic = null;
        for (Intent next = shadowOf(mainFrame).getNextStartedActivity(); next != null;
             next = shadowOf(mainFrame).getNextStartedActivity()) {
            if (next.getComponent() != null && TopicCollectionActivity.class.getName().equals(next.getComponent().getClassName())) {
                topic = next;
            }
        }
        assertNotNull("home goes on to the topic page", topic);
        assertEquals("42", topic.getStringExtra(TopicCollectionActivity.KEY_TOPIC_ID));
    }

    @Test
    public void topicPushNotifiesAndItsClickOpensTheApp() {
        // At start the app asked the server for the push config and applied it.
        ServerHost.waitFor("the push config applied", KeepLiveManager::isKeepLiveReceiverEnabled);
        assertTrue(ServerHost.server().requests().contains("GET /cdn/mfx-shortvideo/push/config"));
        assertEquals("2", Constant.INSTANCE.getPushType());
        assertTrue(KeepLiveManager.isKeepLiveReceiverEnabled());

        MiPushMessage message = new MiPushMessage();
        message.setMessageId("push-1");
        message.setTitle("New in your topic");
        message.setDescription("A new video was posted");
        message.getExtra().put("type", "111");
        message.getExtra().put("topicId", "42");
        MessageReceiver receiver = new MessageReceiver();

        receiver.onNotificationMessageArrived(app, message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(FxCoreLiveActivity.class.getName(), opens.getComponent().getClassName());

        receiver.onNotificationMessageClicked(app, message);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FxCoreLiveActivity.class.getName(), started.getComponent().getClassName());
        FxCoreLiveActivity live = Robolectric.buildActivity(FxCoreLiveActivity.class, started).setup().get();
        assertTrue(live.isFinishing());
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Bundle datas = launcher.getBundleExtra("extra_datas");
        assertEquals("action_open_sv_topic", datas.getString("extra_action"));
        assertEquals("42", datas.getString("key_sv_topic_id"));
    }

    @Test
    public void dailyVideosPushOpensThePlayerAndASwipePlaysTheNext() {
        // A push (type 112) of the day's videos (msg_type 104, the player's source) names the first.
        List<JsonObject> videos = ServerHost.server().store().list("videos");
        for (JsonObject video : videos) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Store.str(video, "link")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("push-2");
        message.setTitle("Today's videos");
        message.setDescription("Picked for you");
        message.getExtra().put("type", "112");
        message.getExtra().put("msg_type", "104");
        message.getExtra().put("videoId", Store.str(videos.get(0), "id"));
        message.getExtra().put("link", Store.str(videos.get(0), "link"));
        new MessageReceiver().onNotificationMessageClicked(app, message);
        Robolectric.buildActivity(FxCoreLiveActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_notice_dialog_agree));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainFrameActivity mainFrame = Robolectric.buildActivity(MainFrameActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        // The player opens on the pushed video; a swipe up plays the next of the day's videos.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, ServerHost.nextStarted(mainFrame, PlayerActivity.class)).setup().get();
        ServerHost.waitFor("the pushed video", () -> shows(player, "@" + Store.str(videos.get(0), "nick_name")));
        ServerHost.settle();
        View pager = ServerHost.find(player.getWindow().getDecorView(), VerticalViewPager.class);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float x = at[0] + pager.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            player.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, at[1] + pager.getHeight() * (0.8f - i * 0.06f), 0));
        }
        // The host draws no frames: the pager settles on the next page frame by frame here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        ServerHost.waitFor("the next of the day's videos", () -> shows(player, "@" + Store.str(videos.get(1), "nick_name"))
                && ServerHost.find(page(player.getSupportFragmentManager()).getView(), SVPlayerView.class).isPlaying());
    }

    /** Whether the player's page on screen shows text. */
    private static boolean shows(PlayerActivity player, String text) {
        Fragment page = page(player.getSupportFragmentManager());
        return page != null && page.getView() != null && ServerHost.texts(page.getView()).contains(text);
    }

    private static Fragment page(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            Fragment page = f instanceof PlayerFragment && f.getUserVisibleHint() ? f : page(f.getChildFragmentManager());
            if (page != null) {
                return page;
            }
        }
        return null;
    }
}
