/*
 * Renders a lyric line or a short watermark string into an ARGB bitmap and writes it out as a PNG
 * file. GetLyricPng is the entry point: it stores the width and height, then nType 0 goes through
 * LyricRGBAData and any other value goes through WaterMarkID. On the lyric path, Initialized and
 * GetFontHeight recompute mHeight from the wrapped text so the bitmap fits every line. The
 * watermark path keeps the caller's height. Both paths save through SaveLyricToPng and then
 * recycle the bitmap. mWidth, mHeight and mTextSize are shared mutable state, so each call on an
 * instance changes what the next call sees.
 */
package com.zaltatro.shortvideo.media.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成歌词PNG的类
 */


public class MVLyricPng {
    private int mWidth = 540;
    private int mHeight = 100;
    private int mTextSize = 22;
    /**
     * Horizontal space kept free of text. The text column is mWidth minus this value and is
     * centred, so a 540 px frame leaves 85 px on each side.
     */
    private final int mLimitWidth = 170;


    /**
     * Also overwrites mHeight as a side effect. Line count is a ceiling division of text width by
     * usable width, raised to the bold word-wrapped line count when that is larger. Example: width
     * 540 leaves 370 px, and text 800 px wide gives (370+800-1)/370 =
     * 3 lines. An empty string gives 0 lines and a height of 0.
     */
    public int GetFontHeight(float fontSize, String oriStr) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float mLyricWidth = paint.measureText(oriStr);
        int mRealWidth = mWidth - mLimitWidth;
        // When the frame is 170 px or narrower, the column falls back to a fixed 370 px rather
        // than becoming zero or negative.
        if (mRealWidth <= 0)
            mRealWidth = 370;
        int mCount = (int) ((mRealWidth + mLyricWidth - 1) / mRealWidth);
        // Word wrapping breaks at word boundaries and can need more lines than the plain width
        // ratio. The layout count is only consulted when at least one line is expected.
        if (mCount > 0)
            mCount = Math.max(mCount, new StaticLayout(oriStr, paint, mRealWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true).getLineCount());
        // Each line gets the distance from the font's top to its descent, rounded up to whole
        // pixels.
        int mCharheight = (int) Math.ceil(fm.descent - fm.top);
        Log.d("LyricRGBAData", ", mCount:" + mCount + ", mCharheight:" + mCharheight);
        mHeight = mCharheight * mCount;
        return mHeight;
    }

    //设置视频帧宽和字体高
    public boolean Initialized(int width, int height, int textSize, String oriStr) {
        // mHeight is always recomputed from the text and text size, and the method always returns
        // true.
        mWidth = width;
        mTextSize = textSize;
        mHeight = GetFontHeight(mTextSize, oriStr);

        return true;
    }

    public Bitmap LyricRGBAData(String oriStr) {
        Log.d("LyricRGBAData", ", mWidth:" + mWidth + ", mHeight:" + mHeight + ", lyricStr:" + oriStr);
        // The text size is forced to 26 before measuring, so the height computed here matches the
        // size used for drawing below.
        mTextSize = 26;
        Initialized(mWidth, mHeight, mTextSize, oriStr);
        Log.d("LyricRGBAData", ", mWidth:" + mWidth + ", mHeight:" + mHeight);

        // The 1 px floor keeps createBitmap valid when an empty lyric gives a height of 0.
        Bitmap bmp = Bitmap.createBitmap(mWidth, Math.max(mHeight, 1), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        int MaxMsgWidth = mWidth - mLimitWidth;

        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        // Paints the whole bitmap opaque black before any text is drawn, so the text sits on a
        // solid background.
        canvas.drawRect(new Rect(0, 0, mWidth, mHeight), paint);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Adds a grey shadow offset 1 px right and 1 px down with a blur radius of 1.
        paint.setShadowLayer(1, 1, 1, Color.parseColor("#646464"));
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(mTextSize);
        float msgWidth = paint.measureText(oriStr);
        //单行
        if (msgWidth <= MaxMsgWidth) {
            StaticLayout layout = new StaticLayout(oriStr, paint, MaxMsgWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            // Centres the measured text rather than the column. For example, 200 px of text on a
            // 540 px frame shifts right by 170.
            canvas.translate((mWidth - msgWidth) / 2, 0);
            layout.draw(canvas);
        } else {
            //多行
            StaticLayout layout = new StaticLayout(oriStr, paint, MaxMsgWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
            // Centres the column, (540 - 370) / 2 = 85, and ALIGN_CENTER then centres each wrapped
            // line inside it.
            canvas.translate((mWidth - MaxMsgWidth) / 2, 0);
            layout.draw(canvas);
        }
        return bmp;
    }

    public boolean SaveLyricToPng(String path, Bitmap bmp) {
        boolean writeOK = false;

        File file = new File(path);
        FileOutputStream fout = null;
        try {
            // An existing file is kept, and opening the stream truncates it. Any IOException
            // leaves writeOK false.
            file.createNewFile();
            fout = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
            writeOK = true;
        } catch (IOException e) {
        } finally {
            // Runs on both success and failure, so the stream is closed even when compress or
            // flush throws.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
        return writeOK;
    }

    //水印 ID
    public Bitmap WaterMarkID(String strWord) {
        Typeface.create("宋体", Typeface.BOLD);

        // Uses mHeight as GetLyricPng set it, with no 1 px floor, so a height of 0 or less makes
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint mPaint = new Paint();
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setSubpixelText(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(20);
        float textWidth = mPaint.getTextSize();
        float cirY = 2;
        // Computes the baseline: 2 px top offset, plus half the text size (20 / 2 = 10), plus half
        // the font's bottom-to-top height, minus its bottom. This places the text near the top
        // edge.
        float y = cirY + textWidth / 2 + (mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top) / 2 - mPaint.getFontMetricsInt().bottom;
        Log.d("MVLyricPng", "y:" + y);

        // The text starts at x = 0 and is not centred or wrapped, so a string wider than mWidth is
        // clipped.
        canvas.drawText(strWord, 0, y, mPaint);

        return bmp;
    }

    public void GetLyricPng(int nWidth, int nHeight, String oriStr, String outputPath, int nType) {
        mWidth = nWidth;
        mHeight = nHeight;

        //生成歌词PNG图
        if (0 == nType) {
            Bitmap mBitmap = LyricRGBAData(oriStr);
            SaveLyricToPng(outputPath, mBitmap);
            // Recycling frees the pixel memory right after saving, since the bitmap is not
            // returned to the caller.
            if (mBitmap != null && !mBitmap.isRecycled())
                mBitmap.recycle();
        }
        //加水印
        else {
            Bitmap mBitmap = WaterMarkID(oriStr);
            SaveLyricToPng(outputPath, mBitmap);
            if (mBitmap != null && !mBitmap.isRecycled())
                mBitmap.recycle();
        }
    }
}
