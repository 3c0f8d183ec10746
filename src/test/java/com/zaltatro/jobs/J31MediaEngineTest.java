package com.zaltatro.jobs;

import android.app.Application;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.base.api.AudioReplaceApi;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoConcatAndCutApi;
import com.zaltatro.shortvideo.media.base.api.VideoMergeApi;
import com.zaltatro.shortvideo.media.base.api.VideoSnapshotApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideoapp.module.upload.builder.EffectParamBuilder;
import com.zaltatro.shortvideoapp.module.upload.builder.MediaProcessBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J31: the media engine's jobs, called the way the recorder, the clipping screen and the upload
 * tasks call them, on clips, a picture and a song made with ffmpeg: each writes its file, and
 * ffprobe reads back its length and streams.
 */
@RunWith(RobolectricTestRunner.class)
public class J31MediaEngineTest {

    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "media");
        assertTrue(dir.mkdirs());
        // Host: Robolectric's codec takes 512-byte inputs unless told the size of a real one.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
    }

    @Test
    public void mediaJobsWriteTheirFiles() throws Exception {
        // Two recorded takes of 2 s, a photo and a 5 s song, as the device would hold them.
        RecordSession session = SessionManager.getInstance().getSession(1);
        String take0 = session.generatorSegmentFile(0, false);
        String take1 = session.generatorSegmentFile(1, false);
        makeClip(take0, "testsrc");
        makeClip(take1, "smptebars");
        String song = file("song.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=5", "-c:a", "libmp3lame", song);
        String photo = file("photo.jpg");
        ffmpeg("-f", "lavfi", "-i", "testsrc2=s=480x640", "-frames:v", "1", photo);
        String lookup = file("lookup.png");
        ffmpeg("-f", "lavfi", "-i", "color=c=gray:s=512x512", "-frames:v", "1", lookup);

        // Probe: size, length and rotation read back (ffmpeg files rotate=90 as a 90° counter-clockwise
        // display matrix, which the app reads as 270 clockwise).
        String turned = file("turned.mp4");
        ffmpeg("-i", take0, "-c", "copy", "-metadata:s:v:0", "rotate=90", turned);
        MediaInfo info = FfprobeApi.getMediaInfo(turned);
        assertEquals(360, info.width);
        assertEquals(640, info.height);
        assertEquals(2.0, info.duration, 0.1);
        assertEquals(270, info.v_rotate, 0.01);
        assertEquals("h264", info.v_codec_name);
        assertEquals("aac", info.audio_codec_name);

        // Import: the clipping screen cuts 0.5 s to 1.5 s of a local video.
        String imported = file("imported.mp4");
        Result cut = new Result();
        VideoImportHelper.importVideo(take1, imported, 500, 1500, 0, cut);
        cut.await();
        assertStreams(imported, 1.0, 360, 640);

        // Merge: the recorder lists its takes and joins them.
        FileIoUtils.writeString(session.generateMergeInputPath(),
                "file '" + take0 + "'\nfile '" + take1 + "'", false);
        Result merge = new Result();
        VideoMergeApi mergeApi = new VideoMergeApi(session.generateMergeInputPath(), session.generateMergePath());
        mergeApi.setCallback(merge);
        mergeApi.execute(true);
        merge.await();
        assertStreams(session.getMergePath(), 4.0, 360, 640);

        // Music: the mp3 is cut from 1.5 s (the song's last 3.5 s), then looped under the video.
        String cutSong = file("song.m4a");
        new AudioTranscodeApi(song, 1500, 1500 + 4000 + 100, cutSong).execute(false);
        assertEquals(3.5, duration(probe(cutSong)), 0.1);
        String withMusic = session.generateTempMp4File();
        Result music = new Result();
        AudioReplaceApi replaceApi = new AudioReplaceApi(session.getMergePath(), cutSong, 0, withMusic, true);
        replaceApi.setCallback(music);
        replaceApi.execute(true);
        music.await();
        assertStreams(withMusic, 4.0, 360, 640);

        // Cover: a frame of the new video as a picture.
        String cover = session.generateTempCoverPath();
        new VideoSnapshotApi(withMusic, cover, 0).execute(false);
        JSONObject coverStream = probe(cover).getJSONArray("streams").getJSONObject(0);
        assertEquals("mjpeg", coverStream.getString("codec_name"));
        assertEquals(360, coverStream.getInt("width"));

        // Upload export of the recording with a filter and the watermark, at 540x960.
        String exported = file("exported.mp4");
        Result export = new Result();
        new MediaProcessBuilder()
                .setEffectParam(new EffectParamBuilder().setFilterModel(lookup).setFilterStrength(0.8f)
                        .setWaterMark(1).build())
                .setHardwareDecode(true).setInputPath(withMusic).setWidth(540).setHeight(960)
                .setOutputPath(exported).setDuration(0).setNeedAudio(true).setCallback(export).build().start();
        export.await();
        assertStreams(exported, 4.0, 540, 960);

        // Picture to video: an upload of the photo for 1.5 s, then 1 s of a take, at 720x1280.
        List<SourceInfo> sources = new ArrayList<>();
        sources.add(source(photo, SourceInfo.TYPE_PICTURE, 0, 1.5f));
        sources.add(source(take1, SourceInfo.TYPE_VIDEO, 0.5f, 1.0f));
        String slideshow = file("slideshow.mp4");
        TranscodingEffectParam effects = new TranscodingEffectParam();
        effects.filterStyle = lookup;
        effects.filterStrength = 0.5f;
        VideoProcessParam size = new VideoProcessParam();
        size.targetVideoWidth = 720;
        size.targetVideoHeight = 1280;
        Result pictures = new Result();
        MediaProcessApi api = new MediaProcessApi(app, sources, slideshow);
        api.setCallback(pictures);
        api.init(effects, size, null);
        api.start();
        pictures.await();
        assertStreams(slideshow, 2.5, 720, 1280);
    }

    @Test
    public void missingInputEndsInFailure() throws Exception {
        String missing = new File(dir, "gone.mp4").getAbsolutePath();
        assertNull(FfprobeApi.getMediaInfo(missing));

        Result cut = new Result();
        VideoImportHelper.importVideo(missing, file("imported.mp4"), 0, 1000, 0, cut);
        cut.awaitFailure();

        String list = file("merge.txt");
        FileIoUtils.writeString(list, "file '" + missing + "'", false);
        Result merge = new Result();
        VideoMergeApi mergeApi = new VideoMergeApi(list, file("merged.mp4"));
        mergeApi.setCallback(merge);
        mergeApi.execute(true);
        merge.awaitFailure();

        // An export whose source is gone, sized or probed, reports failure instead of waiting.
        for (int width : new int[]{540, 0}) {
            Result export = new Result();
            VideoProcessParam size = new VideoProcessParam();
            size.targetVideoWidth = width;
            size.targetVideoHeight = width * 16 / 9;
            MediaProcessApi api = new MediaProcessApi(app,
                    Arrays.asList(source(missing, SourceInfo.TYPE_VIDEO, 0, 1)), file("out.mp4"));
            api.setCallback(export);
            api.init(new TranscodingEffectParam(), size, null);
            api.start();
            export.awaitFailure();
        }

        // A file that is there but holds no video: the export's extractor refuses it.
        String junk = file("junk.mp4");
        FileIoUtils.writeString(junk, "not a video", false);
        Result export = new Result();
        VideoProcessParam size = new VideoProcessParam();
        size.targetVideoWidth = 540;
        size.targetVideoHeight = 960;
        MediaProcessApi api = new MediaProcessApi(app, Arrays.asList(source(junk, SourceInfo.TYPE_VIDEO, 0, 1)),
                file("out2.mp4"));
        api.setCallback(export);
        api.init(new TranscodingEffectParam(), size, null);
        api.start();
        export.awaitFailure();
    }

    /** Ends of a media job, as its callers take them. */
    private static class Result implements IProcessCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Boolean ok;

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess() {
            end(true);
        }

        @Override
        public void onFailed() {
            end(false);
        }

        @Override
        public void onCancel() {
            end(false);
        }

        private void end(boolean success) {
            if (ok == null) {
                ok = success;
            }
            done.countDown();
        }

        void await() throws InterruptedException {
            assertEquals(Boolean.TRUE, end());
        }

        void awaitFailure() throws InterruptedException {
            assertEquals(Boolean.FALSE, end());
        }

        /** Waits up to 2 minutes; the clock moves on meanwhile, for the jobs' delayed messages. */
        private Boolean end() throws InterruptedException {
            for (int i = 0; i < 6000 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertTrue("job ended", done.getCount() == 0);
            return ok;
        }
    }

    private static SourceInfo source(String path, int type, float startS, float durationS) {
        SourceInfo s = new SourceInfo();
        s.mSourcePath = path;
        s.meidaType = type;
        s.mStartTimeS = startS;
        s.mDurationS = durationS;
        return s;
    }

    private String file(String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /** A 2 s portrait take: H.264 at 25 fps without B-frames, AAC sound. */
    private static void makeClip(String path, String pattern) throws Exception {
        new File(path).getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", pattern + "=s=360x640:r=25:d=2", "-f", "lavfi", "-i", "sine=d=2",
                "-c:v", "libx264", "-bf", "0", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", path);
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private static JSONObject probe(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-of", "json", "-show_format", "-show_streams", path)
                .start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        assertEquals(0, p.waitFor());
        return new JSONObject(out.toString("UTF-8"));
    }

    private static double duration(JSONObject probe) throws Exception {
        return probe.getJSONObject("format").getDouble("duration");
    }

    /** ffprobe: the length, an H.264 picture of the size, and AAC sound. */
    private static void assertStreams(String path, double seconds, int width, int height) throws Exception {
        JSONObject probe = probe(path);
        assertEquals(path, seconds, duration(probe), 0.15);
        JSONArray streams = probe.getJSONArray("streams");
        JSONObject video = null;
        JSONObject audio = null;
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            if ("video".equals(s.getString("codec_type"))) {
                video = s;
            } else if ("audio".equals(s.getString("codec_type"))) {
                audio = s;
            }
        }
        assertNotNull(path, video);
        assertEquals("h264", video.getString("codec_name"));
        assertEquals(width, video.getInt("width"));
        assertEquals(height, video.getInt("height"));
        assertNotNull(path, audio);
        assertEquals("aac", audio.getString("codec_name"));
    }

    @Test
    public void clipLoopedToAWholeMultipleIsCut() throws Exception {
        // The clipping screen loops a 2 s clip to a 4 s segment: two copies, cut to 4 s.
        String clip = file("short.mp4");
        makeClip(clip, "testsrc");
        String looped = file("looped.mp4");
        Result loop = new Result();
        VideoConcatAndCutApi concat = new VideoConcatAndCutApi(clip, 4.0, looped);
        concat.setCallBack(loop);
        concat.execute(true);
        loop.await();
        assertStreams(looped, 4.0, 360, 640);
    }

    @Test
    public void coverAndSongCutStartInPlaceInLondon() throws Exception {
        // London kept UTC+1 all through 1970, so an offset read as a 1970 local time moved by an hour.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/London"));
        try {
            String clip = file("take.mp4");
            makeClip(clip, "testsrc");
            String cover = file("cover.jpg");
            new VideoSnapshotApi(clip, cover, 1000).execute(false);
            assertEquals("mjpeg", probe(cover).getJSONArray("streams").getJSONObject(0).getString("codec_name"));
            String song = file("song.mp3");
            ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=5", "-c:a", "libmp3lame", song);
            String cutSong = file("song.m4a");
            new AudioTranscodeApi(song, 1500, 1500 + 4000 + 100, cutSong).execute(false);
            assertEquals(3.5, duration(probe(cutSong)), 0.1);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void exportThatCannotWriteItsFramesStops() throws Exception {
        // The output's folder is a file, so the first frame can't be written: the export fails and
        // its frame thread ends instead of running on over the freed decoder.
        String take = file("take.mp4");
        makeClip(take, "testsrc");
        File blocker = new File(dir, "blocker");
        FileIoUtils.writeString(blocker.getAbsolutePath(), "", false);
        exportFailsAndItsFrameThreadEnds(take, new File(blocker, "out.mp4").getAbsolutePath());
    }

    @Test
    public void templateExportWithoutASizeIsMadeAtTheTemplateSize() throws Exception {
        // A beat template's export (one type 2 source) asked for no size: it comes out at 540x960.
        String out = file("template.mp4");
        Result export = new Result();
        MediaProcessApi api = new MediaProcessApi(app, Arrays.asList(source(null, SourceInfo.TYPE_TEMPLATE, 0, 1)), out);
        api.setCallback(export);
        api.init(new TranscodingEffectParam(), new VideoProcessParam(), null);
        api.start();
        export.await();
        assertStreams(out, 1.0, 540, 960);
    }

    @Test
    public void exportOfAVideoTheDecoderRefusesFails() throws Exception {
        // The phone's decoder can't take the take's format: the export reports failure and its
        // threads end, instead of decoding on a codec that was never made.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        throw new IllegalArgumentException("unsupported format " + format);
                    }
                }));
        String take = file("take.mp4");
        makeClip(take, "testsrc");
        exportFailsAndItsFrameThreadEnds(take, file("out.mp4"));
    }

    /** Exports the take at 540x960: the export reports failure and its frame thread ends. */
    private void exportFailsAndItsFrameThreadEnds(String take, String out) throws Exception {
        long before = glThreads();
        VideoProcessParam size = new VideoProcessParam();
        size.targetVideoWidth = 540;
        size.targetVideoHeight = 960;
        Result export = new Result();
        MediaProcessApi api = new MediaProcessApi(app, Arrays.asList(source(take, SourceInfo.TYPE_VIDEO, 0, 2)), out);
        api.setCallback(export);
        api.init(new TranscodingEffectParam(), size, null);
        api.start();
        export.awaitFailure();
        for (int i = 0; i < 250 && glThreads() > before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(before, glThreads());
    }

    private static long glThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && "ProcessGLThread".equals(t.getName())).count();
    }
}
