/*
 * Backs the list of materials already selected, optionally preceded by one shuffle header row
 * whose icon follows isShuffle; getHeaderCount shifts every data index by that row. Items whose
 * startTime is 0 load through the configured image engine. Items with a later start get a rounded
 * video frame, cached under path plus startTime. Frame loaders obey enableLoadFrame: while it is
 * false they are parked in pendingRunnables. pause() sets it true and runs the parked loaders for
 * indices a holder still shows, resume() sets it false, and release() drops queued posts and the
 * cache. A close button removes its item through toggleSelection and then tells the
 * OnSelectItemChangeListener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedMaterialAdapter extends HolderAdapter<MaterialItem, BaseViewHolder<MaterialItem>> {
    /**
     * Only read inside loaders: when it is an Activity that is finishing, frame loading stops.
     */
    private Context context;
    private final AbstractSelectionCollection selectedCollection;
    /**
     * Holds rounded video frames keyed by path + startTime; postThumbnail checks it before
     * recycling a bitmap.
     */
    private com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache thumbnailCache;
    /**
     * Static, so every adapter instance posts through the same main-looper handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The loader gate: true after pause() and false after resume(). While it is false, new loaders
     * are parked instead of run, and queued ones return early or park themselves again.
     */
    private boolean enableLoadFrame;
    /**
     * Parked loaders keyed by data index. A later bind at the same index replaces the earlier
     * loader.
     */
    private Map<Integer, Runnable> pendingRunnables = new HashMap<Integer, Runnable>();
    /**
     * Drives getHeaderCount and getItemViewType. When true, row 0 is the shuffle header and data
     * index i sits at row i + 1.
     */
    private boolean shuffleEnabled;
    private OnItemClickListener itemClickListener;
    /**
     * Only chooses which of the two header icons bindShuffleItem shows.
     */
    private boolean isShuffle;
    /**
     * Left margin of every row; bindItemHolder also gives it to the last row on the right.
     */
    private int edgeMargin = ScreenUtils.dip2px(AppGlobal.getApplication(), 12);
    private int cornerRadius = ScreenUtils.dip2px(AppGlobal.getApplication(), 3);
    private int shuffleItemWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 65);

    public class ShuffleViewHolder extends BaseViewHolder<MaterialItem> {

        private final ImageView mIv;

        @Override
        public void bindData(MaterialItem data) {
            bindShuffleItem(data);
        }

        public ShuffleViewHolder(View itemView) {
            super(itemView);
            mIv = (ImageView) itemView.findViewById(R.id.iv);
            mIv.setImageResource(R.drawable.dk_fenduan_icon_shunxu);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header clicks go to itemClickListener, not to the removal listener.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v);
                    }
                }
            });
        }

        public void bindShuffleItem(MaterialItem data) {
            mIv.setImageResource(isShuffle ? R.drawable.dk_fenduan_icon_suiji : R.drawable.dk_fenduan_icon_shunxu);
        }
    }

    /**
     * toggleSelection switches mode 1 to 0 once the list holds an item. Only mode 1 with an empty
     * list bypasses the add/remove path.
     */
    private int selectMode;

    public SelectedMaterialAdapter(Context context, int selectMode, AbstractSelectionCollection selectedCollection) {
        this.context = context;
        this.selectMode = selectMode;
        this.selectedCollection = selectedCollection;
        long maxMemorySize = Runtime.getRuntime().maxMemory();
        // The cache budget is 15% of Runtime.maxMemory(), cast to int. For a 256 MB heap,
        // 268435456 × 0.15 gives about 40265318.
        thumbnailCache = new com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache((int) (maxMemorySize * 0.15F));
    }

    public String formatDuration(long duration) {
        // Durations above 50 ms lose 50 ms, then the value is converted to seconds with one
        // decimal. For example, 3050 ms becomes 3000, so 3.0 goes to formatDecimal and "s" is
        // appended. A 40 ms value stays 40.
        duration = duration > 50 ? duration - 50 : duration;
        float second = duration / 1000f;
        return StringUtils.formatDecimal(second, 1) + "s";
    }

    @Override
    public int getItemCount() {
        // Counts the shuffle header when it is on: 3 items with shuffle enabled give 4 rows.
        return items.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (shuffleEnabled) {
            // Type 1 is the shuffle header and 0 a selected item; createItemViewHolder branches on
            // exactly these values.
            return position == 0 ? 1 : 0;
        }
        return super.getItemViewType(position);
    }

    public void setShuffleEnabled(boolean shuffleEnabled) {
        // Does not notify: the header row appears or disappears only after the caller refreshes.
        this.shuffleEnabled = shuffleEnabled;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public void setDataWithShuffle(List<MaterialItem> datas, boolean isShuffle) {
        // isShuffle is stored before setData, so a rebind that follows shows the matching header
        // icon.
        this.isShuffle = isShuffle;
        super.setData(datas);
    }

    @Override
    public BaseViewHolder<MaterialItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<MaterialItem> holder, int position) {
        bindItemHolder(holder, position);
    }

    /**
     * The shuffle header counts as a header.
     */
    public boolean hasHeader() {
        return getHeaderCount() > 0;
    }

    public void toggleSelection(MaterialItem item) {
        if (item != null) {
            // A non-empty list moves mode 1 to 0 for good. With mode 1 and an empty list, the item
            // is not added and only a full refresh happens.
            if (ListUtils.isNotEmpty(items) && selectMode == 1) {
                selectMode = 0;
            }
            if (selectMode == 1) {
                notifyDataSetChanged();
            } else {
                int pos = -1;
                for (int index = 0; index < items.size(); index++) {
                    MaterialItem mMaterialItem = items.get(index);
                    // A match needs both id and endTime, so two segments of one clip with
                    // different end times are separate entries.
                    if (item.id == mMaterialItem.id && item.endTime == mMaterialItem.endTime) {
                        pos = index;
                        break;
                    }
                }
                if (pos >= 0) {
                    items.remove(pos);
                    // Removing the last item also drops the shuffle header. Two rows vanish, so a
                    // full refresh replaces notifyItemRemoved.
                    if (items.isEmpty()) {
                        setShuffleEnabled(false);
                        notifyDataSetChanged();
                    } else {
                        // Converts the data index to a row by adding the header count. For
                        // example, removing index 1 with shuffle on notifies row 2.
                        int offsetPos = getHeaderCount();
                        notifyItemRemoved(offsetPos + pos);
                    }
                } else {
                    // Not picked yet: it joins the end of the bar.
                    items.add(item);
                    // With the header on and 3 items after the add, the new row is 1 + 3 - 1 = 3.
                    notifyItemInserted(getHeaderCount() + items.size() - 1);
                }
            }

        }
    }

    public void removeItem(MaterialItem item) {
        if (item != null) {
            int pos = -1;
            for (int index = 0; index < items.size(); index++) {
                MaterialItem mMaterialItem = items.get(index);
                // Unlike toggleSelection, this matches on id alone and removes only the first
                // match. It also leaves the shuffle header in place even if the list empties.
                if (item.id == mMaterialItem.id) {
                    pos = index;
                    break;
                }
            }
            if (pos >= 0) {
                items.remove(pos);
                int offsetPos = getHeaderCount();
                notifyItemRemoved(offsetPos + pos);
            }
        }
    }

    public BaseViewHolder<MaterialItem> createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<MaterialItem> holder;
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_select_material_shuffle_item, parent, false);
            holder = new ShuffleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_material_item, parent, false);
            holder = new SelectedItemViewHolder(view);
        }
        return holder;
    }

    public int getEdgeMargin() {
        return edgeMargin;
    }

    @Override
    public int getHeaderCount() {
        return shuffleEnabled ? 1 : 0;
    }

    public void bindItemHolder(BaseViewHolder<MaterialItem> holder, int position) {
        if (holder instanceof SelectedItemViewHolder) {
            // The holder's position and its holderPositions entry use the data index, not the
            // adapter row. The header holder gets null data instead.
            holder.setPosition(position - getHeaderCount());
            holder.bindData(items.get(position - getHeaderCount()));
            holder.setOnItemClickListener(getOnItemClickListener());
            holderPositions.put((SelectedItemViewHolder) holder, position - getHeaderCount());
        } else {
            holder.bindData(null);
        }
        // The last row, counting the header, gets the edge margin on both sides. With 4 rows, that
        // is row 3.
        if (position == getItemCount() - 1) {
            ViewUtils.setMargins(holder.itemView, edgeMargin, 0, edgeMargin, 0);
        } else {
            ViewUtils.setMargins(holder.itemView, edgeMargin, 0, 0, 0);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v);
    }


    public class SelectedItemViewHolder extends BaseViewHolder<MaterialItem> {
        private final ImageView thumbnailView;
        private final ImageView closeView;
        private final TextView durationView;
        private final View maskView;
        /**
         * The item bound most recently; the close button and setDurationText read it.
         */
        public MaterialItem item;

        @Override
        public void bindData(MaterialItem data) {
            bindItem(data);
        }

        public SelectedItemViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv);
            closeView = (ImageView) itemView.findViewById(R.id.iv_close);
            durationView = (TextView) itemView.findViewById(R.id.tv_video_duration);
            maskView = itemView.findViewById(R.id.mask_bg);
        }

        public void bindItem(MaterialItem item) {
            this.item = item;
            if (this.item != null) {
                Logger.log("SelectedMaterialAdapter", "onBindData " + position);
                // Tags the thumbnail with the data index. Loaders and posts compare against this
                // tag to detect a holder that was rebound before its frame arrived.
                thumbnailView.setTag(Integer.valueOf(position));
                // Items starting at 0 use the image engine on the content Uri. Later starts need a
                // frame at startTime, cached under path + startTime; for example, "/x.mp4" with
                // startTime 1500 gives the key "/x.mp41500".
                if (item.startTime == 0) {
                    SelectionConfig.getInstance().imageEngine.loadImage(thumbnailView.getContext(), 200, SelectionConfig.getInstance().placeholderDrawable, thumbnailView, item.getContentUri(), cornerRadius);
                } else {
                    String path = item.path;
                    String key = path + item.startTime;
                    Bitmap thumbnail = thumbnailCache.get(key);
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        thumbnailView.setImageBitmap(thumbnail);
                    } else {
                        // Shows the placeholder first, so a reused holder does not keep the
                        // previous item's frame while this one loads.
                        thumbnailView.setImageDrawable(SelectionConfig.getInstance().placeholderDrawable);
                        Runnable mRunnable = createThumbnailLoader(SelectedItemViewHolder.this, item, position);
                        // The loader is parked while the gate is off and handed to
                        // MainThreadExecutor while it is on.
                        if (!enableLoadFrame) {
                            pendingRunnables.put(position, mRunnable);
                        } else {
                            MainThreadExecutor.execute(mRunnable);
                        }
                    }
                }

                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is in the list, so toggleSelection removes it; mode 1 is first
                        // switched to 0 because the list is not empty. The listener is told after
                        // the removal.
                        toggleSelection(SelectedItemViewHolder.this.item);
                        if (selectListener != null) {
                            selectListener.onItemRemoved(SelectedItemViewHolder.this.item);
                        }
                    }
                });

                long duration = 0;
                // With selection enabled, the shown length is the trimmed span endTime -
                // startTime. Otherwise the item's full duration is used.
                if (selectedCollection.selectEnabled) {
                    duration = this.item.endTime - this.item.startTime;
                } else {
                    duration = this.item.duration;
                }
                setDurationText(formatDuration(duration));
            }
        }

        public void setDurationText(String formatString) {
            // Only videos show the duration and its mask; images hide both.
            if (item.isVideo()) {
                durationView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                durationView.setText(formatString);
            } else {
                durationView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps each item holder to the data index it was bound to most recently. pause() runs only the
     * parked loaders whose index appears among these values.
     */
    private Map<SelectedItemViewHolder, Integer> holderPositions = new HashMap<>();

    public void release() {
        // The handler is static and shared, so this removes every pending post made through it,
        // including posts from other instances.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingRunnables.clear();

        // Later binds find no cached frames and fetch them again.
        thumbnailCache.clear();
    }

    public void pause() {
        // Opens the gate before running anything, so each loader passes its own enableLoadFrame
        // check.
        enableLoadFrame = true;
        if (!pendingRunnables.isEmpty()) {
            // Loops over holders rather than over pendingRunnables. Parked loaders for indices no
            // holder shows are dropped by the clear below.
            for (Map.Entry<SelectedItemViewHolder, Integer> entry : holderPositions.entrySet()) {
                int position = entry.getValue();
                Runnable runnable = pendingRunnables.get(position);
                if (runnable != null) {
                    MainThreadExecutor.execute(runnable);
                }
            }
        }
        pendingRunnables.clear();
    }

    public void resume() {
        // Closes the gate: later binds park their loaders, and loaders or posts already queued
        // return early or park themselves again.
        enableLoadFrame = false;
    }

    private Runnable createThumbnailLoader(final SelectedItemViewHolder holder, final MaterialItem item, final int position) {
        return new Runnable() {
            @Override
            public void run() {
                // Checked at run time, because a parked loader may run long after its bind.
                if (context instanceof Activity && ((Activity) context).isFinishing())
                    return;

                if (!enableLoadFrame) {
                    return;
                }
                ImageView tImageView = holder.thumbnailView;
                // The tag is the data index set in bindItem. A mismatch means the holder was
                // rebound, so no frame is fetched.
                int positionTag = (int) (tImageView.getTag());
                if (positionTag != position)
                    Logger.log("SelectedMaterialAdapter", "no positionTag 0 ");
                else {
                    String path = item.path;
                    String key = path + item.startTime;
                    // Fetches the frame at startTime from the file and rounds it with
                    // cornerRadius. The result is cached and posted only when non-null.
                    Bitmap b = ImageUtils.getVideoFrame(path, 3, item.startTime);
                    b = BitmapUtil.toRoundCorner(b, cornerRadius);
                    Logger.log("SelectedMaterialAdapter", "getVideoThumbnail " + b);
                    if (b != null) {
                        // The bitmap is cached before it is posted, so postThumbnail does not
                        // recycle it while the cache still holds it.
                        thumbnailCache.put(key, b);
                        Logger.log("SelectedMaterialAdapter", "getVideoThumbnail  isRecycled " + b.isRecycled());
                        // Passes this loader so the post can park it again if the gate closed in
                        // the meantime.
                        postThumbnail(b, key, position, holder, this);
                    } else
                        Logger.log("SelectedMaterialAdapter", "no handleFrameToImage ");
                }
            }
        };
    }

    private void postThumbnail(final Bitmap b, final String key, final int position, final SelectedItemViewHolder holder, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If loading was switched off in between, the loader is queued again for the
                    // next pause() and this bitmap is recycled unless the cache still holds it.
                    if (!enableLoadFrame) {
                        // try again
                        pendingRunnables.put(position, runnable);
                        Logger.log("SelectedMaterialAdapter", "zgq getFrame no enableLoadFrame position = " + position);

                        if (b != null) {
                            if (!b.isRecycled() && thumbnailCache.get(key) != b) {
                                b.recycle();
                            }
                        }
                        return;
                    }

                    ImageView mIv = holder.thumbnailView;
                    int positionTag2 = (int) (mIv.getTag());
                    // Repeats the loader's tag check, because the holder may be rebound between
                    // the fetch and the post. A stale frame is recycled only when the cache does
                    // not hold that bitmap.
                    if (positionTag2 != position) {
                        Logger.log("SelectedMaterialAdapter", "no positionTag2 position = " + position);
                        if (b != null) {
                            if (!b.isRecycled() && thumbnailCache.get(key) != b) {
                                b.recycle();
                            }
                        }
                    } else {
                        // The itemView tag records which cache key is now on screen.
                        holder.itemView.setTag(key);
                        holder.thumbnailView.setImageBitmap(b);
                        Logger.log("SelectedMaterialAdapter", "zgq getFrame success position = " + position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while applying the frame recycles the bitmap if it is not
                    // already recycled.
                    if (b != null) {
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
            }

        });
    }


    private OnSelectItemChangeListener selectListener;

    /**
     * Called after a close button has removed an item from the list.
     */
    public interface OnSelectItemChangeListener {
        void onItemRemoved(MaterialItem removeItem);
    }

    /**
     * Stores the removal listener, which is separate from the header click listener set by
     * setItemClickListener.
     */
    public void setOnItemClickListener(OnSelectItemChangeListener selectItemChangeListener) {
        this.selectListener = selectItemChangeListener;
    }

    /**
     * Counts items that are not videos, ignoring the header row; returns 0 for an empty list.
     */
    public int countImages() {
        int images = 0;
        for (MaterialItem item : getItems()) {
            if (!item.isVideo()) {
                images++;
            }
        }
        return images;
    }

}
