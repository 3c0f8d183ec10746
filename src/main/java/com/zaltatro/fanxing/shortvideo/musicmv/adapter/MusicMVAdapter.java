/*
 * Binds music MV entries to square grid cells and forwards taps to a single listener. The
 * constructor computes the cover side once from the screen width. createItemViewHolder inflates
 * each cell and applies that size. Both onBindViewHolder overloads route into bindViewHolder,
 * which records the position and calls bindData with the entry from items. bindData fills in the
 * cover, name and video count, then installs a click handler that reports the entry and the
 * holder's latest bound position to the listener set through setOnItemClickListener.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.model.base.AreaInfo;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;

public class MusicMVAdapter extends HolderAdapter {
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Cover width and height, shared by every holder this adapter creates.
     */
    private int[] itemSizes = new int[2];

    public interface OnItemClickListener {
        void onItemClick(View v, AreaInfo data, int position);
    }

    public MusicMVAdapter() {
        // Three columns share the screen width after 4 × 5dp of spacing is removed. That 20dp
        // matches the 2.5dp list margins plus the 2.5dp the grid decoration adds on both sides of
        // each of three cells. At 1080px wide and 3px per dp: (1080 − 60) / 3 = 340px.
        this.itemSizes[0] = ((ScreenUtils.getScreenWidth(AppGlobal.getApplication()) - (ScreenUtils.dp2px(AppGlobal.getApplication(), 5.0f) * 4)) / 3);
        this.itemSizes[1] = this.itemSizes[0];
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_music_mv_info_item, parent, false));
        holder.setCoverSize(this.itemSizes);
        return holder;
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // Stored before bindData because the click handler reads this field only when tapped, so
        // it reports the holder's current position even after the view is recycled.
        holder.boundPosition = position;
        holder.bindData((SVMusicMVInfoEntity) this.items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createItemViewHolder(viewGroup, position);
    }

    public class ItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public SVMusicInfoChildItemView childView;
        public int boundPosition;

        @Override
        public void bind(Object info) {
            bindData((SVMusicMVInfoEntity) info);
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.childView = (SVMusicInfoChildItemView) itemView;
        }

        /**
         * Writes into the cover's existing layout params; it is called once per holder, right
         * after inflation and before the view is laid out.
         */
        public void setCoverSize(int[] size) {
            ViewGroup.LayoutParams lp = this.childView.getCoverIv().getLayoutParams();
            lp.width = size[0];
            lp.height = size[1];
        }

        public void bindData(final SVMusicMVInfoEntity data) {
            if (data == null) {
                // INVISIBLE, so the cell keeps its grid slot. Clearing the listener stops a
                // recycled view firing clicks for a previous item.
                this.childView.setVisibility(View.INVISIBLE);
                this.childView.setOnClickListener(null);
                return;
            }
            // Loads a 200x200 variant of the cover with 4dp rounded corners and shows a
            // placeholder until it arrives.
            DraweeHelper.forView(this.childView.getCoverIv()).load(ImageUrlUtils.buildSizedUrl(data.cover, "200x200")).setRoundingParams(RoundingParams.fromCornersRadius((float) ScreenUtils.dp2px(this.childView.getCoverIv().getContext(), 4.0f))).setPlaceholder(R.drawable.dk_shape_dark_corners_4radius).apply();
            this.childView.getNameTv().setText(data.song_name);
            this.childView.getCountTv().setText(this.childView.getContext().getResources().getString(R.string.sv_music_mv_video_count_text, new Object[]{StringUtils.formatCount(data.videos)}));
            this.childView.setVisibility(View.VISIBLE);
            // A new listener is installed on every bind and captures data, so each tap reports the
            // entry shown at that moment.
            this.childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MusicMVAdapter.this.itemClickListener != null) {
                        MusicMVAdapter.this.itemClickListener.onItemClick(v, data, ItemViewHolder.this.boundPosition);
                    }
                }
            });
        }
    }
}
