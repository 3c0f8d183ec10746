package com.zaltatro.fanxing.modul.listplaygif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * A list item whose cover can play as an animation: the subclass names the image view that shows
 * the animated cover, and a list player starts and stops it while the item is in view.
 */
public abstract class AbsGiftItemView extends RelativeLayout {

    public AbsGiftItemView(Context context) {
        super(context);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The view that shows the animated cover. */
    public abstract SVFrescoImageView getTargetWebpImageView();

    public void startPlay() {
        GifAnimations.start(getTargetWebpImageView());
    }

    public void stopPlay() {
        GifAnimations.stop(getTargetWebpImageView());
    }
}
