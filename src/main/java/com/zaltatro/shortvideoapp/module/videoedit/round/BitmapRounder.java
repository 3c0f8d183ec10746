/*
 * Produces a copy of a bitmap with the chosen corners rounded and the rest left square. A black
 * rounded rectangle is drawn on a new ARGB_8888 bitmap, and radius-sized squares are painted over
 * each corner that was not requested. The source is then drawn with SRC_IN, so only pixels inside
 * that mask remain. Any exception, such as a failed allocation, falls back to returning the input
 * bitmap.
 */
package com.zaltatro.shortvideoapp.module.videoedit.round;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapRounder {

    /**
     * 将图片的指定角绘制为圆角
     * @param bitmap 需要修改的图片
     * @param pixels 圆角的半径
     * @param orFlags 需要设置圆角的标记,1 左上角  2 右上角  4 左下角  8 右下角,可按位或组合,
     *                如 3 为左上角和右上角
     * @return 圆角图片,出错时返回原图
     */
    public static Bitmap roundCorners(Bitmap bitmap, int pixels, int orFlags) {
        Bitmap target = bitmap;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            target = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(target);
            // The transparent background marks the area outside the mask, which SRC_IN later
            // leaves empty.
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            RectF rect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rect, pixels, pixels, paint);

            // 取反得到不需要圆角的角,把这些角补成直角
            orFlags = orFlags ^ 0xf;

            if ((orFlags & 0x1) != 0) {
                drawTopLeftCorner(canvas, paint, pixels, width, height);
            }

            if ((orFlags & 0x2) != 0) {
                drawTopRightCorner(canvas, paint, pixels, width, height);
            }

            if ((orFlags & 0x4) != 0) {
                drawBottomLeftCorner(canvas, paint, pixels, width, height);
            }

            if ((orFlags & 0x8) != 0) {
                drawBottomRightCorner(canvas, paint, pixels, width, height);
            }

            // SRC_IN keeps source pixels only where the mask has alpha, scaled by that alpha, so
            // the antialiased mask edge softens the image edge.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect src = new Rect(0, 0, width, height);
            // The same rectangle serves as source and destination, so the image is copied pixel
            // for pixel without scaling.
            Rect rst = src;
            canvas.drawBitmap(bitmap, src, rst, paint);
        } catch (Exception exp) {
            exp.printStackTrace();
            target = bitmap;
        }
        return target;
    }

    private static void drawTopLeftCorner(Canvas canvas, Paint paint, int cornerRadius,
            int canvasWidth, int canvasHeight) {
        // A radius-sized square at the corner fills the part the rounded mask cut away and
        // restores a sharp corner; the other three helpers do the same at their own corners.
        Rect rect = new Rect(0, 0, cornerRadius, cornerRadius);
        canvas.drawRect(rect, paint);
    }

    private static void drawTopRightCorner(Canvas canvas, Paint paint, int cornerRadius,
            int canvasWidth, int canvasHeight) {
        Rect rect = new Rect(canvasWidth - cornerRadius, 0, canvasWidth, cornerRadius);
        canvas.drawRect(rect, paint);
    }

    private static void drawBottomLeftCorner(Canvas canvas, Paint paint, int cornerRadius, int canvasWidth, int canvasHeight) {
        Rect rect = new Rect(0, canvasHeight - cornerRadius, cornerRadius, canvasHeight);
        canvas.drawRect(rect, paint);
    }

    private static void drawBottomRightCorner(Canvas canvas, Paint paint, int cornerRadius,
            int canvasWidth, int canvasHeight) {
        Rect rect = new Rect(canvasWidth - cornerRadius, canvasHeight - cornerRadius, canvasWidth,
                canvasHeight);
        canvas.drawRect(rect, paint);
    }
}
