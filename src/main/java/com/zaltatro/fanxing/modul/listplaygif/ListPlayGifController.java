package com.zaltatro.fanxing.modul.listplaygif;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows an animated cover in one Fresco view without playing it, and plays or stops it on request
 * (a list player plays the covers in view).
 */
public class ListPlayGifController {
    private final SimpleDraweeView view;
    private String imageUrl;

    public ListPlayGifController(SimpleDraweeView view) {
        this.view = view;
    }

    public void setImageUrl(String url) {
        if (view == null || TextUtils.equals(url, imageUrl) && view.getController() != null) {
            return;
        }
        imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            view.setController(null);
            return;
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(false)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void play() {
        GifAnimations.start(view);
    }

    public void stop() {
        GifAnimations.stop(view);
    }
}
