/*
 * Feeds a RecyclerView with song MV cards. setData replaces the held list, remembers a list type
 * and refreshes the view. Each holder is created by inflating a card layout and resizing it from
 * the image bounds and padding given to the constructor; the last position has its own view type,
 * so its card also gets padding on the right. Binding loads a rounded cover and fills in the song
 * name and video count. A click passes the entity, its bound position and the current list type to
 * the listener.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.helper.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类介绍: 主页围绕歌曲的相关MV 分类适配器
 *
 */

public class MusicMvAdapter extends com.zaltatro.fanxing.core.common.base.HolderAdapter {
    /**
     * The adapter's own list of entries; setData clears and refills it, so later changes to the
     * caller's list do not show here.
     */
    private List<SVMusicMVInfoEntity> items2 = new ArrayList<>();
    /**
     * Passed back with every click; it stays 1 until setData sets it.
     */
    private int listType = 1;
    private CategoryParentAdapter.CategoryItemClickListener listener;
    private int itemWidth;
    private int itemHeight;
    private int padding;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createItemHolder(group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    /**
     * imgBounds must hold at least two values: index 0 is the cover width and index 1 the cover
     * height, and every card uses both.
     */
    public MusicMvAdapter(CategoryParentAdapter.CategoryItemClickListener listener, int[] imgBounds, int padding) {
        this.listener = listener;
        this.itemWidth = imgBounds[0];
        this.itemHeight = imgBounds[1];
        this.padding = padding;
    }

    public void setData(List<SVMusicMVInfoEntity> list, int listType) {
        this.listType = listType;
        // A null list simply leaves the adapter empty.
        items2.clear();
        if (list != null) {
            items2.addAll(list);
        }
        notifyDataSetChanged();
    }

    public BaseRecyclerAdapter.BaseViewHolder<AreaInfo> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sv_music_mv_info_item, parent, false);
        MusicMvViewHolder viewHolder = new MusicMvViewHolder(view);
        adjustItemLayout(viewHolder, viewType);
        return viewHolder;
    }

    private void adjustItemLayout(MusicMvViewHolder viewHolder, int viewType) {
        if (viewHolder == null) {
            return;
        }
        if (viewHolder.itemView != null) {
            // If the root has no layout params the method returns here, so the cover is not sized
            // either.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            // With itemWidth 300 and padding 20, an ordinary card is 320 wide with 20 on the left
            // only, while the last card (view type 1) is 340 wide with 20 on both sides.
            if (viewType != 1) {
                layoutParams.width = itemWidth + padding;
                viewHolder.itemView.setPadding(padding, 0, 0, 0);
            } else {
                layoutParams.width = itemWidth + padding * 2;
                viewHolder.itemView.setPadding(padding, 0, padding, 0);
            }
            viewHolder.itemView.setLayoutParams(layoutParams);
        }
        if (viewHolder.childItemView != null && viewHolder.childItemView.getCoverIv() != null) {
            // The cast requires the cover's parent to be a RelativeLayout; the cover gets exactly
            // the given bounds, and the padding stays outside it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.childItemView.getCoverIv().getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                viewHolder.childItemView.getCoverIv().setLayoutParams(layoutParams);
            }
        }
    }


    public void bindItemHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        final SVMusicMVInfoEntity svMusicMVEntity = items2.get(position);
        if (svMusicMVEntity != null) {
            MusicMvViewHolder viewHolder = (MusicMvViewHolder) holder;
            SVMusicInfoChildItemView childItemView = viewHolder.childItemView;
            viewHolder.position2 = position;
            // The cover is requested at a fixed 200x200 size, whatever itemWidth and itemHeight
            // are.
            String url = ImageUrlUtils.buildSizedUrl(svMusicMVEntity.cover, "200x200");
            DraweeHelper.forView(childItemView.getCoverIv())
                    .url(url)
                    .rounding(RoundingParams.fromCornersRadius(ScreenUtils.dp2px(childItemView.getCoverIv().getContext(), 4)))
                    .placeholder(R.color.fx_sv_img_emtry)
                    .load();
            childItemView.getNameTv().setText(svMusicMVEntity.song_name);
            // The video count is formatted by StringUtils.formatCount and inserted into a string
            // resource.
            childItemView.getCountTv().setText(childItemView.getContext().getResources().getString(R.string.sv_music_mv_video_count_text, StringUtils.formatCount(svMusicMVEntity.videos)));

            // A new listener is set on each bind and captures this position and entity; listType
            // is read only when the click happens, so a later setData changes what is reported.
            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, svMusicMVEntity, position, listType);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items2 == null ? 0 : items2.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 1, so with a single item, position 0 is both first and
        // last. View types are fixed when a holder is created, so the trailing padding stays with
        // type-1 holders.
        return (position == (getItemCount() - 1)) ? 1 : 0;
    }

    public static class MusicMvViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public SVMusicInfoChildItemView childItemView;
        public int position2;

        public MusicMvViewHolder(View itemView) {
            super(itemView);
            // The inflated root must itself be an SVMusicInfoChildItemView, as this cast assumes.
            this.childItemView = (SVMusicInfoChildItemView) itemView;
        }

        @Override
        public void bind(Object obj) {
            bindData((AreaInfo) obj);
        }

        public void bindData(AreaInfo areaInfo) {

        }
    }
}
