/*
 * Shows video through an OpenGL ES 2.0 surface sized to a 9:16 frame that covers the whole screen.
 * Parts that do not fit are pushed off-screen with negative margins so the frame stays centred.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;

/**
 * 播放器的视频预览部分
 */
public class SVPlayerSurfaceView extends GLSurfaceView {

    /**
     * 屏幕高宽
     */
    private int screenWidth;
    private int screenHeight;


    public SVPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureEglClient();
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
    }

    /**
     * 设置当前surface的EglContext版本，确保GL2.0工作
     */
    private void configureEglClient() {
        //设置当前surface的EglContext版本，确保GL2.0工作
        setEGLContextClientVersion(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent must supply MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int width;
        int height;
        // 按9:16铺满屏幕，超出部分通过负边距居中裁掉
        if (screenWidth * 1.0f / screenHeight > 9f / 16f) {
            width = screenWidth;
            height = (int) (16f * width / 9f);
        } else {
            height = screenHeight;
            width = (int) (9f * height / 16f);
        }
        setMeasuredDimension(width, height);
        lp.leftMargin = (screenWidth - width) / 2;
        lp.topMargin = (screenHeight - height) / 2;
        setLayoutParams(lp);
    }
}
