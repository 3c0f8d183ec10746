/*
 * A RecyclerView adapter for a strip of video cover thumbnails, one per AudioSegementEntity, with
 * two modes switched by showNum. In the normal mode setSelectedPosition marks a single adapter
 * position with a yellow border. In number mode each cell shows its duration mask, and any cell
 * whose entity position is in selectedPositions gets a green border. Every bind goes through
 * bindHolder into VideoItemHolder.bind, which chooses corner radii, mask background, border and
 * margins from the edge flags and loads the cover image. On attach the adapter turns off change
 * animations, adds a 2dp spacing decoration and registers an observer that recomputes totalWidth;
 * detach undoes the last two.
 */
package com.zaltatro.svmontage.preview.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线上面的小视频封面轨道的适配器
 */
public class VideoTrackAdapter extends HolderAdapter {
    /**
     * -1 means nothing is selected; it is compared with raw adapter positions, headers included.
     */
    private int selectedPos = -1;
    /**
     * Filled lazily by getItemWidth; -1 marks it as not yet computed.
     */
    private int cachedItemWidth = -1;
    // 视频列表总宽度
    private int totalWidth = -1;
    final int itemSpacing = ScreenUtils.dpToPx(AppGlobal.getApplication(), 2.0f);
    private boolean showNum = false;
    /**
     * Holds entity position values rather than adapter positions, matched against data.position in
     * bind only while showNum is true.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private RecyclerView.ItemDecoration spacingDecoration;

    /**
     * Only onChanged is overridden, so totalWidth is recomputed on notifyDataSetChanged
     * (notifyChanged) but not on item-level notifications such as refreshItem or swapItems.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        int lastCount = 0;

        @Override
        public void onChanged() {
            // Recomputes only when the count differs from the last one seen; since lastCount
            // starts at 0, an empty adapter leaves totalWidth at -1. The width covers data items
            // only, excluding spacing and edge margins, so 5 items at 194px each give 970.
            if (lastCount != getItemCount()) {
                lastCount = getItemCount();
                // 数据发生变化 重新计算总宽度
                totalWidth = getItemWidth() * (getItemCount() - getHeaderCount() - getFooterCount());
            }
        }
    };

    int edgeMargin = ScreenUtils.dpToPx(AppGlobal.getApplication(), 20.0f);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TrackSegmentHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindHolder((TrackSegmentHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Without change animations, notifyItemChanged from a selection change rebinds the cell in
        // place instead of cross-fading two copies.
        RecyclerView.ItemAnimator ani = recyclerView.getItemAnimator();
        if (ani instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) ani).setSupportsChangeAnimations(false);
        }
        // Created once and reused, so repeated attaches add the same decoration instance.
        if (spacingDecoration == null) {
            spacingDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, 0, itemSpacing, 0);

                }
            };
        }
        recyclerView.addItemDecoration(spacingDecoration);
        // The observer is only registered between attach and detach, so totalWidth is kept current
        // only during that time.
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(spacingDecoration);
        unregisterAdapterDataObserver(dataObserver);
    }

    public void setSelectedPosition(int newSelectedPos) {
        // Ignored in number mode; otherwise both the old and new positions are rebound, so the old
        // cell loses its border and the new one gains it.
        if (selectedPos != newSelectedPos && !showNum) {
            int old = selectedPos;
            selectedPos = newSelectedPos;
            notifyItemChanged(old);
            notifyItemChanged(newSelectedPos);
        }
    }

    /**
     * A null argument keeps the previous list. Values are copied into the adapter's own list, and
     * no notify is issued, so borders change only on the next bind.
     */
    public void setSelectedPositions(List<Integer> positions) {
        if (positions != null) {
            selectedPositions.clear();
            selectedPositions.addAll(positions);
        }
    }

    /**
     * Returns the internal list itself, so a caller's edits change what bind matches against.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public int getItemWidth() {
        if (cachedItemWidth <= 0) {
            // Ninety-seven dp, converted with the application context and kept once it is
            // positive.
            cachedItemWidth = ScreenUtils.dpToPx(BaseCommonApplication.getAppContext(), 97.0f);
        }
        return cachedItemWidth;
    }

    @Override
    public long getItemId(int position) {
        AudioSegementEntity seg = (AudioSegementEntity) getItem(position);
        return (seg != null && seg.mMaterial != null && !TextUtils.isEmpty(seg.mMaterial.firstFrameImg)) ? seg.mMaterial.firstFrameImg
                .hashCode() : position;
    }

    /**
     * No notify is issued; the mask and borders switch on the next rebind.
     */
    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    /**
     * Non-static so that bind can read showNum, selectedPositions and edgeMargin from the adapter.
     */
    public class VideoItemHolder extends TrackSegmentHolder {

        public TextView maskView;
        SVFrescoImageView coverView;
        private AudioSegementEntity segment;
        private boolean selected;
        // 圆角,默认5dp
        int cornerRadius;

        public VideoItemHolder(View itemView) {
            super(itemView);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.sm_cover_iv);
            maskView = (TextView) itemView.findViewById(R.id.sm_bg_mask);
            cornerRadius = ScreenUtils.dpToPx(itemView.getContext(), 5.0f);
            // The previous click time is kept as a string tag on the item view, and 0 is used when
            // there is none. A click at 10000 is a single click, one at 10300 (300 ms later) is a
            // double click, and one at 10600 is a double click again, since the tag updates on
            // every click. A double click reaches only a DoubleClickListener and is never also
            // reported as a single click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long cur = SystemClock.elapsedRealtime();
                    BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener = getClickListener();
                    Object tagTime = v.getTag(R.id.view_tag_item);
                    long lastClickTime = StringUtils.parseLongOr((String) tagTime, 0);
                    // 两次点击间隔小于500ms视为双击
                    if ((cur - lastClickTime) < 500) {
                        if (mOnItemClickListener instanceof DoubleClickListener) {
                            DoubleClickListener listener = (DoubleClickListener) mOnItemClickListener;
                            listener.onItemDoubleClick(v, getPosition());
                        }
                    } else if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, getPosition());
                    }
                    v.setTag(R.id.view_tag_item, String.valueOf(cur));
                }
            });
        }

        /**
         * For example, 2350 ms becomes 2.35f seconds, which is passed to roundFloat with one place
         * and then given an "s" suffix.
         */
        public String formatDuration(long timeMs) {
            float value = timeMs / 1000.0f;
            return StringUtils.roundFloat(value, 1) + "s";
        }

        public void bind(AudioSegementEntity data, boolean selected, boolean isLeftBoarder, boolean isRightBoarder) {
            if (data == null || data.mMaterial == null) {
                if (Logger.debugEnabled) {
                    Logger.debug("onBindData: null pos = " + getPosition());
                }
                return;
            }
            segment = data;
            this.selected = selected;
            // INVISIBLE rather than GONE keeps the mask's layout space in the normal mode.
            maskView.setVisibility(showNum ? View.VISIBLE : View.INVISIBLE);
            maskView.setText(formatDuration(data.getSegmentDuration()));

            String coverStr = data.mMaterial.firstFrameImg;
            int leftRadius = isLeftBoarder ? cornerRadius : 0;
            int rightRadius = isRightBoarder ? cornerRadius : 0;
            // A single item is both edges, and the left background takes precedence.
            if (isLeftBoarder) {
                maskView.setBackgroundResource(R.drawable.sv_prview_item_mask_left_bg);
            } else if (isRightBoarder) {
                maskView.setBackgroundResource(R.drawable.sv_prview_item_mask_right_bg);
            } else {
                maskView.setBackgroundResource(R.drawable.sv_prview_item_mask_bg);
            }
            // Fresco's order is top-left, top-right, bottom-right, bottom-left, so left radii
            // round both left corners and right radii both right corners; inner cells stay square
            // and a lone cell is rounded on all four.
            RoundingParams params = RoundingParams.fromCornersRadii(leftRadius, rightRadius, rightRadius, leftRadius);
            // In number mode the selected flag is ignored and only membership in selectedPositions
            // gives the green border; both borders are 2.5dp wide.
            if (showNum) {
                for (int item : selectedPositions) {
                    if (item == data.position) {
                        params.setBorder(0xFF33E190, ScreenUtils.dpToPx(itemView.getContext(), 2.5f));
                        break;
                    }
                }
            } else if (selected) {
                params.setBorder(0xFFFFDD22, ScreenUtils.dpToPx(itemView.getContext(), 2.5f));
            }
            int mLeft = isLeftBoarder ? edgeMargin : 0;
            int mRight = isRightBoarder ? edgeMargin : 0;
            ViewUtils.setMargins(itemView, mLeft, 0, mRight, 0);
            // The last URL loaded into this cover view is remembered in a tag. The default
            // placeholder is passed only when the URL differs; otherwise -1 is passed, as when the
            // same cover rebinds on a selection change.
            Object tagStr = coverView.getTag(R.id.view_tag_holder);
            boolean isChanged = !TextUtils.equals((String) tagStr, coverStr);
            if (isChanged) {
                coverView.setTag(R.id.view_tag_holder, coverStr);
            }
            DraweeHelper.forView(coverView)
                    .roundingParams(params)
                    .placeholder(isChanged ? R.drawable.dk_pub_label_icon_defaultd_100x100 : -1)
                    .url(coverStr)
                    .show();

        }

        /**
         * Re-runs bind with the last segment and selection flag and new edge flags; if nothing was
         * bound yet, the segment is null and bind returns early.
         */
        public void refresh(boolean isLeftBoarder, boolean isRightBoarder) {
            bind(segment, selected, isLeftBoarder, isRightBoarder);
        }
    }

    /**
     * Its bindData casts and forwards to an empty bindSegment; binding in this adapter goes
     * through VideoItemHolder.bind from bindHolder instead.
     */
    static class TrackSegmentHolder extends BaseRecyclerAdapter.BaseViewHolder {
        @Override
        public void bindData(Object obj) {
            bindSegment((AudioSegementEntity) obj);
        }

        public TrackSegmentHolder(View itemView) {
            super(itemView);
        }

        public void bindSegment(AudioSegementEntity data) {

        }
    }

    /**
     * viewType is ignored, and every cell is a VideoItemHolder.
     */
    public TrackSegmentHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.sm_preview_video_item_layout,
                parent, false);
        return new VideoItemHolder(itemView);
    }

    /**
     * The click listener must implement this to receive double clicks; with a plain
     * OnItemClickListener, double clicks are dropped.
     */
    public interface DoubleClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onItemDoubleClick(View view, int position);
    }

    public void bindHolder(TrackSegmentHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (Logger.debugEnabled) {
            Logger.debug("onBindViewHolder: " + holder.getClass().getSimpleName());
        }
        if (holder instanceof VideoItemHolder) {
            VideoItemHolder vhItem = (VideoItemHolder) holder;
            // Selection is decided by comparing the adapter position with selectedPos, and the
            // edge flags use the same header and footer arithmetic as the number strip.
            vhItem.position = position;
            boolean isLeftBoarder = position - getHeaderCount() == 0;
            boolean isRightBoarder = position == getItemCount() - 1 - getFooterCount();
            vhItem.bind((AudioSegementEntity) getItem(position),
                    position == selectedPos, isLeftBoarder, isRightBoarder);
        }
    }

    /** Adapter positions before the first item (headers). */
    public int getLeadingCount() {
        return getHeaderCount();
    }

    /** Adapter positions after the last item (footers). */
    public int getTrailingCount() {
        return getFooterCount();
    }

    /** The items were already reordered; shows the move of one item from one position to another. */
    public void swapItems(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    public void notifyChanged() {
        // This is the one notify here that reaches the observer's onChanged, so it is the one that
        // can refresh totalWidth.
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Rebinds one cell without touching totalWidth.
        notifyItemChanged(position);
    }
}
