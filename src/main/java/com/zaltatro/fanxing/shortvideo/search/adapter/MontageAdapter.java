/*
 * Builds search-result cards for works. The constructor measures the screen once and derives the
 * card width, the heights and the play-icon margin. Each view holder applies those sizes to its
 * inflated layout before filling in the nick name, song, singer, like count and up to four cover
 * images. Rows are created through createOpusViewHolder, which wraps the inflated layout in a
 * MontageViewHolder. Binding casts the data object to OpusInfo, so the list must hold only that
 * type.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

import java.util.Locale;

public class MontageAdapter extends HolderAdapter implements SearchItemProvider {
    private Context context;
    private LayoutInflater inflater;
    private String keyword;
    /**
     * Screen width minus the 18dp padding on both sides. Every size below is derived from it in
     * the constructor only, so the sizes do not follow later changes in width.
     */
    private int contentWidth;
    private int padding;
    private int itemHeight;
    private int imgsHeight;
    private int bottomHeight;
    private int playIconMargin;

    public MontageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        padding = ScreenUtils.dip2px(context, 18.0F);
        contentWidth = ScreenUtils.getScreenWidth(context) - padding * 2;
        // Sizes scale with the content width against a 339-unit design width
        itemHeight = (int) (contentWidth * 120.0F / 339.0F + 0.5F);
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, a 339px content
        // width gives 120, 70 and 50, and a play-icon margin of 25, since 24.5 + 0.5 truncates to
        // 25.
        imgsHeight = (int) (contentWidth * 70.0F / 339.0F + 0.5F);
        bottomHeight = (int) (contentWidth * 50.0F / 339.0F + 0.5F);
        playIconMargin = (int) (contentWidth * 24.5F / 339.0F + 0.5F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, so every row gets the same card holder.
        return createOpusViewHolder(viewGroup, i);
    }

    public BaseRecyclerAdapter.BaseViewHolder<OpusInfo> createOpusViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root the parent's layout params
        // type, which bindOpus later casts to MarginLayoutParams.
        View itemView = this.inflater.inflate(R.layout.fx_sv_search_bunch_item, parent, false);
        return new MontageViewHolder(itemView);
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class MontageViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        /**
         * These field initializers run after super(itemView) has set itemView, so each view is
         * looked up once per holder and reused on every bind.
         */
        public SvRoundRectRatioRelativeLayout itemLayout = (SvRoundRectRatioRelativeLayout) itemView.findViewById(R.id.dk_music_montage_item_layout);
        public LinearLayout imgsLayout = (LinearLayout) itemView.findViewById(R.id.dk_montage_imgs_layout);
        public SimpleDraweeView img1 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_1);
        public SimpleDraweeView img2 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_2);
        public SimpleDraweeView img3 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_3);
        public SimpleDraweeView img4 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_4);
        public ImageView coverView = (ImageView) itemView.findViewById(R.id.dk_montage_imgs_cover);
        public ImageView playIcon = (ImageView) itemView.findViewById(R.id.dk_montage_play_icon);
        public View bottomBg = itemView.findViewById(R.id.dk_montage_bottom_bg);
        public TextView directorNameView = (TextView) itemView.findViewById(R.id.dk_montage_director_nick_name);
        public TextView songNameView = (TextView) itemView.findViewById(R.id.dk_montage_song_name);
        public TextView singerView = (TextView) itemView.findViewById(R.id.dk_montage_singer);
        public TextView likeNumsView = (TextView) itemView.findViewById(R.id.dk_montage_like_nums);

        public MontageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data) {
            // A data object of any other type throws ClassCastException here.
            bindOpus((OpusInfo) data);
        }

        public void bindOpus(final OpusInfo opusInfo) {

            // Sizes are reapplied on every bind rather than once at creation, so a recycled view
            // always ends up with the constructor-derived dimensions.
            itemLayout.setRadius(10.0f);
            itemLayout.setSize(contentWidth, itemHeight);

            ViewGroup.MarginLayoutParams item_lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            item_lp.height = itemHeight;
            // There is padding on the left, top and right and none at the bottom, so consecutive
            // cards are separated only by each card's top margin.
            item_lp.setMargins(padding, padding, padding, 0);
            itemView.setLayoutParams(item_lp);

            ViewGroup.LayoutParams imgs_layout_lp = imgsLayout.getLayoutParams();
            imgs_layout_lp.height = imgsHeight;
            imgsLayout.setLayoutParams(imgs_layout_lp);

            ViewGroup.LayoutParams imgs_cover_lp = coverView.getLayoutParams();
            // The cover overlay spans half the image strip, for example 35px when imgsHeight is
            // 70.
            imgs_cover_lp.height = imgsHeight / 2;
            coverView.setLayoutParams(imgs_cover_lp);

            ViewGroup.LayoutParams bottom_bg_lp = bottomBg.getLayoutParams();
            bottom_bg_lp.height = bottomHeight;
            bottomBg.setLayoutParams(bottom_bg_lp);

            RelativeLayout.LayoutParams play_icon_lp = (RelativeLayout.LayoutParams) playIcon.getLayoutParams();
            play_icon_lp.setMargins(0, playIconMargin, 0, 0);
            playIcon.setLayoutParams(play_icon_lp);

            directorNameView.setText(opusInfo.getNick_name());
            // Caps the song name at 60% of the display width, for example 648px on a 1080px
            // display, so the singer text after it keeps some room.
            songNameView.setMaxWidth((int) (ScreenUtils.getDisplayWidth(context) * 0.6f));
            songNameView.setText(opusInfo.getSong_name());
            singerView.setText(" — " + opusInfo.getSinger());
            // The listener is created on each bind and captures this opusInfo, so a recycled
            // holder opens the user of the item it currently shows.
            directorNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openUserHome(context, opusInfo.getKugou_id());
                }
            });
            // The like count is shown through formatLikes below, which switches to the
            // ten-thousand unit only above 10000.
            likeNumsView.setText(formatLikes(opusInfo.getLikes()));

            // Each of the four slots loads the cover at its index when the array is long enough;
            // otherwise the slot is cleared with a null Uri so a recycled holder does not keep the
            // previous row's image. For example, two covers load img1 and img2 and clear img3 and
            // img4.
            if(opusInfo.covers != null && opusInfo.covers.length > 0) {
                ImageLoader.loadUrlImage(img1, opusInfo.covers[0], R.color.fx_sv_img_emtry, false);
            } else {
                img1.setImageURI((Uri) null);
            }

            if(opusInfo.covers != null && opusInfo.covers.length > 1) {
                ImageLoader.loadUrlImage(img2, opusInfo.covers[1], R.color.fx_sv_img_emtry, false);
            } else {
                img2.setImageURI((Uri) null);
            }

            if(opusInfo.covers != null && opusInfo.covers.length > 2) {
                ImageLoader.loadUrlImage(img3, opusInfo.covers[2], R.color.fx_sv_img_emtry, false);
            } else {
                img3.setImageURI((Uri) null);
            }

            if(opusInfo.covers != null && opusInfo.covers.length > 3) {
                ImageLoader.loadUrlImage(img4, opusInfo.covers[3], R.color.fx_sv_img_emtry, false);
            } else {
                img4.setImageURI((Uri) null);
            }

        }
    }

    // Counts above 10000 are shown in units of 10000 with one decimal
    private static String formatLikes(int likes) {
        String ret;
        // The test is strictly greater, so exactly 10000 prints as "10000", while 12345 prints as
        // "1.2" followed by the unit; the decimal separator follows the default locale.
        if (likes > 10000) {
            ret = String.format(Locale.getDefault(), "%.1f", likes / 10000.0) + "万";
        } else {
            ret = likes + "";
        }
        return ret;
    }

}
