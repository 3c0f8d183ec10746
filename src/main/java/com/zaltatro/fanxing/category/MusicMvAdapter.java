package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of the hot music MVs in a row of the category list: cover, song name and the
 * number of videos. A click reports the song, its position and the row's view type.
 */
public class MusicMvAdapter extends RecyclerView.Adapter<MusicMvAdapter.MusicMvViewHolder> {

    private final List<SVMusicMVInfoEntity> items = new ArrayList<SVMusicMVInfoEntity>();
    private final CategoryParentAdapter.CategoryItemClickListener listener;
    private final int itemWidth;
    private final int itemHeight;
    private final int padding;
    private int listType = 2;

    /**
     * imgBounds: the cover's width and height; padding: the gap left of each item (and right of
     * the last).
     */
    public MusicMvAdapter(CategoryParentAdapter.CategoryItemClickListener listener, int[] imgBounds, int padding) {
        this.listener = listener;
        this.itemWidth = imgBounds[0];
        this.itemHeight = imgBounds[1];
        this.padding = padding;
    }

    /**
     * Copies the list (null empties it); listType is passed back with every click.
     */
    public void setData(List<SVMusicMVInfoEntity> list, int listType) {
        this.listType = listType;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public MusicMvViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_music_mv_info_item, parent, false);
        MusicMvViewHolder holder = new MusicMvViewHolder(view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // the last item (type 1) has the gap on both sides, the others on the left only
            if (type == 1) {
                lp.width = itemWidth + padding * 2;
                view.setPadding(padding, 0, padding, 0);
            } else {
                lp.width = itemWidth + padding;
                view.setPadding(padding, 0, 0, 0);
            }
            view.setLayoutParams(lp);
        }
        if (holder.childItemView != null && holder.childItemView.getCoverIv() != null) {
            ViewGroup.LayoutParams coverLp = holder.childItemView.getCoverIv().getLayoutParams();
            if (coverLp != null) {
                coverLp.width = itemWidth;
                coverLp.height = itemHeight;
                holder.childItemView.getCoverIv().setLayoutParams(coverLp);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MusicMvViewHolder holder, final int position) {
        final SVMusicMVInfoEntity entity = items.get(position);
        SVMusicInfoChildItemView childItemView = holder.childItemView;
        if (entity == null || childItemView == null) {
            return;
        }
        String url = ImageUrlUtils.getSizedUrl(entity.cover, "200x200");
        DraweeHelper.forView(childItemView.getCoverIv())
                .url(url)
                .rounding(RoundingParams.fromCornersRadius(ScreenUtils.dp2px(childItemView.getContext(), 4)))
                .placeholder(R.color.fx_sv_img_emtry)
                .load();
        childItemView.getNameTv().setText(entity.song_name);
        childItemView.getCountTv().setText(childItemView.getContext().getResources()
                .getString(R.string.sv_music_mv_video_count_text, StringUtils.formatCount(entity.videos)));
        childItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, entity, position, listType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    public static class MusicMvViewHolder extends RecyclerView.ViewHolder {

        SVMusicInfoChildItemView childItemView;

        public MusicMvViewHolder(View itemView) {
            super(itemView);
            childItemView = itemView instanceof SVMusicInfoChildItemView ? (SVMusicInfoChildItemView) itemView : null;
        }
    }
}
