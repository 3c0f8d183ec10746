/*
 * Shows a music's videos as a three-column grid of cover cells with view counts, label badges and,
 * for the ranking order, top-three rank badges, plus an optional full-width footer at the end.
 * Cell width and height are computed once from screen width. Each bind sets the cell's height, its
 * margins by column, the visibility of every badge and its cover, because holders are recycled.
 * sortType, fixed at construction, decides whether rank badges show. Data enters through setData
 * or appendData, and a cover tap hands the full list and the position to an OnOpusClickListener.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.adapter;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OpusGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sort orders passed to the constructor as sortType; only TYPE_RANKING is checked, to show
     * rank badges.
     */
    public static int TYPE_RANKING = 1; //榜单
    public static int TYPE_LATEST  = 2;

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    private int itemMargin;
    private int itemWidth;
    private int itemHeight;

    private Activity activity;
    private List<OpusInfo> opusList = new ArrayList<>();

    private boolean autoPlay = true;
    private boolean hasFooter;
    private int sortType = TYPE_RANKING;

    private OnOpusClickListener listener;

    /**
     * Sizes cells for three columns from screen width. With 1080 px and 5 dp at 15 px, itemWidth =
     * (1080 - 30) / 3 = 350, and itemHeight = 350 * 316 / 273 = 405.1, which rounds to 405.
     */
    public OpusGridAdapter(Activity activity, int sortType) {
        this.activity = activity;
        this.sortType = sortType;

        itemMargin = ScreenUtils.dpToPx(activity, 5);
        itemWidth = (int) ((ScreenUtils.getScreenWidth(activity) - itemMargin * 2) / 3f + 0.5f);
        itemHeight = (int) (itemWidth * 316f / 273f + 0.5f);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_material_no_more_item, parent, false);
            viewHolder = new FooterViewHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.fx_shortvideo_music_detail_item, parent, false);
            viewHolder = new OpusViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's index equals opusList.size(), so it must return before the list is read.
        if (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER )
            return;

        final int pos = position;

        if (!(holder instanceof OpusViewHolder))
            return;

        if (opusList.get(pos) != null) {
            final OpusViewHolder viewHolder = (OpusViewHolder) holder;
            final OpusInfo entity = opusList.get(pos);

            viewHolder.position = pos;

            // Height and margins are rewritten on each bind because holders are recycled.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.height = itemHeight;

            // The column comes from pos % 3, which fits a three-span grid whose first item is at
            // position 0. Column 0 gets both side margins and columns 1 and 2 only a right one, so
            // each gap between cells is one margin. Every cell has a top margin and none at the
            // bottom.
            if (pos % 3 == 0) {
                params.setMargins(itemMargin, itemMargin, itemMargin, 0);
            } else if (pos % 3 == 1) {
                params.setMargins(0, itemMargin, itemMargin, 0);
            } else if (pos % 3 == 2) {
                params.setMargins(0, itemMargin, itemMargin, 0);
            }

            viewHolder.itemView.setLayoutParams(params);

            final ViewGroup.LayoutParams image_lp = viewHolder.cover.getLayoutParams();
            image_lp.height = itemHeight;
            viewHolder.cover.setLayoutParams(image_lp);

            // Both label icons are hidden first so a recycled holder never keeps the previous
            // video's label.
            viewHolder.starIcon.setVisibility(View.GONE);
            viewHolder.cgcIcon.setVisibility(View.GONE);
            // Label types 1 and 4 show the same star drawable, 3 shows the original drawable, and
            // 5 shows the separate CGC icon. Any other value leaves both icons hidden.
            if (entity.getLable_type() == 1) {
                viewHolder.starIcon.setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
                viewHolder.starIcon.setVisibility(View.VISIBLE);
            }else if (entity.getLable_type() == 3){//原创
                viewHolder.starIcon.setImageResource(R.drawable.dk_pub_label_img_original_70x30);
                viewHolder.starIcon.setVisibility(View.VISIBLE);
            } else if (entity.getLable_type() == 4) {
                viewHolder.starIcon.setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
                viewHolder.starIcon.setVisibility(View.VISIBLE);

            } else if (entity.getLable_type() == 5) {//CGC
                viewHolder.cgcIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.starIcon.setVisibility(View.GONE);
                viewHolder.cgcIcon.setVisibility(View.GONE);
            }
            //视频排名仅适用于榜单
            if (sortType == TYPE_RANKING) {
                // Ranks come straight from adapter position, so items 0, 1 and 2 get the first,
                // second and third badges. Every other position, and every non-ranking order,
                // hides the badge.
                if (pos == 0) { //第一名
                    viewHolder.positionIcon.setImageResource(R.drawable.fx_pub_label_icon_1st_44x44);
                    viewHolder.positionIcon.setVisibility(View.VISIBLE);
                } else if (pos == 1) { //第二名
                    viewHolder.positionIcon.setImageResource(R.drawable.fx_pub_label_icon_2nd_44x44);
                    viewHolder.positionIcon.setVisibility(View.VISIBLE);
                } else if (pos == 2) { //第三名
                    viewHolder.positionIcon.setImageResource(R.drawable.fx_pub_label_icon_3rd_44x44);
                    viewHolder.positionIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.positionIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.positionIcon.setVisibility(View.GONE);
            }

            // Same format as formatCount below: 25000 views show as 2.5 with the unit suffix.
            viewHolder.viewsText.setText(formatCount(entity.getViews()));

            // Only the cover is clickable. The cast holds because opusList is the ArrayList
            // created at its declaration and is never reassigned, and the listener gets that live
            // list with the bind-time position.
            viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpusClick((ArrayList<OpusInfo>) opusList,pos);
                    }
                }
            });

            // A GIF cover is used as is; only the static cover gets a size appended. If both are
            // empty, the cover is cleared.
            String url = null;
            if (!TextUtils.isEmpty(entity.getGif_cover())) {
                url = entity.getGif_cover();
            } else if (!TextUtils.isEmpty(entity.getListShowCover())) {
                url = ImageUrlUtils.appendSize(entity.getListShowCover(), getCoverSize());
            }

            // setOldController passes the cover's previous controller to Fresco for reuse when the
            // holder is rebound.
            if (!TextUtils.isEmpty(url)) {

                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(url).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // An animated cover starts only while autoPlay is on and the cell passes
                        // ViewUtils.isVerticallyVisible with ratio 1.0f as the final image
                        // arrives.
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
            } else {
                viewHolder.cover.setImageURI((Uri) null);
            }
        }
    }

    private String getCoverSize() {
        return "373x497";
    }

    /**
     * Counts above 10000 become tens of thousands with one decimal: 123456 gives 12.3 plus the
     * unit character, and 10000 itself stays 10000.
     */
    private static String formatCount(int num) {
        return num > 10000 ? String.format(Locale.getDefault(), "%.1f", num / 10000d) + "万" : num + "";
    }

    @Override
    public int getItemCount() {
        return opusList.size() + getFooterCount();
    }

    /**
     * Ignores the footer, so a grid showing only the footer counts as empty.
     */
    public boolean isEmpty() {
        return opusList == null ? true : opusList.isEmpty();
    }

    public void setOnItemClickListener(OnOpusClickListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies only the appended range starting at the old size, so existing cells keep their
     * binds; a null list is ignored.
     */
    public void appendData(List<OpusInfo> list) {
        int size = opusList.size();

        if (list != null) {
            opusList.addAll(list);
            notifyItemRangeInserted(size, list.size());
        }
    }

    /**
     * Replaces the contents in place, which keeps the ArrayList the click cast needs. list must
     * not be null, as ArrayList.addAll throws on null.
     */
    public void setData(List<OpusInfo> list) {
        opusList.clear();
        opusList.addAll(list);
        notifyDataSetChanged();
    }

    public List<OpusInfo> getData() {
        return opusList;
    }

    /**
     * Only sets the flag; the count and the footer position change on the next read.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public int getFooterCount() {
        return hasFooter ? 1 : 0;
    }


    /**
     * position keeps the bind-time index of the cell.
     */
    public class OpusViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView cover;
        public TextView viewsText;
        public ImageView positionIcon;
        public int position;
        public ImageView starIcon,cgcIcon;

        public OpusViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.fx_video_webp_img);
            viewsText = (TextView) itemView.findViewById(R.id.fx_video_topic_detail_item_views_tv);
            positionIcon = (ImageView) itemView.findViewById(R.id.fx_video_topic_detail_item_position);
            starIcon = itemView.findViewById(R.id.fx_video_star_status);
            cgcIcon = itemView.findViewById(R.id.fx_video_cgc_status);
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the adapter's whole list and the tapped cell's index into it.
     */
    public interface OnOpusClickListener {
        void onOpusClick(ArrayList<OpusInfo> opusList,int position);
    }

}
