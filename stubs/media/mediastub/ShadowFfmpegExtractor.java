package mediastub;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands for the native side of FfmpegExtractor (the app's ffmpeg demuxer for H.264 video):
 * /usr/bin/ffprobe reports the first video stream (avcC extradata → SPS/PPS, size, rotation,
 * duration, frame rate) and its packets; readNative hands the packets out in pts order as
 * Annex-B bytes read from the file, then one size-0 end-of-stream packet.
 */
@Implements(FfmpegExtractor.class)
public class ShadowFfmpegExtractor {

    private static final int FLAG_KEY = 1;
    private static final int FLAG_EOS = 4;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Source> SOURCES = new ConcurrentHashMap<>();

    /** One opened file: its video stream and packets, and the read position. */
    private static final class Source {
        String path;
        int streamIndex;
        FormatInfo format;
        int lengthSize;
        final List<long[]> packets = new ArrayList<>(); // {ptsUs, pos, size, key}
        int next;
        boolean eosSent;
    }

    @Implementation
    protected static long createFfmpegExtractorNative(String mediaFile) {
        try {
            if (mediaFile == null || !new File(mediaFile).isFile()) {
                return -1;
            }
            JSONObject root = new JSONObject(probe(mediaFile));
            JSONArray streams = root.optJSONArray("streams");
            if (streams == null || streams.length() == 0) {
                return -1;
            }
            JSONObject stream = streams.getJSONObject(0);
            Source s = new Source();
            s.path = mediaFile;
            s.streamIndex = stream.optInt("index");
            byte[] avcc = hexDump(stream.optString("extradata"));
            if (avcc.length > 7 && avcc[0] == 1) {
                s.lengthSize = (avcc[4] & 3) + 1;
                s.format = formatOf(stream, root.optJSONObject("format"), avcc);
            } else {
                return -1;
            }
            JSONArray packets = root.optJSONArray("packets");
            for (int i = 0; packets != null && i < packets.length(); i++) {
                JSONObject p = packets.getJSONObject(i);
                s.packets.add(new long[]{Math.round(p.optDouble("pts_time", 0) * 1e6), p.optLong("pos", -1),
                        p.optLong("size"), p.optString("flags").startsWith("K") ? 1 : 0});
            }
            Collections.sort(s.packets, (a, b) -> Long.compare(a[0], b[0]));
            long handle = NEXT.getAndIncrement();
            SOURCES.put(handle, s);
            return handle;
        } catch (Throwable e) {
            System.err.println("extractor stand-in: " + e);
            return -1;
        }
    }

    @Implementation
    protected static int getVideoStreamIndexNative(long nativeExtractor) {
        Source s = SOURCES.get(nativeExtractor);
        return s == null ? -1 : s.streamIndex;
    }

    @Implementation
    protected FormatInfo getFormatInfoNative(long nativeExtractor, int streamIndex) {
        Source s = SOURCES.get(nativeExtractor);
        return s == null ? null : s.format;
    }

    @Implementation
    protected static boolean startNative(long nativeExtractor) {
        return SOURCES.containsKey(nativeExtractor);
    }

    /** Goes back to the key frame at or before seekPtsMs. */
    @Implementation
    protected static void seekNative(long nativeExtractor, long seekPtsMs) {
        Source s = SOURCES.get(nativeExtractor);
        if (s == null) {
            return;
        }
        synchronized (s) {
            int at = 0;
            for (int i = 0; i < s.packets.size() && s.packets.get(i)[0] <= seekPtsMs * 1000; i++) {
                if (s.packets.get(i)[3] == 1) {
                    at = i;
                }
            }
            s.next = at;
            s.eosSent = false;
        }
    }

    @Implementation
    protected static void disableAudioNative(long nativeExtractor, boolean disableAudio) {
        // only the video stream is ever read here
    }

    /** 1 with a packet (or the size-0 end-of-stream packet); 0 once that has been given. */
    @Implementation
    protected static int readNative(long nativeExtractor, int streamIndex, FrameInfo frameInfo,
                                    boolean timeBasePts, boolean disposeData) {
        Source s = SOURCES.get(nativeExtractor);
        if (s == null) {
            return -1;
        }
        synchronized (s) {
            if (s.next >= s.packets.size()) {
                if (s.eosSent) {
                    return 0;
                }
                s.eosSent = true;
                frameInfo.size = 0;
                frameInfo.flags = FLAG_EOS;
                frameInfo.endOfStream = true;
                return 1;
            }
            long[] p = s.packets.get(s.next++);
            try (RandomAccessFile f = new RandomAccessFile(s.path, "r")) {
                byte[] avcc = new byte[(int) p[2]];
                f.seek(p[1]);
                f.readFully(avcc);
                byte[] annexB = toAnnexB(avcc, s.lengthSize);
                frameInfo.data.put(annexB);
                frameInfo.size = annexB.length;
            } catch (Exception e) {
                System.err.println("extractor stand-in: " + e);
                return -1;
            }
            frameInfo.ptsUs = p[0];
            frameInfo.dtsUs = p[0];
            frameInfo.flags = p[3] == 1 ? FLAG_KEY : 0;
            return 1;
        }
    }

    @Implementation
    protected static void stopNative(long nativeExtractor) {
        // reading simply pauses
    }

    @Implementation
    protected static void releaseNative(long nativeExtractor) {
        SOURCES.remove(nativeExtractor);
    }

    private static String probe(String path) throws Exception {
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=index,width,height,avg_frame_rate,r_frame_rate,duration,extradata"
                        + ":stream_tags=rotate:stream_side_data=rotation:format=duration"
                        + ":packet=pts_time,flags,pos,size",
                "-show_data", "-of", "json", path).redirectError(new File("/dev/null")).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] b = new byte[65536];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
        }
        p.waitFor();
        return out.toString("UTF-8");
    }

    private static FormatInfo formatOf(JSONObject stream, JSONObject format, byte[] avcc) {
        FormatInfo info = new FormatInfo();
        info.width = stream.optInt("width");
        info.height = stream.optInt("height");
        int at = 6;
        int spsLen = ((avcc[at] & 0xff) << 8) | (avcc[at + 1] & 0xff);
        info.sps = slice(avcc, at + 2, spsLen);
        at += 2 + spsLen + 1;
        int ppsLen = ((avcc[at] & 0xff) << 8) | (avcc[at + 1] & 0xff);
        info.pps = slice(avcc, at + 2, ppsLen);
        double rotate = 0;
        JSONObject tags = stream.optJSONObject("tags");
        if (tags != null && tags.has("rotate")) {
            rotate = tags.optDouble("rotate", 0);
        }
        JSONArray side = stream.optJSONArray("side_data_list");
        for (int i = 0; rotate == 0 && side != null && i < side.length(); i++) {
            // the display matrix turns counter-clockwise; rotateAngle is clockwise
            rotate = -side.optJSONObject(i).optDouble("rotation", 0);
        }
        info.rotateAngle = (((int) Math.round(rotate)) % 360 + 360) % 360;
        double seconds = stream.optDouble("duration", Double.NaN);
        if (Double.isNaN(seconds) && format != null) {
            seconds = format.optDouble("duration", 0);
        }
        info.vidoeDuration = Math.round(seconds * 1000);
        info.frameRate = rate(stream.optString("avg_frame_rate"));
        if (info.frameRate <= 0) {
            info.frameRate = rate(stream.optString("r_frame_rate"));
        }
        return info;
    }

    private static float rate(String fraction) {
        String[] parts = fraction.split("/");
        try {
            double num = Double.parseDouble(parts[0]);
            double den = parts.length > 1 ? Double.parseDouble(parts[1]) : 1;
            return den == 0 ? 0 : (float) (num / den);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Length-prefixed NAL units → each behind a 00 00 00 01 start code. */
    private static byte[] toAnnexB(byte[] avcc, int lengthSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(avcc.length + 16);
        int at = 0;
        while (at + lengthSize <= avcc.length) {
            int len = 0;
            for (int i = 0; i < lengthSize; i++) {
                len = (len << 8) | (avcc[at + i] & 0xff);
            }
            at += lengthSize;
            len = Math.min(len, avcc.length - at);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(avcc, at, len);
            at += len;
        }
        return out.toByteArray();
    }

    /** ffprobe's "00000000: 01f4 000d …  ascii" lines → bytes. */
    private static byte[] hexDump(String dump) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : dump.split("\n")) {
            int colon = line.indexOf(": ");
            if (colon < 0) {
                continue;
            }
            String hex = line.substring(colon + 2, Math.min(line.length(), colon + 2 + 39)).replace(" ", "");
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        }
        return out.toByteArray();
    }

    private static byte[] slice(byte[] b, int from, int len) {
        byte[] out = new byte[len];
        System.arraycopy(b, from, out, 0, len);
        return out;
    }
}
