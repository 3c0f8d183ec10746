/*
 * Builds a one-character SpannableString that shows a drawable at a height given in dp, with the
 * width scaled to keep the drawable's aspect ratio. When there is no drawable, it returns an empty
 * string.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.zaltatro.fanxing.modul.mobilelive.span.DrawableImageSpan;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

public class SpanHelper {
    public static SpannableString createSpannableFromResId(Context context, int resId,int heightSize) {
        Drawable drawable = null;
        // A resource id of 0 or less is treated as no image and produces an empty span.
        if(resId > 0) {
            drawable = context.getResources().getDrawable(resId);
        }
        return createSpannableFromDrawable(context,drawable,heightSize);
    }

    public static SpannableString createSpannableFromDrawable(Context context, Drawable drawable,int heightSize) {
        int height = ScreenUtils.dip2px(context, heightSize);
        SpannableString spannable;
        if (drawable != null) {
            // Integer scaling keeps the aspect ratio: for example, an intrinsic size of 40×20
            // drawn 30 px high gives 40 × 30 / 20 = 60 px wide.
            int width = drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            // The single character is a placeholder that the image span covers, so the image
            // occupies exactly one character of text.
            spannable = new SpannableString("1");
            DrawableImageSpan imageSpan = new DrawableImageSpan(drawable);
            spannable.setSpan(imageSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable = new SpannableString("");
        }
        return spannable;
    }
}
