/*
 * Shows media entries as square grid cells, each with a cover thumbnail and a duration label;
 * audio entries also get a flag and a title. onAttachedToRecyclerView reads the span count from a
 * GridLayoutManager. createHolder then uses that count and the parent width to size each inflated
 * cell, and passes the count to each holder, which uses it again for grid spacing. The side length
 * is computed only once and reused for every later cell, so the span count must be known before
 * the first holder is created.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.io.File;

public class MediaChoiceAdapter extends HolderAdapter {
    /**
     * In bindData this is compared with a duration, not a cache age: entries longer than 60 * 60 *
     * 1000 = 3,600,000 ms pass true as the second argument of formatDuration.
     */
    public static int CACHE_EXPIRE_MS = 60 * 60 * 1000;

    private int spanCount;
    /**
     * Cell side length in pixels; it stays 0 until the first holder is created, then that value is
     * reused.
     */
    private int itemSize;

    /**
     * A res: URI built from a drawable id, shown as the cover when an entry has no cover path.
     */
    Uri placeholderUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(R.drawable.sv_ka_dian_empty)).build();

    /**
     * Keeps the views of one cell together with the span count and the corner radius that binding
     * needs.
     */
    static class MediaViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        SVFrescoImageView coverImage;
        TextView durationText;
        TextView titleText;
        View audioFlag;
        private int spanCount;
        float cornerRadius;

        @Override
        public void bind(Object obj) {
            bindData((SvUgcMediaEntity) obj);
        }
        Uri coverPlaceholder;

        public MediaViewHolder(View itemView, Uri coverPlaceholder, int spanCount) {
            super(itemView);
            this.coverPlaceholder = coverPlaceholder;
            this.spanCount = spanCount;
            coverImage = itemView.findViewById(R.id.sv_img_iv);
            durationText = itemView.findViewById(R.id.sv_duration_tv);
            titleText = itemView.findViewById(R.id.sv_title_tv);
            audioFlag = itemView.findViewById(R.id.sv_ugc_audio_flag_iv);

            // 4 dp converted to pixels, used for the rounded corners of the cover.
            this.cornerRadius = ScreenUtils.dip2px(itemView.getContext(), 4f);
        }

        public void bindData(SvUgcMediaEntity data) {
            Logger.log("SvUgcMediaChoiceAdapter", "onBindData: ");
            // Margins depend on the cell's position, so they are set again on every bind from the
            // current adapter position and span count.
            int pos = getAdapterPosition();
            int spacing = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            BaseRecyclerAdapter.setGridSpacing(itemView, pos, spanCount, spacing);

            boolean audio = data.isAudio();
            audioFlag.setVisibility(audio ? View.VISIBLE : View.GONE);
            // Non-audio entries get an empty title, so a reused cell does not keep an earlier
            // audio title.
            titleText.setText(audio ? data.mName : "");
            durationText.setText(DateTimeUtil.formatDuration(data.mDuration, data.mDuration > CACHE_EXPIRE_MS));
            // A null or empty cover path falls back to the placeholder URI; any other path is
            // wrapped as a file: URI.
            Uri uri = TextUtils.isEmpty(data.mCoverPath) ? coverPlaceholder : Uri.fromFile(new File(data.mCoverPath));
            DraweeHelper.forView(coverImage).setUri(uri)
                    .setPlaceholder(R.color.skin_cover)
                    .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                    .display();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SvUgcMediaEntity> createHolder(ViewGroup parent, int viewType) {
        // Inflating with false gives the view its layout params from the parent without adding it;
        // RecyclerView adds it later.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sv_ugc_media_choice_adapter, parent, false);
        adjustItemSize(parent, view);
        return new MediaViewHolder(view, placeholderUri, spanCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Only a GridLayoutManager supplies a span count; with any other layout manager the
            // field keeps its previous value.
            spanCount = gridLayoutManager.getSpanCount();
        }
    }

    /**
     * 均分的 5 dp 间隔.
     */
    private void adjustItemSize(ViewGroup parent, View itemView) {
        // Only the first call computes the size, from the parent's measured width at that moment.
        if (itemSize == 0) {
            int parentWidth = parent.getMeasuredWidth();
            int spacing = itemView.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            // Subtracts spanCount + 1 gaps (both outer edges plus the gaps between cells) and
            // splits the rest evenly. Example: width 1080, spacing 15 and 3 spans give (1080 - 4 *
            // 15) / 3 = 340.
            itemSize = (parentWidth - (spanCount + 1) * spacing) / spanCount;
        }
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Width and height both get itemSize, so every cell is square.
        layoutParams.height = itemSize;
        layoutParams.width = itemSize;
    }
}
