package com.zaltatro.fanxing.core.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;

/**
 * QR codes for share pictures. Text is encoded as UTF-8 bytes (byte mode), error correction level
 * L, the smallest version 1..9 that holds it (up to 230 bytes), data mask 0. Longer text gives
 * null.
 */
public final class QrCodeUtils {

    /** Data codewords and error-correction codewords per block, and the number of blocks (level L). */
    private static final int[] DATA_PER_BLOCK = {0, 19, 34, 55, 80, 108, 68, 78, 97, 116};
    private static final int[] EC_PER_BLOCK = {0, 7, 10, 15, 20, 26, 18, 20, 24, 30};
    private static final int[] BLOCKS = {0, 1, 1, 1, 1, 1, 2, 2, 2, 2};
    private static final int[][] ALIGN = {{}, {}, {6, 18}, {6, 22}, {6, 26}, {6, 30}, {6, 34},
            {6, 22, 38}, {6, 24, 42}, {6, 26, 46}};

    private QrCodeUtils() {
    }

    /** A black-on-white QR bitmap of the given size (with a 4-module white border); null if too long. */
    public static Bitmap createQrCode(String text, int width, int height) {
        boolean[][] modules = encode(text);
        if (modules == null || width <= 0 || height <= 0) {
            return null;
        }
        int n = modules.length;
        int total = n + 8;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int my = y * total / height - 4;
            for (int x = 0; x < width; x++) {
                int mx = x * total / width - 4;
                boolean dark = my >= 0 && my < n && mx >= 0 && mx < n && modules[my][mx];
                pixels[y * width + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The module matrix (true = dark), or null when the text does not fit version 9. */
    public static boolean[][] encode(String text) {
        byte[] data;
        try {
            data = (text == null ? "" : text).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        int version = 0;
        for (int v = 1; v <= 9; v++) {
            int capacityBits = DATA_PER_BLOCK[v] * BLOCKS[v] * 8;
            if (4 + 8 + data.length * 8 <= capacityBits) {
                version = v;
                break;
            }
        }
        if (version == 0) {
            return null;
        }
        byte[] codewords = interleave(version, dataCodewords(version, data));
        int size = 17 + 4 * version;
        boolean[][] dark = new boolean[size][size];
        boolean[][] reserved = new boolean[size][size];
        drawFunctionPatterns(version, dark, reserved);
        placeData(codewords, dark, reserved);
        drawFormat(dark, reserved);
        if (version >= 7) {
            drawVersion(version, dark, reserved);
        }
        return dark;
    }

    private static byte[] dataCodewords(int version, byte[] data) {
        int capacity = DATA_PER_BLOCK[version] * BLOCKS[version];
        BitBuffer bits = new BitBuffer();
        bits.append(4, 4);
        bits.append(data.length, 8);
        for (byte b : data) {
            bits.append(b & 0xff, 8);
        }
        int capacityBits = capacity * 8;
        bits.append(0, Math.min(4, capacityBits - bits.length));
        bits.append(0, (8 - bits.length % 8) % 8);
        byte[] out = new byte[capacity];
        int filled = bits.length / 8;
        for (int i = 0; i < filled; i++) {
            out[i] = (byte) bits.byteAt(i);
        }
        for (int i = filled, k = 0; i < capacity; i++, k++) {
            out[i] = (byte) (k % 2 == 0 ? 0xEC : 0x11);
        }
        return out;
    }

    private static byte[] interleave(int version, byte[] data) {
        int blocks = BLOCKS[version];
        int dataLen = DATA_PER_BLOCK[version];
        int ecLen = EC_PER_BLOCK[version];
        byte[][] dataBlocks = new byte[blocks][dataLen];
        byte[][] ecBlocks = new byte[blocks][];
        int[] generator = generator(ecLen);
        for (int b = 0; b < blocks; b++) {
            System.arraycopy(data, b * dataLen, dataBlocks[b], 0, dataLen);
            ecBlocks[b] = remainder(dataBlocks[b], generator);
        }
        byte[] out = new byte[blocks * (dataLen + ecLen)];
        int k = 0;
        for (int i = 0; i < dataLen; i++) {
            for (int b = 0; b < blocks; b++) {
                out[k++] = dataBlocks[b][i];
            }
        }
        for (int i = 0; i < ecLen; i++) {
            for (int b = 0; b < blocks; b++) {
                out[k++] = ecBlocks[b][i];
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ Reed-Solomon over GF(256)

    private static final int[] EXP = new int[512];
    private static final int[] LOG = new int[256];

    static {
        int x = 1;
        for (int i = 0; i < 255; i++) {
            EXP[i] = x;
            LOG[x] = i;
            x <<= 1;
            if (x >= 256) {
                x ^= 0x11D;
            }
        }
        for (int i = 255; i < 512; i++) {
            EXP[i] = EXP[i - 255];
        }
    }

    private static int mul(int a, int b) {
        return a == 0 || b == 0 ? 0 : EXP[LOG[a] + LOG[b]];
    }

    /** Coefficients of prod (x - a^i), i < degree, highest first, leading 1 left out. */
    private static int[] generator(int degree) {
        int[] g = new int[degree];
        g[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                g[j] = mul(g[j], root);
                if (j + 1 < degree) {
                    g[j] ^= g[j + 1];
                }
            }
            root = mul(root, 2);
        }
        return g;
    }

    private static byte[] remainder(byte[] data, int[] generator) {
        int[] r = new int[generator.length];
        for (byte d : data) {
            int factor = (d & 0xff) ^ r[0];
            System.arraycopy(r, 1, r, 0, r.length - 1);
            r[r.length - 1] = 0;
            for (int i = 0; i < r.length; i++) {
                r[i] ^= mul(generator[i], factor);
            }
        }
        byte[] out = new byte[r.length];
        for (int i = 0; i < r.length; i++) {
            out[i] = (byte) r[i];
        }
        return out;
    }

    // ------------------------------------------------------------------ drawing

    private static void set(boolean[][] dark, boolean[][] reserved, int row, int col, boolean isDark) {
        dark[row][col] = isDark;
        reserved[row][col] = true;
    }

    private static void drawFunctionPatterns(int version, boolean[][] dark, boolean[][] reserved) {
        int size = dark.length;
        for (int i = 0; i < size; i++) {
            set(dark, reserved, 6, i, i % 2 == 0);
            set(dark, reserved, i, 6, i % 2 == 0);
        }
        drawFinder(dark, reserved, 3, 3);
        drawFinder(dark, reserved, 3, size - 4);
        drawFinder(dark, reserved, size - 4, 3);
        int[] pos = ALIGN[version];
        for (int i = 0; i < pos.length; i++) {
            for (int j = 0; j < pos.length; j++) {
                boolean corner = (i == 0 && j == 0) || (i == 0 && j == pos.length - 1) || (i == pos.length - 1 && j == 0);
                if (!corner) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dx = -2; dx <= 2; dx++) {
                            set(dark, reserved, pos[i] + dy, pos[j] + dx, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                        }
                    }
                }
            }
        }
        // Format areas are reserved now and drawn after the data.
        for (int i = 0; i < 9; i++) {
            reserved[8][i] = true;
            reserved[i][8] = true;
        }
        for (int i = 0; i < 8; i++) {
            reserved[8][size - 1 - i] = true;
            reserved[size - 1 - i][8] = true;
        }
        if (version >= 7) {
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 3; j++) {
                    reserved[size - 11 + j][i] = true;
                    reserved[i][size - 11 + j] = true;
                }
            }
        }
    }

    private static void drawFinder(boolean[][] dark, boolean[][] reserved, int cy, int cx) {
        int size = dark.length;
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int y = cy + dy;
                int x = cx + dx;
                if (y < 0 || y >= size || x < 0 || x >= size) {
                    continue;
                }
                int d = Math.max(Math.abs(dx), Math.abs(dy));
                set(dark, reserved, y, x, d != 2 && d != 4);
            }
        }
    }

    private static void placeData(byte[] codewords, boolean[][] dark, boolean[][] reserved) {
        int size = dark.length;
        int bit = 0;
        int totalBits = codewords.length * 8;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            boolean upward = ((right + 1) & 2) == 0;
            for (int vert = 0; vert < size; vert++) {
                int y = upward ? size - 1 - vert : vert;
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    if (reserved[y][x]) {
                        continue;
                    }
                    boolean on = false;
                    if (bit < totalBits) {
                        on = ((codewords[bit >>> 3] >>> (7 - (bit & 7))) & 1) != 0;
                        bit++;
                    }
                    // Mask 0: (row + column) even.
                    dark[y][x] = on ^ ((y + x) % 2 == 0);
                }
            }
        }
    }

    private static void drawFormat(boolean[][] dark, boolean[][] reserved) {
        int size = dark.length;
        int data = (1 << 3) | 0; // level L (01), mask 0
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ (((rem >>> 9) & 1) * 0x537);
        }
        int bits = ((data << 10) | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(dark, reserved, i, 8, ((bits >>> i) & 1) != 0);
        }
        set(dark, reserved, 7, 8, ((bits >>> 6) & 1) != 0);
        set(dark, reserved, 8, 8, ((bits >>> 7) & 1) != 0);
        set(dark, reserved, 8, 7, ((bits >>> 8) & 1) != 0);
        for (int i = 9; i < 15; i++) {
            set(dark, reserved, 8, 14 - i, ((bits >>> i) & 1) != 0);
        }
        for (int i = 0; i < 8; i++) {
            set(dark, reserved, 8, size - 1 - i, ((bits >>> i) & 1) != 0);
        }
        for (int i = 8; i < 15; i++) {
            set(dark, reserved, size - 15 + i, 8, ((bits >>> i) & 1) != 0);
        }
        set(dark, reserved, size - 8, 8, true);
    }

    private static void drawVersion(int version, boolean[][] dark, boolean[][] reserved) {
        int size = dark.length;
        int rem = version;
        for (int i = 0; i < 12; i++) {
            rem = (rem << 1) ^ (((rem >>> 11) & 1) * 0x1F25);
        }
        int bits = (version << 12) | rem;
        for (int i = 0; i < 18; i++) {
            boolean on = ((bits >>> i) & 1) != 0;
            int a = size - 11 + i % 3;
            int b = i / 3;
            set(dark, reserved, a, b, on);
            set(dark, reserved, b, a, on);
        }
    }

    private static final class BitBuffer {
        private byte[] bytes = new byte[64];
        int length;

        void append(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                int idx = length >>> 3;
                if (idx >= bytes.length) {
                    byte[] grown = new byte[bytes.length * 2];
                    System.arraycopy(bytes, 0, grown, 0, bytes.length);
                    bytes = grown;
                }
                if (((value >>> i) & 1) != 0) {
                    bytes[idx] |= (byte) (0x80 >>> (length & 7));
                }
                length++;
            }
        }

        int byteAt(int index) {
            return bytes[index] & 0xff;
        }
    }
}
