package com.zaltatro.jobs;

import android.app.Activity;
import android.os.Looper;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.SVPlayer;
import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.svplayer.api.SVPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J32: the player view plays a local video through MediaPlayer and reports prepared, playing and
 * completion to its listener; a video the cache holds is played from the cached file; a video it
 * can not open is reported as an error and leaves the player in the error state.
 */
@RunWith(RobolectricTestRunner.class)
public class J32VideoPlayerCacheTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** The app's start sends its requests: they reach the server replacement, not outside hosts. */
    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Test
    public void localVideoPlaysToTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = writeFile(new File(activity.getCacheDir(), "j32.mp4"));
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        SVPlayerView view = playerIn(activity);
        view.setDataSource(activity, source(video.getAbsolutePath()));
        view.prepareAsync();
        view.startPlay();
        waitFor("prepared");
        waitUntilPlaying(view);
        assertEquals(1000, view.getDuration());
        waitFor("completion");
        assertEquals(SVPlayer.PLAYCOMPLETED, view.getPlayState());
        view.stopPlay();
    }

    @Test
    public void cachedVideoPlaysFromTheCacheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SVPlayerView view = playerIn(activity);
        String url = "http://video.example/v/j32.mp4";
        assertEquals(url, MediaDownload.getProxyPath(url));

        // The cache keeps a complete download as "<md5 of url>.mp4" in its folder.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        File cached = writeFile(new File(VideoCacheEntry.getCacheDir(), md5 + ".mp4"));
        assertEquals(cached.getAbsolutePath(), MediaDownload.getProxyPath(url));
        assertTrue(MediaDownload.getProxy().isCached(url));

        // Only the cached file is known to MediaPlayer: the url itself can not be opened here.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(cached.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        view.setDataSource(activity, source(url));
        view.prepareAsync();
        view.startPlay();
        waitFor("prepared");
        waitUntilPlaying(view);
        assertEquals(800, view.getDuration());
        view.stopPlay();
    }

    @Test
    public void unplayableVideoReportsAnErrorAndIsNotReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MediaPlayer knows nothing of this file, so it can not open it.
        File video = writeFile(new File(activity.getCacheDir(), "j32-broken.mp4"));

        SVPlayerView view = playerIn(activity);
        view.setDataSource(activity, source(video.getAbsolutePath()));
        view.prepareAsync();
        view.startPlay();
        waitFor("error 1/-1004");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && view.getPlayState() == SVPlayer.PREPARING) {
            Thread.sleep(10);
        }
        assertEquals(SVPlayer.ERROR, view.getPlayState());
        assertFalse(events.contains("prepared"));
        view.stopPlay();
    }

    private SVPlayerView playerIn(Activity activity) {
        SVPlayerView view = new SVPlayerView(activity);
        activity.setContentView(view);
        view.setPlayerListener(new Recorder());
        return view;
    }

    private static DataSource source(String path) {
        DataSource source = new DataSource();
        source.setPath(path);
        return source;
    }

    private static File writeFile(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        return file;
    }

    private void waitFor(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !events.contains(event)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private static void waitUntilPlaying(SVPlayerView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !view.isPlaying()) {
            Thread.sleep(10);
        }
        assertTrue(view.isPlaying());
    }

    private class Recorder implements IMediaPlayerListener {
        @Override
        public void onPrepared(IVideoPlayer p) {
            events.add("prepared");
        }

        @Override
        public void onCompletion(IVideoPlayer p) {
            events.add("completion");
        }

        @Override
        public void onSeekComplete(IVideoPlayer p) {
        }

        @Override
        public boolean onError(IVideoPlayer p, int what, int extra) {
            events.add("error " + what + "/" + extra);
            return true;
        }

        @Override
        public void onInfo(IVideoPlayer p, int what, int extra) {
        }

        @Override
        public void onBufferingStart(IVideoPlayer p, int mediaType, int bufferType) {
        }

        @Override
        public void onBufferingEnd(IVideoPlayer p, int mediaType) {
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer p, int percent) {
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer p) {
            events.add("playing");
        }

        @Override
        public void onStopped(IVideoPlayer p) {
        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer p) {
        }
    }
}
