/*
 * Lays out music montage entries as full-width cards in a RecyclerView, with an optional no-more
 * footer after the last card. Each card shows up to four thumbnails, the author's avatar and
 * nickname, a like count and an optionally animated cover. All sizes are computed once in the
 * constructor from the screen width and reused on every bind. Data enters one backing list through
 * setData or appendData; when hasFooter is set, getItemCount adds one position and getItemViewType
 * reports that last position as the footer. A card tap hands the whole list and the position to an
 * OnMontageClickListener, while an avatar or nickname tap opens the author's home page.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicMontageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int typeHeader = 0;
    private final int typeItem = 1;
    private final int typeFooter = 2;

    private Activity activity;
    private List<OpusInfo> dataList = new ArrayList<>();

    /**
     * Read only when a cover's final image arrives, so a change affects covers set afterwards and
     * does not stop an animation already running.
     */
    private boolean autoPlay = true;
    private boolean hasFooter;

    private OnMontageClickListener listener;

    private int itemPadding;

    private int contentWidth;

    private int coverHeight;//图片整体高度
    private int imagesHeight;//4张图片部分高度
    private int bottomHeight;//底部背景遮罩高度
    private int playIconTopMargin;//播放按钮上边距

    /**
     * Derives every card size once from screen width. With a 1080 px screen and 18 dp at 54 px,
     * contentWidth = 1080 - 108 = 972, and the card's side margins in onBindViewHolder take back
     * those 108 px.
     */
    public MusicMontageAdapter(Activity activity) {
        this.activity = activity;
        itemPadding = ScreenUtils.dpToPx(activity, 18);
        contentWidth = ScreenUtils.getScreenWidth(activity) - itemPadding * 2;

        // Each height is contentWidth times a share of 339, rounded by adding 0.5 before
        // truncating. For 972 this gives a cover of 358 (125/339), a thumbnail row of 201
        // (70/339), a bottom shade of 158 (55/339) and a play icon offset of 70 (24.5/339).
        coverHeight = (int) (contentWidth * 125f / 339f + 0.5f);
        imagesHeight = (int) (contentWidth * 70f / 339f + 0.5f);
        bottomHeight = (int) (contentWidth * 55f / 339f + 0.5f);
        playIconTopMargin = (int) (contentWidth * 24.5f / 339f + 0.5f);
    }

    /**
     * With a footer, the last position (getItemCount() - 1, equal to dataList.size()) is the
     * footer; every other position is a card.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasFooter && position == getItemCount() - 1) {
            return typeFooter;
        }
        return typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == typeFooter) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_material_no_more_item, parent, false);
            viewHolder = new FooterViewHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.dk_shortvideo_music_montage_detail_item, parent, false);
            viewHolder = new MontageViewHolder(itemView);
        }
        return viewHolder;
    }

    /**
     * In a GridLayoutManager every position spans the full row, so each card and the footer take a
     * row of their own whatever the span count.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return gridManager.getSpanCount();
                }
            });
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Footer positions return before dataList is read, since the footer's index equals
     * dataList.size() and would be out of range.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == typeHeader || getItemViewType(position) == typeFooter)
            return;

        // Held as final so the click listeners below can capture it; it is the position at bind
        // time.
        final int pos = position;

        if (!(holder instanceof MontageViewHolder))
            return;

        if (dataList.get(pos) != null) {
            final MontageViewHolder viewHolder = (MontageViewHolder) holder;

            viewHolder.root.setRadius(10f);
            viewHolder.root.setSize(contentWidth, coverHeight);

            final OpusInfo entity = dataList.get(pos);

            viewHolder.position = pos;

            // RecyclerView item params extend MarginLayoutParams, so the cast holds. Height and
            // margins are rewritten on every bind because holders are recycled.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.height = coverHeight;

            // Side margins equal the two paddings subtracted in the constructor, so the card is
            // exactly contentWidth wide. The bottom margin is 0, so each card's top margin alone
            // spaces it from the one above.
            params.setMargins(itemPadding, itemPadding, itemPadding, 0);

            viewHolder.itemView.setLayoutParams(params);

            final ViewGroup.LayoutParams image_lp = viewHolder.cover.getLayoutParams();
            image_lp.height = coverHeight;
            viewHolder.cover.setLayoutParams(image_lp);
            viewHolder.cover.setVisibility(View.GONE);

            final ViewGroup.LayoutParams imgs_layout_lp = viewHolder.imagesLayout.getLayoutParams();
            imgs_layout_lp.height = imagesHeight;
            viewHolder.imagesLayout.setLayoutParams(imgs_layout_lp);

            final ViewGroup.LayoutParams bottom_bg_lp = viewHolder.bottomBackground.getLayoutParams();
            bottom_bg_lp.height = bottomHeight;
            viewHolder.bottomBackground.setLayoutParams(bottom_bg_lp);

            final RelativeLayout.LayoutParams play_icon_lp = (RelativeLayout.LayoutParams) viewHolder.playIcon.getLayoutParams();
            play_icon_lp.setMargins(0,playIconTopMargin,0,0);
            viewHolder.playIcon.setLayoutParams(play_icon_lp);

            AvatarLoader.loadAvatar(viewHolder.avatar,entity.getImg());
            viewHolder.nickName.setText(entity.getNick_name());

            // Avatar and nickname both open the author's home page using the id from getKugou_id,
            // apart from the card tap below.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openUserHome((Context) activity, entity.getKugou_id());
                }
            });

            viewHolder.nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openUserHome((Context) activity, entity.getKugou_id());
                }
            });

            viewHolder.likeCount.setText(formatCount(entity.getLikes()));

            // The cast holds because dataList is the ArrayList created at its declaration and is
            // never reassigned. The listener gets that live list, not a copy, along with the
            // bind-time position.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMontageClick((ArrayList<OpusInfo>) dataList,pos);
                    }
                }
            });

            // Each slot loads only if covers has that index. A null or short array clears the
            // remaining slots.
            if (entity.covers != null && entity.covers.length > 0) {
                ImageLoader.loadUrlImage(viewHolder.image1, entity.covers[0], R.color.fx_sv_img_emtry, false);
            } else {
                viewHolder.image1.setImageURI((String) null);
            }

            if (entity.covers != null && entity.covers.length > 1) {
                ImageLoader.loadUrlImage(viewHolder.image2,entity.covers[1],R.color.fx_sv_img_emtry,false);
            } else {
                viewHolder.image2.setImageURI((String) null);
            }

            if (entity.covers != null && entity.covers.length > 2) {
                ImageLoader.loadUrlImage(viewHolder.image3,entity.covers[2],R.color.fx_sv_img_emtry,false);
            } else {
                viewHolder.image3.setImageURI((String) null);
            }

            if (entity.covers != null && entity.covers.length > 3) {
                ImageLoader.loadUrlImage(viewHolder.image4,entity.covers[3],R.color.fx_sv_img_emtry,false);
            } else {
                viewHolder.image4.setImageURI((String) null);
            }

            // A GIF cover is used as is; otherwise the static list cover gets the size from
            // getCoverSize appended. When both are empty, url stays null and no controller is set.
            String url = null;
            if (!TextUtils.isEmpty(entity.getGif_cover())) {
                url = entity.getGif_cover();
            } else if (!TextUtils.isEmpty(entity.getListShowCover())) {
                url = ImageUrlUtils.appendSize(entity.getListShowCover(), getCoverSize());
            }

            if (!TextUtils.isEmpty(url)) {
                // setOldController hands the cover's previous controller to Fresco so it can be
                // reused when the holder is rebound.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(url).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // An animated image starts only if autoPlay is on and the card's view
                        // passes ViewUtils.isVerticallyVisible with ratio 1.0f when the final
                        // image arrives. Nothing here starts it later on scroll.
                        if (animatable != null && autoPlay && ViewUtils.isVerticallyVisible(holder.itemView, 1.0f)) {
                            animatable.start();
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                    }
                }).setOldController(viewHolder.cover.getController()).build();
                viewHolder.cover.setController(controller);
            }
        }
    }

    private String getCoverSize() {
        return "373x497";
    }

    /**
     * Counts above 10000 are shown in units of ten thousand with one decimal in the default
     * locale, plus the unit character. For example, 12345 gives 1.2 with the suffix, while exactly
     * 10000 stays 10000.
     */
    private static String formatCount(int num) {
        return num > 10000 ? String.format(Locale.getDefault(), "%.1f", num / 10000d) + "万" : num + "";
    }

    /**
     * One more than dataList.size() when hasFooter is set; getItemViewType relies on this to place
     * the footer last.
     */
    @Override
    public int getItemCount() {
        return dataList.size() + getFooterCount();
    }

    /**
     * Looks only at the data, so a list showing just the footer still counts as empty.
     */
    public boolean isEmpty() {
        return dataList == null ? true : dataList.isEmpty();
    }

    public void setOnItemClickListener(OnMontageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds to the end and notifies the inserted range from the old size. With 20 cards and 10 new
     * ones, positions 20 to 29 are inserted and the footer moves behind them; a null list is
     * ignored.
     */
    public void appendData(List<OpusInfo> list) {
        int size = dataList.size();

        if (list != null) {
            dataList.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * Replaces the contents in place, which keeps the ArrayList that the click cast relies on.
     * list must not be null, since ArrayList.addAll throws on null.
     */
    public void setData(List<OpusInfo> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public List<OpusInfo> getData() {
        return dataList;
    }

    /**
     * Only sets the flag; getItemCount and getItemViewType read it on their next call.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }

    public class MontageViewHolder extends RecyclerView.ViewHolder {

        public int position;

        public SvRoundRectRatioRelativeLayout root;

        public SimpleDraweeView cover;//整体封面图

        public LinearLayout imagesLayout;//4张封面容器
        public SimpleDraweeView image1,image2,image3,image4;

        public ImageView playIcon;//播放按钮

        public View bottomBackground;//底部背景

        public SimpleDraweeView avatar;//头像
        public TextView nickName;//昵称
        public TextView likeCount;


        public MontageViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.dk_music_montage_item_layout);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.fx_video_webp_img);

            imagesLayout = (LinearLayout) itemView.findViewById(R.id.dk_montage_imgs_layout);
            image1 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_1);
            image2 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_2);
            image3 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_3);
            image4 = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_img_4);

            playIcon = (ImageView) itemView.findViewById(R.id.dk_montage_play_icon);

            bottomBackground = itemView.findViewById(R.id.dk_montage_bottom_bg);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.dk_montage_avatar);
            nickName = (TextView) itemView.findViewById(R.id.dk_montage_nick_name);
            likeCount = (TextView) itemView.findViewById(R.id.dk_montage_like_nums);
            root.setRadius(10);
        }

    }


    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the adapter's whole data list and the tapped card's index into it.
     */
    public interface OnMontageClickListener {
        void onMontageClick(ArrayList<OpusInfo> dataList,int position);
    }

}
