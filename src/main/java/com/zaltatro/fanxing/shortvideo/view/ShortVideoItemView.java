/*
 * Card view for one short-video list item: after inflation it looks up its child views by id and
 * exposes them through getters for other code to fill in. The cover view is also handed to
 * AbsGiftItemView as its image target, and loadCover shows a URL in a given image view with
 * autoplay on.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class ShortVideoItemView extends AbsGiftItemView {

    private SVFrescoImageView coverPhotoIv;
    private SVFrescoImageView authorAvatarIv;
    private TextView authorNameTv;
    private TextView titleTv;
    private TextView likeNumsTv;
    private TextView playNumsTv;
    private TextView distanceTv;
    private ViewStub videoHolder;
    private ImageView starStatusIv;
    private ImageView cgcStatusIv;
    private Rect bounds;

    public ShortVideoItemView(Context context) {
        super(context);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ShortVideoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hands the cover view to the base class as its animated-image target; it is null until
     * onFinishInflate has run.
     */
    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        return coverPhotoIv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups by id run once, after the layout XML is inflated; a view missing from the layout
        // leaves its field null, and each cast assumes the id refers to a view of the expected
        // type.
        coverPhotoIv = (SVFrescoImageView) findViewById(R.id.fx_short_video_cover_photo_iv);
        authorAvatarIv = (SVFrescoImageView) findViewById(R.id.fx_short_video_author_avatar_iv);
        authorNameTv = (TextView) findViewById(R.id.fx_short_video_author_name_tv);
        titleTv = (TextView) findViewById(R.id.fx_short_video_title_tv);
        likeNumsTv = (TextView) findViewById(R.id.fx_short_video_like_nums_tv);
        playNumsTv = (TextView) findViewById(R.id.fx_short_video_play_nums_tv);
        distanceTv = (TextView) findViewById(R.id.fx_short_video_geo_distance_tv);
        videoHolder = (ViewStub) findViewById(R.id.fx_short_video_play_view_holder);
        starStatusIv = (ImageView) findViewById(R.id.fx_video_star_status);
        cgcStatusIv = (ImageView) findViewById(R.id.fx_video_cgc_status);
    }

    /**
     * Shows the cover url in the given image view (animated covers play).
     */
    public void loadCover(String coverUrl, SVFrescoImageView coverView) {
        // A null view is ignored, and a null URL is replaced by an empty string rather than passed
        // through.
        if (coverView == null) {
            return;
        }
        com.zaltatro.common.utils.DraweeHelper.forView(coverView)
                .setUrl(coverUrl == null ? "" : coverUrl)
                .setAutoPlay(true)
                .load();
    }

    public SVFrescoImageView getCoverPhotoIv() {
        return coverPhotoIv;
    }

    public SVFrescoImageView getAuthorAvatarIv() {
        return authorAvatarIv;
    }

    public TextView getAuthorNameTv() {
        return authorNameTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getLikeNumsTv() {
        return likeNumsTv;
    }

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }

    public TextView getDistanceTv() {
        return distanceTv;
    }

    /**
     * Returns the ViewStub itself; once inflated, a stub is removed from the hierarchy, so this
     * reference then no longer points to a view in the layout.
     */
    public ViewStub getVideoHolder() {
        return videoHolder;
    }

    public ImageView getStarState(){return starStatusIv;}
    public ImageView getCgcState(){return cgcStatusIv;};
    @Override
    protected void onDetachedFromWindow() {
        // Empties the cached rectangle when the view leaves the window, if one was set.
        super.onDetachedFromWindow();
        if (bounds != null)
            bounds.setEmpty();
    }
}
