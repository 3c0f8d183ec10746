/*
 * A TextureView that sizes itself to a given video width and height rather than the size its
 * parent offers. setVideoSize stores the size and requests a new layout, and onMeasure puts that
 * size into the measure specs.
 */
package com.zaltatro.shortvideoapp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class SvUgcAdjustVideoView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public SvUgcAdjustVideoView(Context context) {
        super(context);
    }

    public SvUgcAdjustVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvUgcAdjustVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SvUgcAdjustVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoSize(int w, int h) {
        // Negative sizes are ignored, and an unchanged size returns early so no needless layout
        // pass is requested.
        if (w < 0 || h < 0) {
            return;
        }
        if (videoWidth == w && videoHeight == h) {
            return;
        }
        videoWidth = w;
        videoHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // Keeps each spec's mode but swaps in the video size, so for a 720x1280 video an AT_MOST
        // 1080 width spec becomes AT_MOST 720. While either size is still zero, the parent's specs
        // pass through unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            width = View.MeasureSpec.makeMeasureSpec(videoWidth, View.MeasureSpec.getMode(widthMeasureSpec));
            height = View.MeasureSpec.makeMeasureSpec(videoHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(width, height);
    }

}
