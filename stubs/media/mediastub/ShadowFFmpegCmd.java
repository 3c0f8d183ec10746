package mediastub;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the native side of FFmpegCmd (the app's built-in ffmpeg/ffprobe library): each
 * command string is split into arguments here (never through a shell) and run by the host's
 * /usr/bin/ffmpeg or /usr/bin/ffprobe, synchronously. Exit code 0 is success; progress goes to
 * FFmpegCmd.onEventCallback as "frame_pts" in seconds; cancel ends the running process.
 */
@Implements(FFmpegCmd.class)
public class ShadowFFmpegCmd {

    private static volatile Process running;
    private static volatile boolean cancelled;

    @Implementation
    protected static int executeFfmpegCmdNative(String argsString) {
        try {
            List<String> args = toArgs(argsString, "-hide_banner", "-loglevel", "error", "-nostdin", "-nostats", "-stats_period", "0.05", "-progress", "pipe:1");
            Process p;
            synchronized (ShadowFFmpegCmd.class) {
                if (cancelled) {
                    cancelled = false;
                    return -1;
                }
                p = new ProcessBuilder(args).start();
                running = p;
            }
            Thread err = drain(p.getErrorStream(), true);
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            while ((line = out.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        long us = Long.parseLong(line.substring("out_time_us=".length()).trim());
                        Bundle b = new Bundle();
                        b.putDouble("frame_pts", us / 1e6);
                        FFmpegCmd.onEventCallback(b);
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
            int rc = p.waitFor();
            err.join();
            return rc;
        } catch (Throwable e) {
            System.err.println("ffmpeg stand-in: " + e);
            return -1;
        } finally {
            synchronized (ShadowFFmpegCmd.class) {
                running = null;
                cancelled = false;
            }
        }
    }

    @Implementation
    protected static String executeFfprobeCmdNative(String argsString) {
        try {
            Process p = new ProcessBuilder(toArgs(argsString)).start();
            drain(p.getErrorStream(), false);
            String json = read(p.getInputStream());
            p.waitFor();
            return json;
        } catch (Throwable e) {
            System.err.println("ffprobe stand-in: " + e);
            return "";
        }
    }

    @Implementation
    protected static void cancelFfmpegCmdNative() {
        synchronized (ShadowFFmpegCmd.class) {
            Process p = running;
            if (p != null) {
                p.destroy();
            } else {
                cancelled = true;
            }
        }
    }

    /**
     * "ffmpeg -i \"/a b.mp4\" …" → [/usr/bin/ffmpeg, extra…, -i, /a b.mp4, …]: split at blanks
     * outside double quotes, quotes dropped, \" kept as ", libfdk_aac (absent here) as aac.
     */
    static List<String> toArgs(String cmd, String... extra) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < cmd.length(); i++) {
            char c = cmd.charAt(i);
            if (c == '\\' && i + 1 < cmd.length() && cmd.charAt(i + 1) == '"') {
                cur.append('"');
                any = true;
                i++;
            } else if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    args.add(cur.toString());
                }
                cur.setLength(0);
                any = false;
            } else {
                cur.append(c);
                any = true;
            }
        }
        if (any) {
            args.add(cur.toString());
        }
        for (int i = 0; i < args.size(); i++) {
            if ("libfdk_aac".equals(args.get(i))) {
                args.set(i, "aac");
            }
        }
        args.set(0, new File("/usr/bin", new File(args.get(0)).getName()).getPath());
        for (int i = 0; i < extra.length; i++) {
            args.add(1 + i, extra[i]);
        }
        return args;
    }

    /** Reads a stream to its end on its own thread; ffmpeg's log is shown when asked. */
    private static Thread drain(final InputStream in, final boolean show) {
        Thread t = new Thread(() -> {
            try {
                String text = read(in);
                if (show && !text.isEmpty()) {
                    System.err.print(text);
                }
            } catch (Exception ignored) {
                // the process went away
            }
        }, "ffmpeg-stderr");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
