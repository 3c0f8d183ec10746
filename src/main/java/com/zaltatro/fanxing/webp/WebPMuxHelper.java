package com.zaltatro.fanxing.webp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an animated WebP from still WebP files, taking webpmux's arguments:
 * {@code -frame file +duration[+x+y+dispose+blend] ... [-loop n] [-bgcolor argb] -o output}.
 * Each frame keeps its own image data (VP8, VP8L, with ALPH when it has one); the canvas is as
 * large as the largest frame.
 */
public final class WebPMuxHelper {
    private WebPMuxHelper() {
    }

    private static final class Frame {
        byte[] imageChunks;
        int width;
        int height;
        boolean alpha;
        int duration;
        int x;
        int y;
        boolean dispose;
        boolean noBlend;
    }

    /** 0 when the output was written, -1 on bad arguments or unreadable input. */
    public static int nativeWebpMux(String[] args) {
        if (args == null) {
            return -1;
        }
        List<Frame> frames = new ArrayList<Frame>();
        String output = null;
        int loop = 0;
        int background = 0xFFFFFFFF;
        try {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if ("-frame".equals(arg) && i + 2 < args.length) {
                    Frame frame = readFrame(args[i + 1]);
                    applyFrameOptions(frame, args[i + 2]);
                    frames.add(frame);
                    i += 2;
                } else if ("-o".equals(arg) && i + 1 < args.length) {
                    output = args[++i];
                } else if ("-loop".equals(arg) && i + 1 < args.length) {
                    loop = Integer.parseInt(args[++i]);
                } else if ("-bgcolor".equals(arg) && i + 1 < args.length) {
                    background = (int) Long.parseLong(args[++i].replace("0x", ""), 16);
                }
            }
            if (frames.isEmpty() || output == null) {
                return -1;
            }
            write(frames, output, loop, background);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void applyFrameOptions(Frame frame, String options) {
        // "+d[+x+y[+m[+b]]]", with m 0 or 1 (dispose to background) and b "+b" blend or "-b" none.
        String text = options.trim();
        boolean noBlend = text.endsWith("-b");
        if (noBlend) {
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("+b")) {
            text = text.substring(0, text.length() - 2);
        }
        String[] parts = text.split("\\+");
        List<Integer> values = new ArrayList<Integer>();
        for (String part : parts) {
            if (part.length() > 0) {
                values.add(Integer.parseInt(part));
            }
        }
        frame.duration = values.size() > 0 ? values.get(0) : 100;
        frame.x = values.size() > 1 ? values.get(1) : 0;
        frame.y = values.size() > 2 ? values.get(2) : 0;
        frame.dispose = values.size() > 3 && values.get(3) == 1;
        frame.noBlend = noBlend;
    }

    private static Frame readFrame(String path) throws IOException {
        byte[] data = readAll(new File(path));
        if (data.length < 12 || !"RIFF".equals(fourcc(data, 0)) || !"WEBP".equals(fourcc(data, 8))) {
            throw new IOException("not a WebP file: " + path);
        }
        Frame frame = new Frame();
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        int pos = 12;
        while (pos + 8 <= data.length) {
            String id = fourcc(data, pos);
            int size = le32(data, pos + 4);
            int payload = pos + 8;
            if (payload + size > data.length) {
                break;
            }
            if ("VP8X".equals(id)) {
                frame.alpha = (data[payload] & 0x10) != 0;
                frame.width = le24(data, payload + 4) + 1;
                frame.height = le24(data, payload + 7) + 1;
            } else if ("ALPH".equals(id) || "VP8 ".equals(id) || "VP8L".equals(id)) {
                int padded = size + (size & 1);
                chunks.write(data, pos, 8 + Math.min(padded, data.length - payload));
                if ("ALPH".equals(id)) {
                    frame.alpha = true;
                } else if (frame.width == 0) {
                    readSize(frame, id, data, payload);
                }
            }
            pos = payload + size + (size & 1);
        }
        frame.imageChunks = chunks.toByteArray();
        if (frame.imageChunks.length == 0 || frame.width <= 0 || frame.height <= 0) {
            throw new IOException("no image in " + path);
        }
        return frame;
    }

    private static void readSize(Frame frame, String id, byte[] data, int payload) {
        if ("VP8 ".equals(id)) {
            // 3-byte frame tag, 3-byte start code, then 14-bit width and height.
            frame.width = (le16(data, payload + 6)) & 0x3FFF;
            frame.height = (le16(data, payload + 8)) & 0x3FFF;
        } else {
            // Signature 0x2f, then 14 bits width-1 and 14 bits height-1.
            int bits = le32(data, payload + 1);
            frame.width = (bits & 0x3FFF) + 1;
            frame.height = ((bits >> 14) & 0x3FFF) + 1;
            frame.alpha = frame.alpha || ((bits >> 28) & 1) != 0;
        }
    }

    private static void write(List<Frame> frames, String output, int loop, int background) throws IOException {
        int canvasWidth = 0;
        int canvasHeight = 0;
        boolean alpha = false;
        for (Frame frame : frames) {
            canvasWidth = Math.max(canvasWidth, frame.x + frame.width);
            canvasHeight = Math.max(canvasHeight, frame.y + frame.height);
            alpha |= frame.alpha;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[]{'W', 'E', 'B', 'P'});

        byte[] vp8x = new byte[10];
        vp8x[0] = (byte) (0x02 | (alpha ? 0x10 : 0));
        put24(vp8x, 4, canvasWidth - 1);
        put24(vp8x, 7, canvasHeight - 1);
        writeChunk(body, "VP8X", vp8x);

        byte[] anim = new byte[6];
        put32(anim, 0, background);
        anim[4] = (byte) (loop & 0xFF);
        anim[5] = (byte) ((loop >> 8) & 0xFF);
        writeChunk(body, "ANIM", anim);

        for (Frame frame : frames) {
            ByteArrayOutputStream anmf = new ByteArrayOutputStream();
            byte[] header = new byte[16];
            put24(header, 0, frame.x / 2);
            put24(header, 3, frame.y / 2);
            put24(header, 6, frame.width - 1);
            put24(header, 9, frame.height - 1);
            put24(header, 12, Math.max(0, frame.duration));
            header[15] = (byte) ((frame.noBlend ? 0x02 : 0) | (frame.dispose ? 0x01 : 0));
            anmf.write(header);
            anmf.write(frame.imageChunks);
            writeChunk(body, "ANMF", anmf.toByteArray());
        }

        byte[] content = body.toByteArray();
        File out = new File(output);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream stream = new FileOutputStream(out);
        try {
            byte[] riff = new byte[8];
            riff[0] = 'R';
            riff[1] = 'I';
            riff[2] = 'F';
            riff[3] = 'F';
            put32(riff, 4, content.length);
            stream.write(riff);
            stream.write(content);
        } finally {
            stream.close();
        }
    }

    private static void writeChunk(ByteArrayOutputStream out, String id, byte[] payload) throws IOException {
        byte[] header = new byte[8];
        for (int i = 0; i < 4; i++) {
            header[i] = (byte) id.charAt(i);
        }
        put32(header, 4, payload.length);
        out.write(header);
        out.write(payload);
        if ((payload.length & 1) != 0) {
            out.write(0);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String fourcc(byte[] data, int pos) {
        return new String(data, pos, 4, java.nio.charset.Charset.forName("US-ASCII"));
    }

    private static int le16(byte[] d, int p) {
        return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8);
    }

    private static int le24(byte[] d, int p) {
        return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8) | ((d[p + 2] & 0xFF) << 16);
    }

    private static int le32(byte[] d, int p) {
        return le24(d, p) | ((d[p + 3] & 0xFF) << 24);
    }

    private static void put24(byte[] d, int p, int v) {
        d[p] = (byte) (v & 0xFF);
        d[p + 1] = (byte) ((v >> 8) & 0xFF);
        d[p + 2] = (byte) ((v >> 16) & 0xFF);
    }

    private static void put32(byte[] d, int p, int v) {
        put24(d, p, v);
        d[p + 3] = (byte) ((v >> 24) & 0xFF);
    }
}
