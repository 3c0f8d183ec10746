/*
 * Shows one of the user's own videos in a list: a still image and a main image, a watch count and
 * two status icons. The child views are looked up once after inflation and handed out through
 * getters, so callers fill them in. loadImage is the only display logic here, and the base-class
 * hook for the animated image is answered with the main image view rather than the still one.
 */
package com.zaltatro.shortvideoapp.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class MineOpusItemView extends AbsGiftItemView {

    private SVFrescoImageView pngImage;
    private SVFrescoImageView image;
    private TextView          watchNum;
    private ImageView         starStatus;
    private ImageView         cgcStatus;

    public MineOpusItemView(Context context) {
        super(context);
    }

    public MineOpusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineOpusItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MineOpusItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        // Points the base class at the main image view, not the png one.
        return getImageView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The getters below return null until this has run.
        pngImage = (SVFrescoImageView) findViewById(R.id.image_png);
        image = (SVFrescoImageView) findViewById(R.id.image);
        watchNum = (TextView) findViewById(R.id.watch_num_tv);
        starStatus = (ImageView) findViewById(R.id.fx_video_star_status);
        cgcStatus = (ImageView) findViewById(R.id.fx_video_cgc_status);
    }

    /**
     * Shows the cover (a still or an animated image) in view, with the empty-cover colour while it
     * loads; an empty url leaves just that colour.
     */
    public void loadImage(String url, SVFrescoImageView view) {
        // A null view is ignored without error.
        if (view == null) {
            return;
        }
        // Sets the colour directly so a reused view does not keep its previous picture.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.color.fx_sv_img_emtry);
            return;
        }
        DraweeHelper.forView(view).placeholder(R.color.fx_sv_img_emtry).url(url).show();
    }

    public SVFrescoImageView getPngImageView() {
        return pngImage;
    }

    public SVFrescoImageView getImageView() {
        return image;
    }

    public TextView getNumTv() {
        return watchNum;
    }

    public ImageView getStarState() {
        return starStatus;
    }

    public ImageView getCgcState() {
        return cgcStatus;
    }

}
