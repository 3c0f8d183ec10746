/*
 * Shows a strip of video frames fetched from FrameProvider, with a blank spacer at each end. Each
 * frame row asks for frame offsetCount plus its adapter position. Frames are decoded on the IO
 * executor and posted to the main thread. The ImageView tag holds the frame index the row wants
 * now, so results for rebound rows are dropped and their bitmaps recycled. Loading is gated by
 * enableLoadFrame: while it is off, loaders are parked in pendingLoads by frame index, and
 * resumeLoading runs those whose index is still bound to a holder.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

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
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameBaseViewHolder> {
    private FrameProvider frameProvider;
    private int frameCount;
    private Context context;
    private int firstFrameWidth;
    private int lastFrameWidth;
    private int spaceWidth;
    /**
     * Static, so a single handler is shared by every FrameAdapter instance.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Latest frame index bound to each frame holder. resumeLoading uses it to choose which parked
     * loaders still matter.
     */
    private Map<FrameViewHolder, Integer> positionMap = new HashMap<>();
    /**
     * Parked loaders keyed by frame index; a later park for the same index replaces the earlier
     * one.
     */
    private Map<Integer, Runnable> pendingLoads = new HashMap<>(); // 待加载任务
    /**
     * Starts false, so no frame loads until resumeLoading is called.
     */
    private boolean enableLoadFrame = false;
    /**
     * Added to every adapter position to form the frame index. It is read at bind time, so a
     * change reaches rows only as they rebind.
     */
    private int offsetCount;


    public FrameAdapter(Context context, FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
        this.context = context;
    }

    /**
     * firstFrameWidth sizes every frame row except the last, which gets lastFrameWidth. spaceWidth
     * sizes both end spacers. A width of zero keeps the layout's own width.
     */
    public void setWidths(int firstFrameWidth, int spaceWidth, int lastFrameWidth) {
        this.firstFrameWidth = firstFrameWidth;
        this.spaceWidth = spaceWidth;
        this.lastFrameWidth = lastFrameWidth;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // For example, frameCount 5 gives 7 rows: spacers at 0 and 6, and frames at 1..5.
        return frameCount + 2; //增加2个占位
    }

    @Override
    public FrameBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameBaseViewHolder viewHolder;
        if (viewType == 0) {
            Space view = new Space(parent.getContext());
            viewHolder = new SpaceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_frame_item, parent, false);
            viewHolder = new FrameViewHolder(view);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FrameBaseViewHolder holder, int position) {
        if (holder instanceof SpaceViewHolder) {
            SpaceViewHolder spaceViewHolder = (SpaceViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(spaceWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            spaceViewHolder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof FrameViewHolder) {
            FrameViewHolder itemViewHolder = (FrameViewHolder) holder;
            int width = 0;
            if (getItemViewType(position) == 2) {
                width = lastFrameWidth;
            } else if (getItemViewType(position) == 1) {
                width = firstFrameWidth;
            }
            if (width > 0) {
                itemViewHolder.frameImage.getLayoutParams().width = width;
            }
            // With offsetCount 0, position 1 requests frame 1. The same index is recorded so
            // resumeLoading can match parked loaders to this holder.
            bindFrame(itemViewHolder, offsetCount + position);
            positionMap.put(itemViewHolder, offsetCount + position);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 7 rows, rows 0 and 6 are spacers (type 0), row 5 is the last frame (type 2), and
        // rows 1..4 are type 1.
        if (position == 0 || position == getItemCount() - 1) {
            return 0;
        }
        if (position == getItemCount() - 2) {
            return 2;
        }
        return 1;
    }


    private Runnable createFrameLoader(final FrameViewHolder holder, final int position) {
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the IO executor and stops without loading once the hosting activity is
                // finishing.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                final Runnable loader = this;
                // If loading is paused when the loader starts, it hands itself back to the main
                // thread to be parked, unless the row has since moved on.
                if (!enableLoadFrame) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requeueFrameLoader(holder, position, loader);
                        }
                    });
                    return;
                }
                // The tag is the frame index the holder wants now; a mismatch means the holder was
                // rebound and this load is no longer wanted.
                final int positionTag = ((Integer) holder.frameImage.getTag()).intValue();
                if (positionTag != position) {
                    Logger.log("getVideoFrame", "before load bitmap miss positionTag  position = " + position);
                    return;
                }
                if (frameProvider != null) {
                    // Decoded off the main thread. The bitmap is then posted so the view is only
                    // touched on the main thread.
                    final Bitmap bitmap = frameProvider.getFrame(position);
                    if (positionTag != position) {
                        Logger.log("getVideoFrame", "after load bitmap miss positionTag  position = " + position);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        if (bitmap != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Loading was paused while the bitmap was in flight, so
                                        // the bitmap is recycled and the loader parked to decode
                                        // again on resume.
                                        if (!enableLoadFrame) {
                                            Logger.log("getVideoFrame", " set bitmap enableLoadFrame = " + enableLoadFrame + "  position = " + position);
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                bitmap.recycle();
                                            }
                                            requeueFrameLoader(holder, position, loader);
                                            return;
                                        }
                                        int positionTag = (Integer) holder.frameImage.getTag();
                                        // The holder was rebound during the decode, so the bitmap
                                        // is recycled instead of shown.
                                        if (positionTag != position) {
                                            Logger.log("getVideoFrame", " set bitmap miss positionTag  position = "
                                                    + position);
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                bitmap.recycle();
                                            }
                                            return;
                                        }
                                        Logger.log("getVideoFrame", " set bitmap success " + " position = " + position);
                                        holder.frameImage.setImageBitmap(bitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure while setting the image recycles the bitmap
                                        // rather than leaving it allocated.
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    /**
     * Drops the loader if the holder now wants another frame. Otherwise it runs the loader at once
     * or parks it, depending on enableLoadFrame at that moment.
     */
    private void requeueFrameLoader(FrameViewHolder holder, int position, Runnable loader) {
        if (((Integer) holder.frameImage.getTag()).intValue() != position) {
            return;
        }
        if (enableLoadFrame) {
            ThreadExecutor.IO.execute(loader);
        } else {
            pendingLoads.put(position, loader);
        }
    }

    private void bindFrame(FrameViewHolder holder, int position) {
        // With no provider nothing is bound, and the row keeps its previous image and tag.
        if (frameProvider != null) {
            holder.frameImage.setTag(position);
            // Cleared first so a recycled row shows no earlier frame while the new one loads.
            holder.frameImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dk_transparent));
            Logger.log("getVideoFrame", " bindFrameData position = " + position);
            Runnable runnable = createFrameLoader(holder, position);
            if (!enableLoadFrame) {
                pendingLoads.put(position, runnable);
            } else {
                ThreadExecutor.IO.execute(runnable);
            }
        }
    }

    public void cancelPendingLoads() {
        // Removes every callback and message on the shared handler, including posts from other
        // FrameAdapter instances, and drops parked loaders. Loaders already running on the IO
        // executor keep running.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingLoads.clear();
    }

    public void resumeLoading() {
        enableLoadFrame = true;

        // Only parked loaders whose index some holder still wants are run. For example, with
        // loaders parked for 3, 4 and 9 and holders bound to 3 and 4, the loader for 9 is dropped
        // by the clear.
        if (!pendingLoads.isEmpty()) {
            for (Map.Entry<FrameViewHolder, Integer> entry : positionMap.entrySet()) {
                final int position = entry.getValue();
                Runnable r = pendingLoads.get(position);
                if (r != null) {
                    ThreadExecutor.IO.execute(r);
                }
            }

        }
        pendingLoads.clear();
    }

    public void pauseLoading() {
        // Loaders that start after this, and bitmaps already posted, are queued again for
        // resumeLoading; those bitmaps are recycled instead of shown.
        enableLoadFrame = false;
    }

    class FrameViewHolder extends FrameBaseViewHolder {
        ImageView frameImage;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameImage = (ImageView) itemView.findViewById(R.id.fx_sv_edit_frame_igv);

        }
    }

    class FrameBaseViewHolder extends RecyclerView.ViewHolder {
        public FrameBaseViewHolder(View itemView) {
            super(itemView);
        }

    }

    class SpaceViewHolder extends FrameBaseViewHolder {

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOffsetCount(int offsetCount) {
        this.offsetCount = offsetCount;
    }


    /** Redraws every row. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
