/*
 * Video play view whose measured size is forced to a 9:16 portrait box that fits inside the space
 * the parent offers, and whose render surface is resized to that box whenever the box changes.
 */
package com.zaltatro.svmontage.material.view.wigter;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;

public class FixRatePlayView extends SvEditPlayView {

    /**
     * Last box pushed to the surface; onMeasure compares against it so setSurfaceSize runs only
     * when the size actually changes.
     */
    private int videoWidth;
    private int videoHeight;

    public FixRatePlayView(Context context) {
        super(context);
    }

    public FixRatePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixRatePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Logger.debug("setSurfaceSize width = " + width + " height = " + height);
        int tempWidth = width;
        int tempHeight = height;
        // 按 9:16 固定比例计算显示尺寸
        float rate = ((float) height) * 1.0f / width * 1.0f;
        // The constant is 16/9. A space taller than 9:16, e.g. 1080x2340 (rate about 2.17), keeps
        // the width and gives 1080x1920; otherwise, e.g. 1080x1600 (rate about 1.48), keeps the
        // height and gives 900x1600.
        if (rate > 1.7777777777777777777777777777778f) {
            tempWidth = width;
            tempHeight = (int)(width * 16f / 9f);
        } else {
            tempWidth = (int)(height * 9f / 16f);
            tempHeight = height;
        }

        if (videoWidth != tempWidth || videoHeight != tempHeight) {
            videoWidth = tempWidth;
            videoHeight = tempHeight;
            Logger.debug("setSurfaceSize mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight);
            setSurfaceSize(videoWidth, videoHeight);
            setMeasuredDimension(videoWidth, videoHeight);
        }
    }
}
