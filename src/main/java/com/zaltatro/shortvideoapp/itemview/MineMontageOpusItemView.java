/*
 * Shows one montage entry as a card: song name, singer, view count, up to four cover thumbnails
 * and a review-status label. After inflation it looks up its children and sizes the card and its
 * parts from the screen width, scaling every height from a 339-unit design width so proportions
 * stay the same on any screen. bind fills the views from a TopicEntity and can run again when the
 * view is reused, since it resets the texts and the status label on each call.
 */
package com.zaltatro.shortvideoapp.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

import java.util.Locale;

/**
 * 我的短视频-蒙太奇
 */
public class MineMontageOpusItemView extends SvRoundRectRatioRelativeLayout {

    /**
     * Kept for dp conversion, screen width and string lookups in adjustLayout and bind.
     */
    private Context         context;

    private TextView        songName;
    private TextView        singer;
    private TextView        statusView;
    public TextView         viewNums;

    public LinearLayout     imagesLayout;
    public SimpleDraweeView cover1;
    public SimpleDraweeView cover2;
    public SimpleDraweeView cover3;
    public SimpleDraweeView cover4;
    public ImageView        imagesCover;
    public ImageView        playIcon;
    public View             bottomBg;

    /**
     * Pixel sizes derived once in adjustLayout from the screen width.
     */
    private int             sideMargin;
    private int             contentWidth;
    private int             itemHeight;
    private int             imagesHeight;
    private int             bottomBgHeight;
    private int             playIconMargin;

    public MineMontageOpusItemView(Context context) {
        super(context);
        this.context = context;
    }

    public MineMontageOpusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MineMontageOpusItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MineMontageOpusItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        songName = (TextView) findViewById(R.id.dk_montage_song_name);
        singer = (TextView) findViewById(R.id.dk_montage_singer);
        statusView = (TextView) findViewById(R.id.status_tv);
        viewNums = (TextView) findViewById(R.id.dk_montage_view_nums);

        imagesLayout = (LinearLayout) findViewById(R.id.dk_montage_imgs_layout);
        cover1 = (SimpleDraweeView) findViewById(R.id.dk_montage_img_1);
        cover2 = (SimpleDraweeView) findViewById(R.id.dk_montage_img_2);
        cover3 = (SimpleDraweeView) findViewById(R.id.dk_montage_img_3);
        cover4 = (SimpleDraweeView) findViewById(R.id.dk_montage_img_4);
        imagesCover = (ImageView) findViewById(R.id.dk_montage_imgs_cover);
        playIcon = (ImageView) findViewById(R.id.dk_montage_play_icon);

        bottomBg = findViewById(R.id.dk_montage_bottom_bg);

        adjustLayout();
    }

    /**
     * Example on a 1080 px wide, density-3 screen: sideMargin 54, contentWidth 972, itemHeight
     * 972*120/339 = 344.07 gives 344, imagesHeight 200.7 gives 201, bottomBgHeight 143,
     * playIconMargin 70; adding 0.5 before the int cast rounds to the nearest pixel.
     */
    private void adjustLayout() {
        sideMargin = ScreenUtils.dp2px(context, 18.0f);
        contentWidth = ScreenUtils.getScreenWidth(context) - sideMargin * 2;
        itemHeight = (int) (contentWidth * 120.0f / 339.0f + 0.5f);
        imagesHeight = (int) (contentWidth * 70.0f / 339.0f + 0.5f);
        bottomBgHeight = (int) (contentWidth * 50.0f / 339.0f + 0.5f);
        playIconMargin = (int) (contentWidth * 24.5f / 339.0f + 0.5f);

        // The cast needs layout params that are already set and margin-capable when this runs from
        // onFinishInflate; otherwise it throws.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.height = itemHeight;
        // Only top and side margins, so stacked cards are spaced by the top margin alone.
        params.setMargins(sideMargin, sideMargin, sideMargin, 0);
        setLayoutParams(params);
        setRadius(10.0f);
        setSize(contentWidth, itemHeight);

        ViewGroup.LayoutParams imgs_layout_lp = imagesLayout.getLayoutParams();
        imgs_layout_lp.height = imagesHeight;
        imagesLayout.setLayoutParams(imgs_layout_lp);

        ViewGroup.LayoutParams imgs_cover_lp = imagesCover.getLayoutParams();
        // The overlay covers the upper half of the thumbnail strip by integer division, e.g. 201 /
        // 2 = 100.
        imgs_cover_lp.height = imagesHeight / 2;
        imagesCover.setLayoutParams(imgs_cover_lp);

        ViewGroup.LayoutParams bottom_bg_lp = bottomBg.getLayoutParams();
        bottom_bg_lp.height = bottomBgHeight;
        bottomBg.setLayoutParams(bottom_bg_lp);

        RelativeLayout.LayoutParams play_icon_lp = (RelativeLayout.LayoutParams) playIcon.getLayoutParams();
        // The params object is edited in place without setLayoutParams, so the new top margin is
        // picked up at the next layout pass.
        play_icon_lp.setMargins(0, playIconMargin, 0, 0);

        // The cap uses the full screen width, not contentWidth, e.g. 648 px on a 1080 px screen.
        songName.setMaxWidth((int) (ScreenUtils.getScreenWidth(context) * 0.6f));
    }

    /** bind data */
    public void bind(TopicEntity data) {
        // Empty or null values clear the text so a reused view does not keep the previous entry's
        // text.
        if (!TextUtils.isEmpty(data.getSongName())) {
            songName.setText(data.getSongName());
        } else {
            songName.setText("");
        }
        if (!TextUtils.isEmpty(data.getSinger())) {
            singer.setText(" - " + data.getSinger());
        } else {
            singer.setText("");
        }

        // Zero or negative counts show "0" instead of going through formatViews.
        if (data.getViews() > 0) {
            viewNums.setText(formatViews(data.getViews()));
        } else {
            viewNums.setText("0");
        }

        // images
        if (data.getCovers() != null) {
            // The checks cascade: each later block overwrites the slots the earlier one blanked.
            // With two covers, slots 1 and 2 load and slots 3 and 4 stay blank; covers beyond the
            // fourth are ignored, and a null or empty array leaves all four slots as they were.
            if (data.getCovers().length > 0) {
                loadCover(cover1, data.getCovers()[0]);
                cover2.setImageResource(R.color.fx_sv_img_emtry);
                cover3.setImageResource(R.color.fx_sv_img_emtry);
                cover4.setImageResource(R.color.fx_sv_img_emtry);
            }
            if (data.getCovers().length > 1) {
                loadCover(cover2, data.getCovers()[1]);
                cover3.setImageResource(R.color.fx_sv_img_emtry);
                cover4.setImageResource(R.color.fx_sv_img_emtry);
            }
            if (data.getCovers().length > 2) {
                loadCover(cover3, data.getCovers()[2]);
                cover4.setImageResource(R.color.fx_sv_img_emtry);
            }
            if (data.getCovers().length > 3) {
                loadCover(cover4, data.getCovers()[3]);
            }
        }

        // status
        {
            // The default text is set first; each switch branch then either sets the text again or
            // hides the label.
            statusView.setText(context.getResources().getString(R.string.dk_status_examining));

            // Status 2 shows the examining text, 4 and 14 the failed text, and any other value
            // hides the label.
            switch (data.getStatus()) {
                case 2:
                    statusView.setText(context.getResources().getString(R.string.dk_status_examining));
                    statusView.setVisibility(VISIBLE);
                    break;
                case 4:
                case 14:
                    statusView.setText(context.getResources().getString(R.string.dk_status_examine_failed));
                    statusView.setVisibility(VISIBLE);
                    break;
                default:
                    statusView.setVisibility(GONE);
                    break;
            }
        }
    }

    public void loadCover(SimpleDraweeView imageView, String url) {
        // An empty url leaves the view's current image untouched; otherwise the same colour used
        // for blank slots is passed to the loader.
        if (!TextUtils.isEmpty(url))
            ImageLoader.loadUrlImage(imageView, url, R.color.fx_sv_img_emtry, false);
    }

    /** 格式化观看人数 */
    private static String formatViews(int num) {
        // Counts above 10000 are shown in units of ten thousand with one decimal, e.g. 12345 gives
        // "1.2万", while exactly 10000 stays "10000"; the decimal separator follows the device
        // locale.
        return (num > 10000 ? String.format(Locale.getDefault(), "%.1f", (num / 10000.0)) + "万" : "" + num);
    }

}
