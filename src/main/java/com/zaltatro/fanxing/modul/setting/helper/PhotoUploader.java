package com.zaltatro.fanxing.modul.setting.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.common.session.UserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import org.json.JSONObject;

/**
 * Uploads one picture of feedback or a report as a JPEG (multipart field "file") and tells the
 * callback, under the id it was made with, the stored picture's key and URL or the failure.
 */
public class PhotoUploader {

    public interface UploadCallback {
        void onUploadSuccess(int id, String key, String url, long size);

        void onUploadFail(int id, Integer errorCode, String errorMessage);
    }

    static final String UPLOAD_URL = "http://api.example/mfx-shortvideo/feedback/image/upload";
    private static final int MAX_SIDE = 1280;

    private final int id;
    private final Context context;
    private final UploadCallback callback;

    public PhotoUploader(int id, Context context, UploadCallback callback) {
        this.id = id;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void uploadBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            fail(-1, "图片不可用");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        upload(out.toByteArray());
    }

    /** Reads the file scaled down to at most 1280 px on its longer side and uploads it. */
    public void uploadFile(String path) {
        if (TextUtils.isEmpty(path)) {
            fail(-1, "图片不存在");
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            fail(-1, "图片读取失败");
            return;
        }
        uploadBitmap(bitmap);
        bitmap.recycle();
    }

    private void upload(final byte[] jpeg) {
        RequestParams params = new RequestParams();
        params.put("kugouId", String.valueOf(UserSession.getKugouId()));
        params.put("token", UserSession.getToken());
        params.put("file", new ByteArrayInputStream(jpeg), "feedback.jpg", "image/jpeg");
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    boolean ok = json.optInt("status", 0) == 1 || (json.has("code") && json.optInt("code", -1) == 0);
                    JSONObject data = json.optJSONObject("data");
                    String url = data != null ? data.optString("url", null) : json.optString("url", null);
                    if (ok && !TextUtils.isEmpty(url)) {
                        String key = data != null ? data.optString("key", url) : url;
                        if (callback != null) {
                            callback.onUploadSuccess(id, key, url, jpeg.length);
                        }
                    } else {
                        fail(json.has("code") ? json.optInt("code") : json.optInt("errcode", -1),
                                json.optString("msg", json.optString("error", "上传失败")));
                    }
                } catch (Exception e) {
                    fail(-1, "上传失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(statusCode, "上传失败");
            }
        };
        try {
            HttpEntity entity = params.getEntity(handler);
            HttpRequests.postWithEntity(context, UPLOAD_URL, entity, handler);
        } catch (Exception e) {
            fail(-1, "上传失败");
        }
    }

    private void fail(int code, String message) {
        if (callback != null) {
            callback.onUploadFail(id, code, message);
        }
    }
}
