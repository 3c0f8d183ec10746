/*
 * Loads a user avatar into a Fresco SimpleDraweeView, either from a network URL or from a local
 * replacement drawable. A usable URL is rewritten for the requested size by ImageUrlUtils, passed
 * through ImageUrlResolver, and handed to ImageLoader as a circular image. Empty URLs, and URLs
 * containing either of two fixed paths, get the replacement drawable instead. The bordered
 * variants take the same path, but ImageLoader also draws a round border.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.ImageUrlResolver;

public class AvatarLoader {

    public static void loadAvatar(SimpleDraweeView simpleDraweeView, String gifUrl){
        // Uses the default head drawables, one as the replacement and one as the loading
        // placeholder, at a size of "200x200".
        loadAvatarWithSize(simpleDraweeView,gifUrl, R.drawable.dk_pub_label_icon_head2_160x160, R.drawable.dk_pub_label_icon_head3_160x160, "200x200");
    }

    public static void loadAvatarWithBorder(SimpleDraweeView simpleDraweeView, String gifUrl,int borderColor,int borderWidth){
        loadBorderedAvatarWithSize(simpleDraweeView,gifUrl, R.drawable.dk_pub_label_icon_head2_160x160, R.drawable.dk_pub_label_icon_head3_160x160,borderColor,borderWidth,"200x200");
    }


    /**
     * gifReplaceImg is shown when the URL is skipped, while placeHolder is shown only while a
     * network image loads. In the replacement branch, the drawable is set without touching the
     * view's rounding, so the rounding the view already has still applies.
     */
    public static void loadAvatarWithSize(SimpleDraweeView simpleDraweeView, String gifUrl,int gifReplaceImg,int placeHolder, String size) {
        if(!TextUtils.isEmpty(gifUrl) && !gifUrl.contains("/fxusercmdavata/system.gif") && !gifUrl.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")){
            String avatarUrl = ImageUrlUtils.getSizedImageUrl(gifUrl, size);
            avatarUrl = ImageUrlResolver.resolveUrl(avatarUrl);
            ImageLoader.loadUrlImage(simpleDraweeView, avatarUrl, placeHolder, true);
        }else{
            ImageLoader.setResourceImage(simpleDraweeView,gifReplaceImg);
        }
    }

    public static void loadBorderedAvatarWithSize(SimpleDraweeView simpleDraweeView, String gifUrl,int gifReplaceImg,int placeHolder,int borderColor,int borderWidht, String size) {
        if(!TextUtils.isEmpty(gifUrl) && !gifUrl.contains("/fxusercmdavata/system.gif") && !gifUrl.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")){
            String avatarUrl = ImageUrlUtils.getSizedImageUrl(gifUrl, size);
            avatarUrl = ImageUrlResolver.resolveUrl(avatarUrl);
            ImageLoader.loadBorderedUrlImage(simpleDraweeView, avatarUrl, placeHolder, true,borderColor,borderWidht);
        }else{
            // Unlike loadAvatarWithSize, the replacement drawable here is itself drawn as a circle
            // with the same border.
            ImageLoader.loadBorderedResourceImage(simpleDraweeView,gifReplaceImg,placeHolder,true,borderColor,borderWidht);
        }
    }
}
