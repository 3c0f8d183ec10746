package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads uri into imageView with a placeholder, an optional resize and optional rounding.
 */
public interface ImageLoader {

    /**
     *
     * @param context
     * @param resize
     * @param placeholder
     * @param imageView
     * @param uri
     * @param roundingRadius 圆角半径，大于0时设置圆角
     */
    public void loadImage(Context context,int resize,Drawable placeholder,ImageView imageView,Uri uri,int roundingRadius);

    /**
     * Variant that takes separate resize width and height.
     */
    public void loadImage(Context context, int resizeX, int resizeY, Drawable placeholder, ImageView imageView, Uri uri, int roundingRadius);
}
