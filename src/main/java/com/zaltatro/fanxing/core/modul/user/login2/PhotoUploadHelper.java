package com.zaltatro.fanxing.core.modul.user.login2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.fanxing.core.protocol.photo.PhotoUploadProtocol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Uploads a picture (a bitmap or a file) to a picture bucket and reports its stored name, its
 * address ("/v2/" + bucket + "/" + name) and its size in bytes. With compress, the picture is
 * sent as JPEG with its longer side at most 1280 px; with keepAspect false it is cut to a square
 * first (avatars).
 */
public class PhotoUploadHelper {

    public interface Callback {
        void onUploadSuccess(String name, String url, long size);

        void onUploadFail(Integer errorCode, String errorMessage);
    }

    /** The same callback under the name the album uses. */
    public interface UploadCallback extends Callback {
    }

    private static final int MAX_SIDE = 1280;

    private final Context context;

    public PhotoUploadHelper(Context context) {
        this.context = context;
    }

    public void upload(String bucket, File file, boolean compress, boolean keepAspect, Callback callback) {
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onUploadFail(-1, "文件不存在");
            }
            return;
        }
        if (compress || !keepAspect) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            upload(bucket, bitmap, compress, keepAspect, callback);
            return;
        }
        byte[] bytes = readFile(file);
        if (bytes == null) {
            if (callback != null) {
                callback.onUploadFail(-1, "读取文件失败");
            }
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "png" : name.endsWith(".gif") ? "gif" : "jpg";
        send(bucket, type, bytes, callback);
    }

    public void upload(String bucket, Bitmap bitmap, boolean compress, boolean keepAspect, Callback callback) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (callback != null) {
                callback.onUploadFail(-1, "图片不可用");
            }
            return;
        }
        Bitmap out = bitmap;
        if (!keepAspect && out.getWidth() != out.getHeight()) {
            int side = Math.min(out.getWidth(), out.getHeight());
            out = Bitmap.createBitmap(out, (out.getWidth() - side) / 2, (out.getHeight() - side) / 2, side, side);
        }
        if (compress) {
            int longer = Math.max(out.getWidth(), out.getHeight());
            if (longer > MAX_SIDE) {
                float scale = MAX_SIDE / (float) longer;
                out = Bitmap.createScaledBitmap(out, Math.round(out.getWidth() * scale), Math.round(out.getHeight() * scale), true);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, compress ? 85 : 100, bos);
        send(bucket, "jpg", bos.toByteArray(), callback);
    }

    private void send(final String bucket, String type, final byte[] bytes, final Callback callback) {
        new PhotoUploadProtocol(context).uploadBytes(bucket, type, bytes, new PhotoUploadProtocol.UploadCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String name = data.optString("filename", "");
                if (callback == null) {
                    return;
                }
                if (name.length() == 0) {
                    callback.onUploadFail(200001, "数据异常");
                } else {
                    callback.onUploadSuccess(name, "/v2/" + bucket + "/" + name, bytes.length);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onUploadFail(errorCode, errorMessage);
                }
            }

            @Override
            public void onUnavailable() {
                if (callback != null) {
                    callback.onUploadFail(100000, "网络不可用");
                }
            }
        });
    }

    private static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
