package com.zaltatro.jobs;

import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Host side of the device's media for the job tests: videos and pictures as a phone would hold
 * them (what its camera recorded or its gallery keeps), made here by the host's ffmpeg, and what
 * ffprobe says of a file the app made.
 */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /** An H.264/AAC mp4 of the given colour, size and length (seconds). */
    public static File video(File file, String color, int width, int height, double seconds) {
        run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=" + color + ":s=" + width + "x" + height + ":r=30:d=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-bf", "0", "-g", "15",
                "-c:a", "aac", "-shortest", file.getAbsolutePath());
        return file;
    }

    /** An MP3 song (a tone) of the given length (seconds). */
    public static File song(File file, double seconds) {
        run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=660:sample_rate=44100:duration=" + seconds, "-c:a", "libmp3lame", file.getAbsolutePath());
        return file;
    }

    /** A JPEG picture of the given colour and size. */
    public static File picture(File file, String color, int width, int height) {
        run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=" + color + ":s=" + width + "x" + height, "-frames:v", "1", file.getAbsolutePath());
        return file;
    }

    /** The length of a media file in seconds, as ffprobe reads it (0 when unreadable). */
    public static double seconds(String path) {
        String out = run("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path).trim();
        try {
            return Double.parseDouble(out);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "WxH" of a media file's first video stream, as ffprobe reads it. */
    public static String size(String path) {
        return run("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0:s=x", path).trim();
    }

    /** The nearest plain colour ("blue", "yellow", ...) of the pixel at x, y of a video's first frame. */
    public static String colour(String path, int x, int y) {
        try {
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-i", path, "-vf", "crop=2:2:" + x + ":" + y,
                    "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
            byte[] px = readAll(p.getInputStream());
            assertEquals(0, p.waitFor());
            int i = ((px[0] & 0xff) > 127 ? 4 : 0) + ((px[1] & 0xff) > 127 ? 2 : 0) + ((px[2] & 0xff) > 127 ? 1 : 0);
            return new String[]{"black", "blue", "green", "cyan", "red", "magenta", "yellow", "white"}[i];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** "video,audio" style list of the stream kinds in a media file. */
    public static String streams(String path) {
        return run("/usr/bin/ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", path).trim().replace('\n', ',');
    }

    private static String run(String... cmd) {
        try {
            List<String> args = new ArrayList<String>(Arrays.asList(cmd));
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), "UTF-8");
            assertEquals(out, 0, p.waitFor());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Host: Robolectric's H.264 decoder takes 512-byte inputs unless told the size of a real one. */
    public static void decoders() {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
    }
}
