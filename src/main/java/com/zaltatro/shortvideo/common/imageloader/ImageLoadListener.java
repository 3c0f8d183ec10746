package com.zaltatro.shortvideo.common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自己封装的图片加载监听器接口
 */
public interface ImageLoadListener {

    /**
     * 开始加载图片
     * @param imageUri 图片url
     * @param view 所属view
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * 加载图片失败
     * @param imageUri 图片url
     * @param view 所属view
     * @param failReason 失败原因
     */
    void onLoadingFailed(String imageUri, View view, String failReason);

    /**
     * 加载图片完成
     * @param imageUri 图片url
     * @param view 所属view
     * @param loadedImage 图片bitmap
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
