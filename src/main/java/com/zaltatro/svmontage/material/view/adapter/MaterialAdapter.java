/*
 * Fills a three-column grid for a material picker from VideoMaterialItem entries. Each entry's
 * getType picks the cell: 0 a material card, 1 a category title, 2 a no-more footer, 3 a local
 * item, 4 a search result. Types 0, 3 and 4 take one span each and all others fill a row. Cell
 * sizes are fixed in the constructor from the screen width and spacing. Card state comes from the
 * MaterialDataSource selection, and taps go to the MaterialClickListener. filterUnusable drops
 * items that a MaterialCheck marks as unusable and refreshes the whole list.
 */
package com.zaltatro.svmontage.material.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.UrlTagUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.FrescoImageView;
import com.zaltatro.shortvideoapp.widget.SVRoundRelativeLayout;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PlayerViewBinder;
import com.zaltatro.svmontage.material.model.bean.MaterialCheck;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.view.deleget.MaterialPlayerView;

import java.util.Iterator;
import java.util.List;

public class MaterialAdapter extends HolderAdapter<VideoMaterialItem, BaseRecyclerAdapter.BaseViewHolder<VideoMaterialItem>> {

    private final Context context;
    private final int spacing;
    private final int screenWidth;
    private int[] itemSizes;
    private final int cornerRadius;
    int coverWidth;
    int coverHeight;
    private String keyword;
    private MaterialDataSource selectedCollection;
    private MaterialClickListener listener;
    /**
     * Multiplied by itemSize to give the card height in updateHeight and coverHeight, but divided
     * into itemSize for the second entry of itemSizes.
     */
    float itemRatio = 1.338983f;
    /**
     * Height-to-width ratio for search result cells.
     */
    float searchRatio = 1.648305f;
    int itemSize = 0;

    /**
     * Four spacings leave room for three columns. With a 1080 px screen and spacing 10, itemSize =
     * (1080 - 40) / 3 = 346, itemHeight = (int)(346 / 1.338983) = 258, coverWidth = 360, and
     * coverHeight = (int)(346 * 1.338983) + 10 = 463 + 10 = 473. The screen width is read once, so
     * these sizes do not follow later changes in width.
     */
    public MaterialAdapter(Context context, MaterialDataSource selectedCollection, int spacing) {
        this.context = context;
        this.selectedCollection = selectedCollection;
        this.spacing = spacing;
        cornerRadius = ScreenUtils.dpToPx(AppGlobal.getApplication(), 4);
        screenWidth = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
        itemSize = (screenWidth - spacing * 4) / 3;
        int itemHeight = (int) (itemSize / itemRatio);
        itemSizes = new int[]{itemSize, itemHeight};
        coverWidth = screenWidth / 3;
        coverHeight = (int) (itemSize * itemRatio) + spacing;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The span lookup is installed only when the RecyclerView already has a GridLayoutManager at
     * attach time; other managers keep their own sizing.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    return (itemViewType == 0 || itemViewType == 3 || itemViewType == 4) ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The cell type comes from the item itself, so each item's getType must return one of the
        // types handled below.
        return getItem(position).getType();

    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<VideoMaterialItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder holder;
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sv_material_title_item, parent, false);
            holder = new TitleViewHolder(itemView);
        } else if (viewType == 0) {
            itemView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sv_material_item, parent, false);
            holder = new MaterialViewHolder(itemView);
        } else if (viewType == 4) {
            itemView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sv_material_search_item, parent, false);
            holder = new SearchViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sv_material_no_more_item, parent, false);
            holder = new NoMoreViewHolder(itemView);
        } else if (viewType == 3) {
            itemView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sv_material_local_item, parent, false);
            holder = new LocalViewHolder(itemView);
        } else {
            // Any other type falls back to the superclass's holder.
            return super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        // The holder's position is set before the superclass bind; TitleViewHolder reads position
        // when it sets its top padding.
        holder.setPosition(position);
        super.onBindViewHolder(holder, position);
    }

    /**
     * A selected item is checked and enabled. An unselected one is enabled only while the
     * selection is not empty, so with nothing selected every unchecked box is disabled.
     */
    public void updateCheckState(VideoMaterialItem item, MaterialViewHolder holder) {
        boolean selected = selectedCollection.containsItem(item);
        if (selected) {
            holder.checkView.setChecked(true);
            holder.checkView.setEnabled(true);
        } else {
            holder.checkView.setChecked(false);
            holder.checkView.setEnabled(!selectedCollection.isEmpty());
        }
    }

    public void setItemClickListener(MaterialClickListener listener) {
        this.listener = listener;
    }

    public interface MaterialClickListener {

        void onCoverClick(ImageView coverView, VideoMaterialItem item, RecyclerView.ViewHolder holder);

        void onCheckClick(CheckView checkView, VideoMaterialItem item, RecyclerView.ViewHolder holder);

        void onMoreClick(VideoMaterialItem item); //查看分类更多
    }

    public class MaterialViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoMaterialItem> implements View.OnClickListener, PlayerViewBinder {
        public VideoMaterialItem item;
        public final SVRoundRelativeLayout roundLayout;
        public final FrescoImageView cover;
        public final TextView duration;
        public final FrameLayout playerContainer;
        public final View loadingView;
        public final View retryView;
        public final CheckView checkView;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            roundLayout = (SVRoundRelativeLayout) itemView.findViewById(R.id.rl);
            roundLayout.setRoundLayoutRadius(cornerRadius);
            roundLayout.setRoundMode(255);
            cover = (FrescoImageView) itemView.findViewById(R.id.sv_material_cover);
            duration = (TextView) itemView.findViewById(R.id.tv_material_duration);
            playerContainer = (FrameLayout) itemView.findViewById(R.id.fl_player_container);
            loadingView = itemView.findViewById(R.id.sv_small_loading);
            retryView = itemView.findViewById(R.id.sv_retry);
            checkView = (CheckView) itemView.findViewById(R.id.check_view);
            cover.setOnClickListener(this);
            checkView.setOnClickListener(this);
            retryView.setOnClickListener(this);
            // Select mode 2 hides the check box on every card built while that mode is set;
            // holders created earlier keep theirs.
            if (SelectionSpec.getInstance().selectMode == 2) {
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The retry view reports the same cover click as the cover, so the listener
                // handles both. Taps are ignored while no listener is set.
                if (v == cover || v == retryView) {
                    listener.onCoverClick(cover, item, this);
                } else if (v == checkView) {
                    listener.onCheckClick(checkView, item, this);
                }
            }
        }

        @Override
        public void bindItem(VideoMaterialItem item) {
            // A null item binds nothing, and the holder keeps whatever it showed before.
            if (item != null) {
                this.item = item;
                updateHeight();
                loadCover(this.item.firstFrameImg);
                duration.setText(formatDuration(item.duration));
                updateCheckState(item, this);
            }
        }

        public void updateHeight() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Same height as coverHeight: 473 px in the constructor example.
            layoutParams.height = (int) (itemSize * itemRatio) + spacing;
        }

        /**
         * Takes 50 ms off durations above 50 ms, then converts to seconds rounded to one decimal:
         * 3050 ms becomes 3000 ms, then 3.0, then "3.0s" if roundFloat keeps the trailing zero; 40
         * ms stays 40, giving 0.04 before rounding.
         */
        public String formatDuration(long duration) {
            return StringUtils.roundFloat((duration > 50 ? duration - 50 : duration) / 1000f, 1) + "s";
        }

        public void loadCover(String packageImg) {
            // Skips an empty URL, or a URL that UrlTagUtils reports as already on this cover, so
            // rebinding the same item does not reload it. The tag set below is what that
            // comparison reads on the next bind.
            if (cover == null || TextUtils.isEmpty(packageImg) || UrlTagUtils.isSameUrl(cover, packageImg)) {
                return;
            }
            cover.setTag(packageImg);
            DraweeHelper.forView(cover).load(this.item.firstFrameImg).resize(coverWidth, coverHeight).placeholder(R.color.fx_sv_img_emtry).display();
        }

        /**
         * ViewGroup.addView throws if the player view still has a parent, so callers must detach
         * it from its previous container first.
         */
        @Override
        public void bindPlayerView(MaterialPlayerView playerView) {
            playerContainer.addView(playerView);
        }
    }

    public class LocalViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoMaterialItem> implements View.OnClickListener {
        private VideoMaterialItem item;
        private final SVRoundRelativeLayout roundLayout;
        private final FrescoImageView cover;

        public LocalViewHolder(View itemView) {
            super(itemView);
            roundLayout = (SVRoundRelativeLayout) itemView.findViewById(R.id.rl);
            roundLayout.setRoundLayoutRadius(cornerRadius);
            roundLayout.setRoundMode(255);
            cover = (FrescoImageView) itemView.findViewById(R.id.sv_material_cover);
            cover.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (v == cover) {
                    listener.onCoverClick(cover, item, this);
                }
            }
        }

        /**
         * Unlike the card, there is no null check and no same-URL check, so the cover reloads on
         * every bind.
         */
        @Override
        public void bindItem(VideoMaterialItem item) {
            this.item = item;
            updateHeight();
            if (!TextUtils.isEmpty(this.item.firstFrameImg)) {
                DraweeHelper.forView(cover).load(this.item.firstFrameImg).resize(coverWidth, coverHeight).placeholder(R.color.fx_sv_img_emtry).display();
            }
        }

        public void updateHeight() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = (int) (itemSize * itemRatio) + spacing;
        }
    }

    /**
     * Inherits the card's cover, duration, check box and clicks; only the title and the height
     * differ.
     */
    public class SearchViewHolder extends MaterialViewHolder {

        private final TextView titleView;
        int highlightColor = ContextCompat.getColor(context, R.color.textColor_highlight);

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bindItem(VideoMaterialItem item) {
            // Runs the card binding first; that binding calls the overridden updateHeight below.
            super.bindItem(item);
            if (item != null) {
                // A null result from highlightMatch leaves the previous title text in place.
                CharSequence spanned = StringUtils.highlightMatch(StringUtils.nullToEmpty(item.title), keyword, highlightColor);
                if (spanned != null) {
                    titleView.setText(spanned);
                }
            }
        }

        /**
         * No spacing is added here: (int)(346 * 1.648305) = 570 px in the constructor example.
         */
        @Override
        public void updateHeight() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = (int) (itemSize * searchRatio);
        }
    }

    private class NoMoreViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoMaterialItem> {

        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The footer shows only its layout and binds no data.
         */
        @Override
        public void bindItem(VideoMaterialItem videoMaterialItem) {

        }
    }

    private class TitleViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoMaterialItem> implements View.OnClickListener {

        private final TextView titleView;
        private final TextView moreView;
        private VideoMaterialItem item;
        /**
         * Despite their names, both values are used as top padding in bindItem.
         */
        int leftPadding = ScreenUtils.dpToPx(AppGlobal.getApplication(), 7);
        int rightPadding = ScreenUtils.dpToPx(AppGlobal.getApplication(), 15);

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_material_title);
            moreView = itemView.findViewById(R.id.tv_material_more);
        }

        public void bindItem(VideoMaterialItem item) {
            if (item != null) {
                this.item = item;
                titleView.setText(StringUtils.nullToEmpty(this.item.catalogName));
                moreView.setVisibility(this.item.hasMore ? View.VISIBLE : View.INVISIBLE);
                moreView.setOnClickListener(this);
            }
            // Runs even for a null item: the cell at position 0 gets 7 dp of top padding and any
            // other position 15 dp.
            itemView.setPadding(itemView.getPaddingLeft(), position == 0 ? leftPadding : rightPadding, itemView.getPaddingRight(), itemView.getPaddingBottom());
        }

        @Override
        public void onClick(View v) {
            // Unlike the other holders, this handler calls the listener without checking it for
            // null.
            if (moreView == v) {
                listener.onMoreClick(this.item);
            }
        }
    }

    /**
     * Removes every item that has a check entry with the same videoId and canUse false. Entries
     * marked usable, or for other ids, are skipped. Example: items A, B, C with checks {B: false,
     * C: true} leave A and C. The break stops after one removal, since a second Iterator.remove on
     * the same element would throw. The whole list is then redrawn.
     */
    public void filterUnusable(MaterialCheck materialCheck) {
        Iterator<VideoMaterialItem> iterator = items.iterator();
        List<MaterialCheck.ListBean> checkData = materialCheck.getList();
        while (iterator.hasNext()) {
            VideoMaterialItem item = iterator.next();
            for (MaterialCheck.ListBean bean : checkData) {
                String checkVideoId = bean.videoId;
                boolean checkStatus = bean.canUse;
                if (checkStatus || !TextUtils.equals(item.videoId, checkVideoId)) {
                    continue;
                }
                iterator.remove();
                break;
            }

        }
        notifyDataSetChanged();
    }
}
