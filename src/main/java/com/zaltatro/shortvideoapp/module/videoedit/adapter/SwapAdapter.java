/*
 * Lists clips with thumbnails, binding each VideoEditPlayParam from the base adapter's items to a
 * SwapHolder. Clips that start at time 0 load their file straight through Fresco. Other clips need
 * a frame at their start time, found in a shared LRU cache keyed by original path plus start time
 * or else built by a Runnable. These runnables wait per position while loading is off and are
 * submitted when pause() turns it on. Each result is posted through the main-looper Handler and
 * shown only if the holder's thumbnail tag still holds the same position.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.FrescoImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SwapAdapter extends HolderAdapter {
    private Activity activity;
    private com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache thumbCache;
    /**
     * Corner radius in pixels (3dp) for the rounded thumbnails, not a thumbnail dimension.
     */
    private int thumbSize = ScreenUtils.dpToPx(AppGlobal.getApplication(), 3F);
    /**
     * Keyed by adapter position, so a newer task for the same position replaces the older one.
     */
    private Map<Integer, Runnable> pendingTasks = new HashMap<Integer, Runnable>();
    /**
     * Static, so one main-looper Handler is shared by every SwapAdapter instance.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last position each holder bound. pause() uses it to run only the tasks for positions a
     * holder still shows.
     */
    private Map<SwapHolder, Integer> holderPositions = new HashMap<SwapHolder, Integer>();
    /**
     * Starts false, so frames requested before the first pause() are queued rather than loaded.
     */
    private boolean loadingEnabled;

    public SwapAdapter(Activity mActivity, com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache lru) {
        this.activity = mActivity;
        this.thumbCache = lru;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<VideoEditPlayParam> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwapHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_swap_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.setPosition(position);
        holder.bindData(items.get(position));

    }

    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingTasks.clear();
        // This is the cache passed to the constructor, so it is also emptied for the caller.
        thumbCache.clear();
    }


    /**
     * 可以加载帧图
     */
    public void pause() {
        loadingEnabled = true;
        // With pending tasks for positions 3 and 7 and holders last bound to 7 and 8, only the
        // task for 7 is submitted. The task for 3 is dropped by the clear below.
        Iterator<Entry<SwapHolder, Integer>> iterator = holderPositions.entrySet().iterator();
        if (!pendingTasks.isEmpty()) {
            while (iterator.hasNext()) {
                Entry<SwapHolder, Integer> entry = iterator.next();
                int position = entry.getValue();
                Runnable pendingTask = pendingTasks.get(position);
                if (pendingTask != null) {
                    MainThreadExecutor.submit(pendingTask);
                }
            }
        }
        pendingTasks.clear();
    }

    /**
     * 不加载帧图
     */
    public void resume() {
        loadingEnabled = false;
    }

    class SwapHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final TextView numberView;
        public final FrescoImageView thumbView;

        private VideoEditPlayParam item;

        @Override
        public void bindData(Object o) {
            bind((VideoEditPlayParam) o);
        }

        public SwapHolder(View itemView) {
            super(itemView);
            thumbView = (FrescoImageView) itemView.findViewById(R.id.iv);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }

        public void bind(VideoEditPlayParam item) {
            this.item = item;
            if (this.item != null) {
                Logger.debug("VideoSwapAdapter", "onBindData " + position);
                // The tag records the position this view was bound for, so a task that finishes
                // late can tell whether the holder has since been rebound.
                thumbView.setTag(position);
                holderPositions.put(this, position);
                // A start time of 0 loads the clip file from path as an image, rather than pulling
                // a frame from originalPath.
                if (item.startTime == 0) {
                    DraweeHelper.forView(thumbView).loadUri(Uri.fromFile(new File(this.item.path))).placeholder(R.color.fx_sv_img_emtry).resize(200,
                            200).rotation(this.item.angle).rounding(RoundingParams.fromCornersRadius(thumbSize)).show();
                } else {
                    final String filePath = this.item.originalPath;
                    // The key is a plain concatenation: "/a.mp4" and 1500 give "/a.mp41500".
                    String key = filePath + item.startTime;
                    Bitmap cache = thumbCache.get(key);
                    // A recycled cached bitmap counts as a miss, and the placeholder color shows
                    // until a frame arrives.
                    if (cache == null || cache.isRecycled()) {

                        thumbView.setImageDrawable(
                                AppGlobal.getApplication().getResources().getDrawable(R.color.fx_sv_img_emtry));
                        final Runnable task = createThumbTask(this, item, position);
                        if (!loadingEnabled) {
                            pendingTasks.put(position, task);
                        } else {
                            MainThreadExecutor.submit(task);
                        }
                    } else {
                        thumbView.setImageBitmap(cache);
                    }
                }
            }

        }

    }
    private Runnable createThumbTask(SwapHolder holder, VideoEditPlayParam item, int position) {
        return new Runnable() {
            @Override
            public void run() {
                // A task that finds loading off is dropped here, not requeued; only postThumbnail
                // requeues.
                if (activity.isFinishing() || !loadingEnabled) {
                    return;
                }
                int positionTag = (int) holder.thumbView.getTag();
                if (positionTag != position) {
                    Logger.debug("VideoSwapAdapter", "no positionTag 0 ");
                    return;
                }
                String src = item.originalPath;
                String key = src+item.startTime;
                Bitmap thumb = ImageUtils.getVideoFrame(src,3,item.startTime);
                thumb = BitmapUtil.resize(thumb,200);
                Logger.debug("VideoSwapAdapter","getVideoThumbnail "+thumb);
                if (thumb == null) {
                    Logger.debug("VideoSwapAdapter", "no handleFrameToImage ");
                    return;
                }
                // The frame is cached before it is posted, so a later bind for this clip finds it
                // in the cache even if this holder was reused.
                thumbCache.put(key, thumb);
                Logger.debug("VideoSwapAdapter","getVideoThumbnail  isRecycled "+thumb.isRecycled());
                final Bitmap frame = thumb;
                postThumbnail(frame, key,position,holder,this);
            }
        };
    }
    private void postThumbnail(final Bitmap bitmap, final String key, final int position, final SwapHolder holder, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loading was turned off in transit: requeue the task for the next pause() and
                    // recycle this bitmap unless the cache still holds it.
                    if (!loadingEnabled) {
                        pendingTasks.put(position,runnable);
                        Logger.debug("VideoSwapAdapter", "xyz getFrame no enableLoadFrame position = " + position);
                        // The bitmap was just cached under key, so it is recycled only if the
                        // cache has since evicted or replaced it.
                        if (bitmap != null && !bitmap.isRecycled() && thumbCache.get(key) != bitmap) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    // 只有ViewHolder仍对应该位置时才设置结果
                    int positionTag = (int) holder.thumbView.getTag();
                    if (positionTag != position) {
                        Logger.debug("VideoSwapAdapter", "no positionTag2 position = " + position);
                        if (bitmap != null && !bitmap.isRecycled() && thumbCache.get(key) != bitmap) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    // Only the item view's tag changes here; thumbView keeps its position tag.
                    holder.itemView.setTag(key);
                    holder.thumbView.setImageBitmap(bitmap);
                    Logger.debug("VideoSwapAdapter", "xyz getFrame success position = " + position);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure recycles the bitmap on the error path too, unless the cache holds it.
                    if (bitmap != null && !bitmap.isRecycled() && thumbCache.get(key) != bitmap) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * The item list has already been reordered by the caller; this only moves the row.
     */
    public void moveItem(int fromPos, int toPos) {
        notifyItemMoved(fromPos, toPos);
    }
}
