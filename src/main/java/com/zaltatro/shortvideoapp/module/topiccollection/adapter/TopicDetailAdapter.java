/*
 * Feeds a RecyclerView with an optional header view followed by a grid of opus cover tiles, three
 * per row, sized from the screen width at construction. When a header is set it takes adapter
 * position 0 and spans the whole row, so every data lookup goes through getDataPosition, which
 * shifts the adapter position back by one. Each tile shows a cover, a view count, a rank badge for
 * the first three entries and a label icon chosen by the entry's label type. The cover is the gif
 * cover when present, otherwise a sized static cover. Data arrives through setData or appendData,
 * and taps go to the click listener with the whole list and the tapped index.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.adapter;

import android.app.Activity;
import android.graphics.drawable.Animatable;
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
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Size string handed to ImageUrlUtils.getSizedUrl for static covers; gif covers are loaded by
     * their own URL without it.
     */
    private static final String IMAGE_SIZE = "373x497";

    /**
     * View types returned by getItemViewType; TYPE_HEADER is produced only at position 0 while a
     * header view is set.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    /**
     * Read each time a cover finishes loading, so changing it later does not start or stop
     * animations that have already loaded.
     */
    private boolean autoPlay = true;

    /**
     * Passing null removes the header; the full refresh is needed because adding or removing the
     * header shifts every data item by one position.
     */
    public void setHeaderView(View header) {
        headerView = header;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored header View is wrapped as is rather than inflated, so the adapter has a
        // single header view instance.
        if (headerView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }
        // Inflated against the parent but not attached, so the view gets the RecyclerView's layout
        // params, which onBindViewHolder later casts to MarginLayoutParams.
        View view = LayoutInflater.from(activity).inflate(R.layout.fx_shortvideo_music_detail_item, parent, false);
        return new OpusViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only grid layouts get a span lookup; with any other layout manager the header is laid
        // out like an item. The lookup is installed here, so the layout manager has to be set on
        // the RecyclerView before this adapter is attached.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = TopicDetailAdapter.this.getItemViewType(position);
                    // The header takes the full span count, for example all 3 columns, while each
                    // tile takes one column.
                    return (viewType == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }
        // Index into opusList, not the adapter position: with a header, adapter position 4 maps to
        // data index 3.
        int pos = getDataPosition(holder);
        if (holder instanceof OpusViewHolder) {
            if (opusList.get(pos) == null) {
                return;
            }
            OpusViewHolder viewHolder = (OpusViewHolder) holder;
            final OpusInfo entity = opusList.get(pos);
            viewHolder.position = pos;
            // RecyclerView item layout params extend MarginLayoutParams, so this cast holds for
            // views inflated against the RecyclerView parent.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.height = itemHeight;
            // The column is the data index mod 3. Column 0 also gets a left margin, and every tile
            // gets top and right margins. No bottom margin is set, because the next row's top
            // margin supplies the vertical gap.
            if (pos % 3 == 0) {
                params.setMargins(itemSpacing, itemSpacing, itemSpacing, 0);
            } else if (pos % 3 == 1) {
                params.setMargins(0, itemSpacing, itemSpacing, 0);
            } else if (pos % 3 == 2) {
                params.setMargins(0, itemSpacing, itemSpacing, 0);
            }
            viewHolder.itemView.setLayoutParams(params);
            // Both label icons are set in every branch, so a recycled holder never keeps the
            // previous entry's label. Types 2 and 4 show the star icon with different drawables,
            // type 5 shows the other icon, and any other type hides both.
            if (entity.getLable_type() == 2) {
                viewHolder.starStatusIcon.setImageResource(R.drawable.dk_pub_label_img_cases_70x30);
                viewHolder.starStatusIcon.setVisibility(View.VISIBLE);
                viewHolder.cgcStatusIcon.setVisibility(View.GONE);
            } else if (entity.getLable_type() == 5) {
                viewHolder.cgcStatusIcon.setVisibility(View.VISIBLE);
                viewHolder.starStatusIcon.setVisibility(View.GONE);
            } else if (entity.getLable_type() == 4) {
                viewHolder.starStatusIcon.setImageResource(R.drawable.dk_pub_label_img_yc_70x30);
                viewHolder.starStatusIcon.setVisibility(View.VISIBLE);
                viewHolder.cgcStatusIcon.setVisibility(View.GONE);
            } else {
                viewHolder.starStatusIcon.setVisibility(View.GONE);
                viewHolder.cgcStatusIcon.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams imageParams = viewHolder.coverImage.getLayoutParams();
            imageParams.height = itemHeight;
            viewHolder.coverImage.setLayoutParams(imageParams);
            // Rank badges follow the data index, so the header never counts toward a rank. Indexes
            // 0, 1 and 2 get the 1st, 2nd and 3rd badges, and all other tiles hide the badge to
            // clear recycled state.
            if (pos == 0) {
                viewHolder.rankIcon.setImageResource(R.drawable.fx_pub_label_icon_1st_44x44);
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
            } else if (pos == 1) {
                viewHolder.rankIcon.setImageResource(R.drawable.fx_pub_label_icon_2nd_44x44);
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
            } else if (pos == 2) {
                viewHolder.rankIcon.setImageResource(R.drawable.fx_pub_label_icon_3rd_44x44);
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rankIcon.setVisibility(View.GONE);
            }
            viewHolder.viewsText.setText(StringUtils.formatCount(entity.getViews()));

            // pos is captured at bind time. The listener receives the adapter's own list, and the
            // cast holds because opusList stays the ArrayList created with the field.
            viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((ArrayList) opusList, pos);
                    }
                }
            });

            // The gif cover takes precedence over the static cover, and only the static cover is
            // resized with IMAGE_SIZE; when both are empty no new controller is set.
            String url = null;
            if (!TextUtils.isEmpty(entity.getGif_cover())) {
                url = entity.getGif_cover();
            } else if (!TextUtils.isEmpty(entity.getListShowCover())) {
                url = ImageUrlUtils.getSizedUrl(entity.getListShowCover(), getImageSize());
            }
            if (!TextUtils.isEmpty(url)) {
                // setOldController lets Fresco reuse the holder's existing controller when the
                // view is rebound.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(url).
                        setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                // An animated image starts only if autoPlay is on and the tile
                                // passes the visibility check with ratio 1.0f at the moment
                                // loading ends.
                                if (animatable != null && autoPlay && ViewUtils.isVerticallyVisible(viewHolder.itemView, 1.0f)) {
                                    animatable.start();
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                            }
                        })
                        .setOldController(viewHolder.coverImage.getController()).build();
                viewHolder.coverImage.setController(controller);
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private int itemSpacing;
    private int itemHeight;
    private int itemWidth;
    private Activity activity;
    private View headerView;
    private List<OpusInfo> opusList = new ArrayList<OpusInfo>();
    private OnOpusClickListener listener;

    public TopicDetailAdapter(Activity context) {
        activity = context;
        itemSpacing = ScreenUtils.dip2px(context, 5.0f);
        // Screen width minus two spacings is split into three columns and rounded: width 1080 and
        // spacing 15 give (1080 - 30) / 3 = 350. Height keeps a 273:316 ratio, so 350 * 316 / 273
        // = 405.1, which rounds to 405.
        itemWidth = (int) (((ScreenUtils.getScreenWidth(context) - (itemSpacing * 2)) / 3.0f) + 0.5f);
        itemHeight = (int) ((itemWidth * 316.0f / 273.0f) + 0.5f);
    }

    private String getImageSize() {
        return IMAGE_SIZE;
    }

    /**
     * Adapter position minus one when a header is present; the result indexes opusList.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (headerView != null) {
            position = position - 1;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // The header counts as one item even with no data, so an empty list with a header still
        // shows the header.
        return isEmpty() ? (headerView == null ? 0 : 1) : (headerView == null ? opusList.size() : opusList.size() + 1);
    }

    public boolean isEmpty() {
        return opusList == null ? true : opusList.isEmpty();
    }

    public void setOnItemClickListener(OnOpusClickListener listener) {
        this.listener = listener;

    }

    /**
     * Notifies only the inserted range, offset by one when a header is present: appending 5
     * entries to 6 existing ones with a header inserts at adapter positions 7 to 11.
     */
    public void appendData(List<OpusInfo> list) {
        int lastIndex = opusList.size();
        opusList.addAll(list);
        notifyItemRangeInserted(headerView == null ? lastIndex : lastIndex + 1, list.size());
    }

    /**
     * Copies the given entries into the existing list instead of keeping the caller's list, so the
     * caller may change its own list afterwards.
     */
    public void setData(List<OpusInfo> list) {
        opusList.clear();
        opusList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changing it without a notify call leaves the RecyclerView out of step
     * with the data.
     */
    public List<OpusInfo> getOpusList() {
        return opusList;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            if (itemView == headerView) {

            }
        }

    }

    /**
     * Holds the tile's views, looked up once per holder; position records the data index from the
     * last bind.
     */
    public class OpusViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView coverImage, animatedCoverImage;
        TextView viewsText;
        ImageView rankIcon;
        public ImageView starStatusIcon,cgcStatusIcon;
        int position;

        public OpusViewHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.fx_video_webp_img);
            animatedCoverImage = (SimpleDraweeView) itemView.findViewById(R.id.fx_video_webp_anim_img);
            viewsText = (TextView) itemView.findViewById(R.id.fx_video_topic_detail_item_views_tv);
            rankIcon = (ImageView) itemView.findViewById(R.id.fx_video_topic_detail_item_position);
            starStatusIcon = (ImageView) itemView.findViewById(R.id.fx_video_star_status);
            cgcStatusIcon = (ImageView) itemView.findViewById(R.id.fx_video_cgc_status);
        }
    }

    /**
     * 视频点击接口
     */
    public interface OnOpusClickListener {
        /**
         * dataList is the adapter's live list, and position is the index in that list, not the
         * adapter position.
         */
        void onItemClick(ArrayList<OpusInfo> dataList, int position);
    }
}
