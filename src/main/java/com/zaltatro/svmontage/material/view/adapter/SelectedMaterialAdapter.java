/*
 * Shows the audio segments of a selection as tiles. Each bind records the tile's position, passes
 * the holder to the base HolderAdapter, then applies edge margins, corner rounding and the
 * highlight for the current segment. A tile counts as current when its position equals the data
 * source's getCurrentIndex, so tiles must be rebound after that index changes. Clicks on a tile,
 * its delete button or its play button go to one optional SelectedMaterialListener.
 */
package com.zaltatro.svmontage.material.view.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.common.util.ColorResolver;
import com.zaltatro.fanxing.common.util.DrawableBuilder;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

/**
 * Description: 用于展示已经选择的素材
 */

public class SelectedMaterialAdapter extends HolderAdapter {
    /**
     * Read on every bind to decide which tile is highlighted.
     */
    private final MaterialDataSource selectedCollection;
    private SelectedMaterialListener listener;
    private RecyclerView.ItemDecoration itemDecoration;

    public SelectedMaterialAdapter(MaterialDataSource selectedCollection) {
        this.selectedCollection = selectedCollection;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to BaseViewHolder, but the border and highlight step runs only for
        // SelectedViewHolder.
        bindData((BaseViewHolder) holder, position);
    }

    public BaseViewHolder<AudioSegementEntity> createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_selected_material_item, parent, false);
        return new SelectedViewHolder(view);
    }

    public void bindData(BaseViewHolder holder, int position) {
        holder.setPosition(position);
        super.onBindHolder(holder, position);
        if (holder instanceof SelectedViewHolder) {
            SelectedViewHolder selectedVH = (SelectedViewHolder) holder;
            // Header and footer counts are excluded. For example, with no headers or footers and
            // four items, position 0 is the left edge and 3 the right; a single item is both.
            boolean isLeftBoarder = position - getHeaderCount() == 0;
            boolean isRightBoarder = (position == (getItemCount() - 1) - getFooterCount());
            selectedVH.bindBorders((AudioSegementEntity) getItem(position), isLeftBoarder, isRightBoarder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final int rightPadding = ScreenUtils.dip2px(recyclerView.getContext(), 2.0F);
        // Dropping the previous decoration keeps the 2dp right gap from stacking if the adapter is
        // attached again.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, rightPadding, 0);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setListener(SelectedMaterialListener mListener) {
        this.listener = mListener;
    }

    private class SelectedViewHolder extends BaseViewHolder<AudioSegementEntity> implements View.OnClickListener {
        private final TextView durationText;
        private final TextView indexText;
        private final SVFrescoImageView coverView;
        private final View deleteButton;
        private final View maskView;
        private final View playButton;
        private final View grayMaskView;
        private final View maskBgView;
        /**
         * Pixel sizes are converted from dp using the application context when each holder is
         * created.
         */
        int cornerRadius = ScreenUtils.dip2px(AppGlobal.getApplication(), 5.0F);
        int spacing = ScreenUtils.dip2px(AppGlobal.getApplication(), 2.0F);
        int marginSize = ScreenUtils.dip2px(AppGlobal.getApplication(), 10.0F);
        private AudioSegementEntity entity;
        View pgcIcon;
        View pgcLineIcon;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            durationText = (TextView) itemView.findViewById(R.id.tv_material_duration);
            indexText = (TextView) itemView.findViewById(R.id.tv_material_index);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.tv_material_cover);
            deleteButton = itemView.findViewById(R.id.sv_material_del);
            maskView = itemView.findViewById(R.id.mask_view);
            maskBgView = itemView.findViewById(R.id.mask_bg);
            grayMaskView = itemView.findViewById(R.id.gay_mask_view);
            playButton = itemView.findViewById(R.id.iv_selected_play_btn);
            pgcIcon = itemView.findViewById(R.id.sv_cc_pgc_iv);
            pgcLineIcon = itemView.findViewById(R.id.sv_cc_pgc_iv_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(AudioSegementEntity data) {
            bindSelection(data);
        }

        public void bindSelection(AudioSegementEntity data) {
            entity = data;
            VideoMaterialEntity material = data.mMaterial;
            durationText.setText(formatDuration(entity.getSegmentDuration()));
            // position is the value set by setPosition in bindData before the base adapter binds,
            // so it must be set first for this comparison to hold.
            boolean selected = position == selectedCollection.getCurrentIndex();
            // A tile with material gets white text; an empty tile gets the normal colour when
            // current and grey otherwise.
            durationText.setTextColor(ColorResolver.getColor(material != null ? R.color.dk_white : selected ? R.color.dk_normal_text_color
                    : R.color.dk_c_898c90));
            // A current tile with material swaps its duration for the play button; every other
            // tile shows the duration.
            playButton.setVisibility(selected && material != null ? View.VISIBLE : View.INVISIBLE);
            durationText.setVisibility(selected && material != null ? View.INVISIBLE : View.VISIBLE);
            // Shows a 1-based number, only on the current tile.
            indexText.setText(position + 1 + "");
            indexText.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            // The dimming background appears only on tiles that have material and are not current.
            maskBgView.setVisibility(!selected && material != null ? View.VISIBLE : View.INVISIBLE);
            pgcIcon.setVisibility(data.isPGCUsed() ? View.VISIBLE : View.INVISIBLE);
            pgcLineIcon.setVisibility(selected && data.isPGCUsed() ? View.VISIBLE : View.INVISIBLE);
            playButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        public void bindBorders(AudioSegementEntity data, boolean isLeftBoarder, boolean isRightBoarder) {
            // A null item is only logged in debug builds, and the tile keeps whatever margins and
            // cover it already had.
            if (data == null) {
                if (Logger.DEBUG) {
                    Logger.debug("onBindData: null pos = " + getAdapterPosition());
                }
                return;
            }
            VideoMaterialEntity mMaterial = data.mMaterial;

            String url = "";
            ViewUtils.setMargins(itemView, isLeftBoarder ? marginSize : 0, 0, isRightBoarder ? marginSize : 0, 0);
            int leftRadius = isLeftBoarder ? cornerRadius : 0;
            int rigghtRadius = isRightBoarder ? cornerRadius : 0;
            // Fresco orders the radii top-left, top-right, bottom-right, bottom-left, so only the
            // outer corners of the first and last tiles are rounded.
            RoundingParams params = RoundingParams
                    .fromCornersRadii(leftRadius, rigghtRadius, rigghtRadius, leftRadius);
            boolean selected = position == selectedCollection.getCurrentIndex();
            // The current tile gets a 2.5dp border with the same corner radii.
            if (selected) {
                params.setBorder(0xFFFFDD22, ScreenUtils.dip2px(itemView.getContext(), 2.5f));
            }

            DrawableBuilder drawableBuilder = new DrawableBuilder();
            drawableBuilder.setCornerRadii(leftRadius, rigghtRadius, rigghtRadius, leftRadius);
            // The background behind the cover uses the same radii: white for the current tile,
            // light grey otherwise.
            drawableBuilder.setColor(selected ? Color.parseColor("#FFFFFF") : Color.parseColor("#DCE0E6"));
            grayMaskView.setBackground(drawableBuilder.build());

            if (mMaterial != null) {
                url = mMaterial.firstFrameImg;
                deleteButton.setVisibility(View.VISIBLE);
                DraweeHelper.forView(coverView)
                        .setRoundingParams(params)
                        .setPlaceholder(R.color.fx_sv_img_emtry).setUrl(url)
                        .load();
            } else {
                // An empty segment hides the delete button and loads an empty url over a
                // transparent placeholder.
                deleteButton.setVisibility(View.GONE);
                DraweeHelper.forView(coverView)
                        .setRoundingParams(params)
                        .setPlaceholder(R.color.dk_transparent).setUrl(url)
                        .load();
            }
        }

        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                if (listener != null) {
                    listener.onDeleteClick(entity, this);
                }
                return;
            }
            if (v == itemView) {
                if (listener != null) {
                    listener.onItemClick(entity, this);
                }
                return;
            }
            if (v == playButton) {
                if (listener != null) {
                    listener.onPlayClick(entity, position);
                }
            }
        }
    }

    public String formatDuration(long timeMs) {
        // Anything over 50 ms loses 50 ms before rounding to one decimal of seconds. For example,
        // 2049 ms becomes 1999 ms, which is 1.999 s before rounding; values of 50 ms or less are
        // kept as they are.
        timeMs = timeMs > 50 ? timeMs - 50 : timeMs;
        return StringUtils.roundFloat(timeMs / 1000f, 1) + "s";
    }

    /**
     * Receives the adapter's click events; all three callbacks get the bound segment, which may
     * have no material.
     */
    public interface SelectedMaterialListener {
        void onDeleteClick(AudioSegementEntity entity, BaseViewHolder selectedViewHolder);

        void onItemClick(AudioSegementEntity entity, BaseViewHolder selectedViewHolder);

        void onPlayClick(AudioSegementEntity entity, int position);
    }
}
