/*
 * Vertical stack of splitNumber equal-height image views, all showing the same cover bitmap.
 * setSplitNumber and setCoverBitmap only store values; refreshCovers applies them. It rebuilds the
 * children when their count differs from splitNumber, and otherwise only resets the bitmap on each
 * child. Nothing changes while the bitmap is null or recycled.
 */
package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.shortvideo.common.util.Logger;

public class SplitScreenCover extends LinearLayout {

    private int splitNumber;
    private Bitmap coverBitmap;

    public SplitScreenCover(Context context) {
        this(context, null);
    }

    public SplitScreenCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitScreenCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setSplitNumber(int number) {
        this.splitNumber = number;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void refreshCovers() {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return;
        }
        // Example: going from 2 children to a split number of 3 removes both and adds three; a
        // split number of 0 or less leaves the stack empty.
        if (getChildCount() != splitNumber) {
            removeAllViews();
            if (splitNumber > 0) {
                for (int i = 0; i < splitNumber; i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(coverBitmap);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Equal weights split the leftover height evenly among the children.
                    params.weight = 1f;
                    addView(imageView, params);
                }
            }
            Logger.log("mSplitNumber = " + splitNumber + " visibility = " + getVisibility());
        } else {
            // With the count unchanged, the views are kept and only their bitmap is replaced.
            for (int i = 0; i < getChildCount(); i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                if (imageView == null || coverBitmap == null || coverBitmap.isRecycled()) {
                    continue;
                }
                imageView.setImageBitmap(coverBitmap);
            }
        }
    }
}
