/*
 * Shows a horizontal strip of video frame thumbnails, with an empty spacer cell at each end of the
 * frames. Binding a frame cell tags its ImageView with a frame index (offsetCount plus adapter
 * position) and builds a loader for that index. The loader is handed to MainThreadExecutor at once
 * if loading is enabled, or otherwise kept in pendingLoads until resumeLoading runs. Each loader
 * asks FrameProvider for the bitmap and posts it to the main looper, where it is shown only if the
 * tag still matches and loading is still enabled; otherwise it is recycled. Sizes, count and
 * offset are read only at bind time, so set them before binding.
 */
package com.zaltatro.svmontage.material.view.adapter;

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
import android.widget.Space;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.svmontage.R;

import java.util.HashMap;
import java.util.Map;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.BaseFrameViewHolder> {

    /**
     * Width of ordinary frame cells (view type 1); lastFrameWidth is used for the second-to-last
     * cell and spaceWidth for both spacer cells.
     */
    private int frameWidth;
    private int lastFrameWidth;
    private int spaceWidth;
    /**
     * Added to each adapter position to form the frame index passed to FrameProvider.
     */
    private int offsetCount;
    /**
     * Number of frame cells, not counting the two spacers.
     */
    private int itemCount;
    private Context context;
    private FrameProvider frameProvider;
    /**
     * Static, so every adapter instance posts bitmap assignments through the same main-looper
     * handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Frame holder mapped to the frame index it was last bound to; a rebind overwrites the entry,
     * so resumeLoading sees only the current index of each holder.
     */
    private Map<FrameViewHolder, Integer> holderPositions = new HashMap<>();
    /**
     * Loaders queued while loading is paused, keyed by frame index; a later bind of the same index
     * replaces the earlier loader.
     */
    private Map<Integer, Runnable> pendingLoads = new HashMap<>();
    /**
     * Starts false, so nothing loads until resumeLoading is called.
     */
    private boolean enableLoadFrame = false;

    public FrameAdapter(Context context, FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
        this.context = context;
    }

    /**
     * Nothing is notified here, so cells that are already bound keep their old widths until they
     * are rebound.
     */
    public void setFrameSizes(int frameWidth, int spaceWidth, int lastFrameWidth) {
        this.frameWidth = frameWidth;
        this.spaceWidth = spaceWidth;
        this.lastFrameWidth = lastFrameWidth;
    }

    public void setFrameCount(int frameCount) {
        this.itemCount = frameCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 0 is a spacer, 1 an ordinary frame, and 2 the frame sized with lastFrameWidth. With
     * itemCount 5 there are 7 cells: positions 0 and 6 are type 0, position 5 is type 2, and
     * positions 1 to 4 are type 1. With itemCount 0, both cells are spacers, because the spacer
     * test runs first.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return 0;
        } else if (position == getItemCount() - 2) { // 倒数第二个设置最后一帧宽度
            return 2;
        } else
            return 1;
    }

    @Override
    public int getItemCount() {
        return itemCount + 2;
    }

    @Override
    public BaseFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseFrameViewHolder holder, int position) {
        bindFrameHolder(holder, position);
    }

    public BaseFrameViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseFrameViewHolder holder;
        // Spacers are plain Space views built in code. Types 1 and 2 share one inflated layout and
        // differ only in the width set at bind.
        if (viewType == 0) {
            Space view = new Space(parent.getContext());
            holder = new SpaceViewHolder(view);
        } else {
            View view = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.sv_video_edit_frame_item, parent, false);
            holder = new FrameViewHolder(view);
        }
        return holder;
    }

    public void bindFrameHolder(BaseFrameViewHolder holder, final int position) {
        if (holder instanceof SpaceViewHolder) {
            SpaceViewHolder spaceViewHolder = (SpaceViewHolder) holder;
            // Fresh params on each bind: spaceWidth wide, parent height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(spaceWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            spaceViewHolder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof FrameViewHolder) {
            final FrameViewHolder itemViewHolder = (FrameViewHolder) holder;
            int width = 0;
            if (getItemViewType(position) == 2) {
                width = lastFrameWidth;
            } else if (getItemViewType(position) == 1) {
                width = frameWidth;
            }
            // A width of 0 (type not 1 or 2, or sizes not yet set) leaves the width from the
            // layout XML untouched.
            if (width > 0) {
                itemViewHolder.imageView.getLayoutParams().width = width;
            }
            // The position still counts the leading spacer: with offsetCount 10, the first frame
            // cell (position 1) asks for frame 11.
            bindFrameData(itemViewHolder, offsetCount + position);
            holderPositions.put(itemViewHolder,offsetCount+position);
        }
    }

    class FrameViewHolder extends BaseFrameViewHolder {
        ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fx_sv_edit_frame_igv);
        }
    }

    class SpaceViewHolder extends BaseFrameViewHolder {
        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    class BaseFrameViewHolder extends RecyclerView.ViewHolder {

        public BaseFrameViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The loader bails out before fetching if the hosting Activity is finishing, loading is
     * paused, or the holder's tag no longer equals this index because it has been rebound. The tag
     * is always set in bindFrameData before this loader is created, so the int unboxing has a
     * value to read.
     */
    private Runnable createFrameLoader(final FrameViewHolder itemViewHolder, final int position) {
        return new Runnable() {

            @Override
            public void run() {
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
                if (!enableLoadFrame) {
                    return;
                }
                int curTag = (int) itemViewHolder.imageView.getTag();
                if (curTag != position) {
                    Logger.debug("getVideoFrame", "before load bitmap miss positionTag  position = " + position);
                    return;
                }
                if (frameProvider == null) {
                    return;
                }
                // Runs on whatever thread runs the loader; a null result posts nothing and leaves
                // the transparent placeholder.
                final Bitmap bitmap = frameProvider.getFrame(position);
                if (curTag != position) {
                    Logger.debug("getVideoFrame", "after load bitmap miss positionTag  position = " + position);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return;
                }
                if (bitmap != null) {
                    // Both checks are repeated on the main looper, because pauseLoading or a
                    // rebind can happen between the fetch and this post. A bitmap that will not be
                    // shown is recycled.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!enableLoadFrame) {
                                    Logger.debug("getVideoFrame", " set bitmap enableLoadFrame = " + enableLoadFrame
                                            + "  position = " + position);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    return;
                                }
                                int curTag = (int) itemViewHolder.imageView.getTag();
                                if (curTag != position) {
                                    Logger.debug("getVideoFrame", " set bitmap miss positionTag  position = " + position);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                } else {
                                    Logger.debug("getVideoFrame", " set bitmap success  position = " + position);
                                    itemViewHolder.imageView.setImageBitmap(bitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * With no provider, the cell gets no tag, no placeholder and no loader.
     */
    private void bindFrameData(FrameViewHolder itemViewHolder, final int position) {
        if (frameProvider == null) {
            return;
        }
        // Tagging first makes any earlier loader still running for this holder see a mismatch and
        // drop its bitmap.
        itemViewHolder.imageView.setTag(position);
        // Clears the previous bitmap so the recycled cell does not show the old frame while
        // loading.
        itemViewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.dk_transparent));
        Logger.debug("getVideoFrame", " bindFrameData position = " + position);
        // execute task
        final Runnable loaderRunnable = createFrameLoader(itemViewHolder, position);
        if (!enableLoadFrame) {
            pendingLoads.put(position, loaderRunnable);
        } else {
            MainThreadExecutor.execute(loaderRunnable);
        }
    }

    /**
     * Runs only the queued loaders whose index is currently held by a bound holder; the clear then
     * drops the rest. Example: pending {3, 4, 5} and bound indexes {4, 5} run 4 and 5 and discard
     * 3. Run order follows HashMap iteration, not position.
     */
    public void resumeLoading() {
        enableLoadFrame = true;
        if (!pendingLoads.isEmpty()) {
            // 只加载当前已绑定的 item
            for (Map.Entry<FrameViewHolder, Integer> item : holderPositions.entrySet()) {
                int position = item.getValue();
                Runnable runnable = pendingLoads.get(position);
                if (runnable != null) {
                    MainThreadExecutor.execute(runnable);
                }
            }
        }
        pendingLoads.clear();
    }

    /**
     * Loaders already running see the flag and stop or recycle their bitmaps; binds made while
     * paused go to pendingLoads.
     */
    public void pauseLoading() {
        enableLoadFrame = false;
    }


    /**
     * Affects only cells bound after the call.
     */
    public void setOffsetCount(int offsetCount) {
        this.offsetCount = offsetCount;
    }
}
