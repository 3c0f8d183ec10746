package com.zaltatro.shortvideoapp.module.player.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.player.entity.CaptureResultEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVCaptureEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Makes the share picture of a video: its cover with the title, the author and the share link
 * written under it, saved as a JPEG; the result goes out as a CaptureResultEvent. The work runs on
 * a worker thread; a cover the capture owns is recycled afterwards.
 */
public class SVCaptureHelper {

    private static final int WIDTH = 720;
    private static final int COVER_HEIGHT = 960;
    private static final int FOOTER_HEIGHT = 240;

    public static void startCapture(final SVCaptureEntity entity, final OpusInfo opusInfo) {
        if (entity == null || opusInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CaptureResult result = capture(entity, opusInfo);
                if (entity.shouldRecycleCover && entity.coverBitmap != null && !entity.coverBitmap.isRecycled()) {
                    entity.coverBitmap.recycle();
                }
                if (result != null) {
                    EventBus.getDefault().post(new CaptureResultEvent(opusInfo.getId(), result));
                }
            }
        }, "sv-capture").start();
    }

    static CaptureResult capture(SVCaptureEntity entity, OpusInfo opusInfo) {
        Bitmap picture = Bitmap.createBitmap(WIDTH, COVER_HEIGHT + FOOTER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Bitmap cover = entity.coverBitmap;
        if (cover != null && !cover.isRecycled()) {
            canvas.drawBitmap(cover, null, new Rect(0, 0, WIDTH, COVER_HEIGHT), null);
        } else {
            Paint dark = new Paint();
            dark.setColor(Color.BLACK);
            canvas.drawRect(0, 0, WIDTH, COVER_HEIGHT, dark);
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(34);
        int y = COVER_HEIGHT + 60;
        if (!TextUtils.isEmpty(opusInfo.getTitle())) {
            canvas.drawText(ellipsize(opusInfo.getTitle(), text, WIDTH - 60), 30, y, text);
            y += 56;
        }
        text.setTextSize(28);
        text.setColor(Color.DKGRAY);
        if (!TextUtils.isEmpty(opusInfo.getNick_name())) {
            canvas.drawText("@" + opusInfo.getNick_name(), 30, y, text);
            y += 48;
        }
        if (!TextUtils.isEmpty(entity.shareUrl)) {
            text.setTextSize(22);
            text.setColor(Color.GRAY);
            canvas.drawText(ellipsize(entity.shareUrl, text, WIDTH - 60), 30, y, text);
        }
        File dir = AppGlobal.getApplication() != null ? AppGlobal.getApplication().getCacheDir() : null;
        if (dir == null) {
            return new CaptureResult(picture, null);
        }
        File file = new File(dir, "sv_capture_" + opusInfo.getId() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return new CaptureResult(picture, null);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new CaptureResult(picture, file.getAbsolutePath());
    }

    private static String ellipsize(String value, Paint paint, float maxWidth) {
        if (paint.measureText(value) <= maxWidth) {
            return value;
        }
        String text = value;
        while (text.length() > 1 && paint.measureText(text + "…") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "…";
    }
}
