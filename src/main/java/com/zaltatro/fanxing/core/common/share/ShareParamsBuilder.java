/*
 * Collects share parameters into a single Bundle through chained setters. Each setter writes one
 * key, overwriting any earlier value for it, and returns this for chaining. toBundle hands back
 * the same Bundle instance the builder keeps writing to, so setters called after toBundle still
 * change the returned Bundle.
 */
package com.zaltatro.fanxing.core.common.share;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ShareParamsBuilder {

    private Bundle params;

    public ShareParamsBuilder() {
        params = new Bundle();
    }

    public static ShareParamsBuilder create() {
        return new ShareParamsBuilder();
    }

    public ShareParamsBuilder setType(int type) {
        params.putInt("type", type);
        return this;
    }

    public ShareParamsBuilder setUrl(String url) {
        params.putString("url", url);
        return this;
    }

    public ShareParamsBuilder setTitle(String title) {
        params.putString("title", title);
        return this;
    }

    public ShareParamsBuilder setDesc(String desc) {
        params.putString("desc", desc);
        return this;
    }

    public ShareParamsBuilder setImgUrl(String imgUrl) {
        params.putString("imgUrl", imgUrl);
        return this;
    }

    public ShareParamsBuilder setImgPath(String imgPath) {
        params.putString("imgPath", imgPath);
        return this;
    }

    public ShareParamsBuilder setImage(Bitmap bitmap) {
        // The bitmap is stored as a Parcelable under "image", separate from the "imgUrl" and
        // "imgPath" string keys.
        params.putParcelable("image", bitmap);
        return this;
    }

    public ShareParamsBuilder setMusicLowBandUrl(String musicLowBandUrl) {
        params.putString("musicLowBandUrl", musicLowBandUrl);
        return this;
    }

    public ShareParamsBuilder setVideoLowBandUrl(String videoLowBandUrl) {
        params.putString("videoLowBandUrl", videoLowBandUrl);
        return this;
    }

    public Bundle toBundle() {
        return params;
    }
}
