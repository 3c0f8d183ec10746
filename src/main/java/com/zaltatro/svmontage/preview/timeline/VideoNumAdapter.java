/*
 * A horizontal-spacing RecyclerView adapter that shows one numbered cell per AudioSegementEntity,
 * with the label being the entity's position plus one. onCreateViewHolder always builds a
 * NumItemHolder through createHolder. Both onBindViewHolder overloads go to bindHolder, which runs
 * the base binding and works out from the header and footer counts whether the cell is the first
 * or last data item. It then hands that to NumItemHolder.bind, which sets the text and the edge
 * margins. A spacing decoration is added when the adapter attaches to a RecyclerView and removed
 * again on detach.
 */
package com.zaltatro.svmontage.preview.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.R;

public class VideoNumAdapter extends HolderAdapter {
    /**
     * Two dp converted to pixels once per adapter instance; the decoration applies it as a right
     * offset after every item, the last one included.
     */
    final int itemSpacing = ScreenUtils.dpToPx(AppGlobal.getApplication(), 2.0f);
    /**
     * Twenty dp in pixels, used as the left margin of the first data item and the right margin of
     * the last one only.
     */
    int edgeMargin = ScreenUtils.dpToPx(AppGlobal.getApplication(), 20.0f);

    private RecyclerView.ItemDecoration spacingDecoration;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns NumItemHolder, a NumSegmentHolder
        // subclass; both overloads share one binding path.
        bindHolder((NumSegmentHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindHolder((NumSegmentHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A new decoration is built on every attach, and the field keeps that exact instance so
        // detach can remove it.
        spacingDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, itemSpacing, 0);

            }
        };
        recyclerView.addItemDecoration(spacingDecoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null check skips removal when nothing was added, and clearing the field makes a
        // second detach a no-op.
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
            spacingDecoration = null;
        }
    }

    /**
     * Its bindData casts to AudioSegementEntity and forwards to bindSegment, which does nothing
     * here; real binding happens in NumItemHolder.bind, called from bindHolder.
     */
    static class NumSegmentHolder extends BaseRecyclerAdapter.BaseViewHolder {
        @Override
        public void bindData(Object obj) {
            bindSegment((AudioSegementEntity) obj);
        }

        public NumSegmentHolder(View itemView) {
            super(itemView);
        }

        public void bindSegment(AudioSegementEntity data) {

        }
    }

    /**
     * Non-static so that bind can read the adapter's edgeMargin.
     */
    public class NumItemHolder extends NumSegmentHolder {

        private AudioSegementEntity segment;

        public TextView numText;

        public NumItemHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.sm_item_num);
        }

        public void bind(AudioSegementEntity data, boolean isLeftBoarder, boolean isRightBoarder) {
            // An entity or material that is null leaves the views and the segment field untouched;
            // it is only logged when debug logging is on.
            if (data == null || data.mMaterial == null) {
                if (Logger.debugEnabled) {
                    Logger.debug("onBindData: null pos = " + getPosition());
                }
                return;
            }
            segment = data;
            // The int addition runs before the string concatenation, so a zero-based position 4 is
            // shown as "5".
            numText.setText(data.position + 1 + "");
            int left = isLeftBoarder ? edgeMargin : 0;
            int right = isRightBoarder ? edgeMargin : 0;
            // Inner cells get their margins reset to 0 explicitly, because a recycled holder that
            // was once an edge cell would otherwise keep its 20dp margin.
            ViewUtils.setMargins(itemView, left, 0, right, 0);
        }
    }

    /**
     * viewType is ignored; the layout is inflated with attachToRoot false, so the RecyclerView
     * adds the view itself.
     */
    public NumSegmentHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.sm_preview_video_num_item_layout,
                parent, false);
        return new NumItemHolder(itemView);
    }

    public void bindHolder(NumSegmentHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (Logger.debugEnabled) {
            Logger.debug("onBindViewHolder: " + holder.getClass().getSimpleName());
        }
        if (holder instanceof VideoNumAdapter.NumItemHolder) {
            VideoNumAdapter.NumItemHolder vhItem = (VideoNumAdapter.NumItemHolder) holder;
            vhItem.position = position;
            // 是否最左边项
            boolean isLeftBoarder = position - getHeaderCount() == 0;
            // 最右边
            boolean isRightBoarder = position == getItemCount() - 1 - getFooterCount();
            // With 1 header, 1 footer and getItemCount 12, position 1 is the left edge and
            // position 12-1-1=10 is the right edge; a lone data item is both and gets margins on
            // both sides.
            vhItem.bind((AudioSegementEntity) getItem(position), isLeftBoarder, isRightBoarder);
        }
    }
}
