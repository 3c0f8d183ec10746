/*
 * Drives the editor's horizontal strip of chosen clips and images: thumbnail, duration text,
 * masks, split-screen cover and a transition icon between neighbours. A clip with startTime 0 and
 * no split loads straight from its file. Any other clip needs a frame decoded by createThumbTask,
 * which is cached in imageCache under originalPath+startTime and handed to the main thread by
 * postThumbnail. enableLoadFrame gates decoding: while it is false, tasks are parked in
 * pendingTasks by position; pause() sets it true and runs the parked tasks of bound positions, and
 * resume() sets it false. thumbView's tag holds the bound position, so a frame that arrives after
 * the holder was reused is dropped. Mode flags and selectedIndex take effect on the next bind,
 * which the click handlers force with notifyDataSetChanged.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.res.R;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.widget.SplitScreenCover;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 已选素材框的adapter
 */

public class SelectedMaterialAdapter extends HolderAdapter<VideoEditPlayParam, SelectedMaterialAdapter.SelectedViewHolder> {

    private OnItemSelectListener listener;
    private final Context context;
    /**
     * Bitmap cache supplied by dataProvider.getDisplayOptions(), keyed by originalPath followed by
     * startTime; release() clears it.
     */
    private com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache imageCache;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * While false, thumbnail tasks are parked instead of run. pause() sets it true and resume()
     * sets it false; it starts false.
     */
    private boolean enableLoadFrame;
    private int topMargin = ScreenUtils.dip2px(AppGlobal.getApplication(), 5f);
    /**
     * Parked thumbnail tasks keyed by adapter position; a later park at the same position replaces
     * the earlier task.
     */
    private Map<Integer, Runnable> pendingTasks = new HashMap<>();
    private int selectedWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 83f);
    private int thumbSize = ScreenUtils.dip2px(AppGlobal.getApplication(), 180f);
    private int selectedHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 55f);
    private int unselectedWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 75f);
    private int unselectedHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 50f);
    private int edgeMargin = ScreenUtils.dip2px(AppGlobal.getApplication(), 20f);
    private int splitGap = ScreenUtils.dip2px(AppGlobal.getApplication(), 2f);
    private boolean deleteMode;
    private boolean translateEditMode;
    private boolean fragEditMode;
    /**
     * Static, so every instance of this adapter shares one main-looper handler.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last position bound to each holder; pause() uses it to choose which parked tasks to run.
     */
    private Map<SelectedViewHolder, Integer> holderPositions = new HashMap<>();
    /**
     * Supplies the bitmap cache, filter index, transition types, beat count, repeat state and
     * track enabling, and receives setTrackEnabled on click.
     */
    private VideoEditView dataProvider;
    private int cornerRadius = ScreenUtils.dip2px(AppGlobal.getApplication(), 2f);

    public interface OnItemSelectListener {

        void onTranslateClick(VideoEditPlayParam item);

        void onMaterialSelected(VideoEditPlayParam item, boolean selected);
    }

    public SelectedMaterialAdapter(Context context, VideoEditView dataProvider) {
        this.context = context;
        this.imageCache = dataProvider.getDisplayOptions();
        this.dataProvider = dataProvider;
        Drawable drawable = context.getResources().getDrawable(R.drawable.dk_zc_icon_none);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
    }

    /**
     * -1 means nothing selected. Clicks set it, and a transition icon is highlighted when it sits
     * just after this index.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The list is cast to ArrayList, so any other List type throws ClassCastException. Only the
     * first item is marked selected; an empty list leaves nothing selected. No change notification
     * is sent.
     */
    public void setData2(List<VideoEditPlayParam> datas) {
        this.items = (ArrayList) datas;
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                items.get(i).isSelect = true;
            } else {
                items.get(i).isSelect = false;
            }
        }
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.dk_edit_player_material_item, parent, false);
        return new SelectedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectedViewHolder vh, final int position) {
        vh.setPosition(position);
        holderPositions.put(vh, position);
        super.onBindViewHolder(vh, position);
        final VideoEditPlayParam item = items.get(position);
        SelectedViewHolder holder = vh;
        holder.bindItem(item, position);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Drops every pending callback on the shared handler, every parked task and every cached
     * bitmap, so it belongs at teardown.
     */
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        pendingTasks.clear();
        imageCache.clear();
    }

    /**
     * Turns loading on, then runs parked tasks only for positions some holder is currently bound
     * to. All parked tasks are cleared afterwards, including those for unbound positions.
     */
    public void pause() {
        this.enableLoadFrame = true;
        if (!pendingTasks.isEmpty()) {
            for (Map.Entry<SelectedViewHolder, Integer> entry : holderPositions.entrySet()) {
                int pos = entry.getValue();
                Runnable runnable = pendingTasks.get(pos);
                if (runnable != null) {
                    MainThreadExecutor.execute(runnable);
                }
            }
        }
        pendingTasks.clear();
    }

    public void resume() {
        this.enableLoadFrame = false;
    }

    /**
     * The task gives up if the Activity is finishing, if loading is off, or if the holder has been
     * rebound elsewhere. Otherwise it decodes an image scaled to thumbSize, or a video frame at
     * startTime, then caches the result and posts it.
     */
    private Runnable createThumbTask(final SelectedViewHolder holder,
                                     final VideoEditPlayParam item, final int position) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                if (!enableLoadFrame) {
                    return;
                }
                // The tag was set to this position in bindItem before the task was made; a
                // different value means the holder now shows another item.
                final int positionTag = (Integer) holder.thumbView.getTag();
                if (positionTag != position) {
                    Logger.debug("SelectedMaterialAdapter", "no positionTag 0 ");
                    return;
                }
                final String originalPath = item.originalPath;
                // Cache key example: originalPath "/a.mp4" with startTime 1500 gives "/a.mp41500".
                final String curDisplayFrame = originalPath + item.startTime;
                Bitmap bitmap;
                if (item.isImageType) {
                    bitmap = BitmapUtil.decodeBitmap(originalPath, thumbSize, thumbSize);
                } else {
                    bitmap = ImageUtils.getVideoFrame(originalPath, 3, item.startTime);
                }
                Logger.debug("SelectedMaterialAdapter", "getVideoThumbnail " + bitmap);
                if (bitmap != null) {
                    imageCache.put(curDisplayFrame, bitmap);
                    Logger.debug("SelectedMaterialAdapter", "getVideoThumbnail  isRecycled " + bitmap.isRecycled());
                    // The task passes itself along so postThumbnail can park it again if loading
                    // is switched off before the post runs.
                    postThumbnail(bitmap, curDisplayFrame, position, holder, this);
                } else {
                    Logger.debug("SelectedMaterialAdapter", "no handleFrameToImage ");
                }
            }
        };
        return task;
    }

    /**
     * Runs on the main handler, where loading may already have been turned off. In that case the
     * task is parked again and the bitmap recycled. The cache holds that same object, so
     * bindItem's isRecycled check makes it decode again instead of showing a recycled bitmap.
     */
    private void postThumbnail(final Bitmap bitmap, final String curDisplayFrame, final int position,
                               final SelectedViewHolder holder, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!enableLoadFrame) {
                        pendingTasks.put(position, runnable);
                        Logger.debug("SelectedMaterialAdapter", "xyz getFrame no enableLoadFrame position = " + position);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    // The holder can be rebound between decoding and this post, so the tag is
                    // checked a second time.
                    int positionTag = (Integer) holder.thumbView.getTag();
                    if (positionTag != position) {
                        Logger.debug("SelectedMaterialAdapter", "no positionTag2 position = " + position);
                        return;
                    }
                    // The item is fetched at post time, so the split count reflects the current
                    // data.
                    VideoEditPlayParam item = getItem(position);

                    int curPartCount = item.mSplitScreenParamNode.partCount;
                    // partCount -1 means the clip is not split: show the plain thumbnail. Any
                    // other value fills the split cover with that many parts.
                    if (curPartCount == -1) {
                        holder.splitCover.setVisibility(View.GONE);
                        holder.thumbView.setVisibility(View.VISIBLE);
                        holder.thumbView.setImageBitmap(bitmap);
                    } else {
                        holder.splitCover.setVisibility(View.VISIBLE);
                        holder.splitCover.setSplitNumber(curPartCount);
                        holder.splitCover.setCoverBitmap(bitmap);
                        holder.splitCover.refreshCovers();
                        holder.thumbView.setVisibility(View.GONE);
                    }
                    // The item view's tag records which frame key is now on screen.
                    holder.itemView.setTag(curDisplayFrame);

                    Logger.debug("SelectedMaterialAdapter", "xyz getFrame success position = " + position);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    public class SelectedViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoEditPlayParam> {
        public final View wrapperView;
        public final SimpleDraweeView thumbView;
        public final TextView durationView;
        public final View maskView;
        public final ImageView transformView;
        public final View videoFlagView;
        public final SplitScreenCover splitCover;
        public final TextView speedView;
        public final View contentView;
        public final View grayMaskView;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            wrapperView = itemView.findViewById(R.id.iv_wrapper);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.iv);
            splitCover = (SplitScreenCover) itemView.findViewById(R.id.splitScreenCover);
            durationView = (TextView) itemView.findViewById(R.id.tv);
            speedView = (TextView) itemView.findViewById(R.id.speed);
            maskView = itemView.findViewById(R.id.mask_view);
            grayMaskView = itemView.findViewById(R.id.gay_mask_view);
            transformView = (ImageView) itemView.findViewById(R.id.transform_iv);
            videoFlagView = itemView.findViewById(R.id.video_flag);
        }

        @Override
        public void bindItem(VideoEditPlayParam o) {
            bindParam(o);

        }

        /**
         * Left empty; onBindViewHolder calls the two-argument bindItem, which does all the
         * binding.
         */
        public void bindParam(VideoEditPlayParam item) {
        }

        /**
         * Sets the duration text and masks for the current mode, loads or schedules the thumbnail,
         * sizes and offsets the item, wires the click handlers and picks the transition icon.
         */
        public void bindItem(final VideoEditPlayParam item, final int position) {
            videoFlagView.setVisibility(View.GONE);
            // Rounds to one decimal: 12345 becomes 123.45, then 123, then 12.3, shown as "12.3s".
            float dur = ((float) Math.round((item.duration) / 100f)) / 10;
            durationView.setText(dur + "s");
            if (item.isSelect) {
                if (deleteMode) {
                    grayMaskView.setVisibility(View.INVISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    maskView.setVisibility(View.INVISIBLE);
                } else if (fragEditMode) {
                    grayMaskView.setVisibility(View.VISIBLE);
                    grayMaskView.setBackground(context.getResources().getDrawable(R.drawable.bg_shape_4cff7c00_radius5));
                    maskView.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                } else {
                    grayMaskView.setVisibility(View.INVISIBLE);
                    maskView.setVisibility(View.INVISIBLE);
                    durationView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (deleteMode) {
                    grayMaskView.setVisibility(View.INVISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    maskView.setVisibility(View.INVISIBLE);
                } else {
                    grayMaskView.setVisibility(View.VISIBLE);
                    grayMaskView.setBackground(context.getResources().getDrawable(R.drawable.bg_shape_4c000000_radius5));
                    maskView.setVisibility(View.INVISIBLE);
                    durationView.setVisibility(View.INVISIBLE);
                }

            }
            // These later settings win over the ones above: the mask and the duration show only in
            // frag edit mode and only for the selected item.
            if (fragEditMode) {
                if (item.isSelect) {
                    maskView.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.INVISIBLE);
                    durationView.setVisibility(View.INVISIBLE);
                }
            } else {
                maskView.setVisibility(View.INVISIBLE);
                durationView.setVisibility(View.INVISIBLE);
            }

            int curPartCount = item.mSplitScreenParamNode.partCount;
            long curStartTime = item.startTime;
            thumbView.setTag(position);
            // Start 0 with no split can load the file itself, with rotation and rounded corners.
            // Any other clip needs a frame at startTime, taken from the cache or decoded.
            if (curStartTime == 0 && curPartCount == -1) {
                DraweeHelper.forView(thumbView).resize(selectedWidth, selectedWidth)
                        .roundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                        .uri(Uri.fromFile(new File(item.path))).rotation(item.angle).placeholder(R.color.fx_sv_img_emtry).load();
                splitCover.setVisibility(View.GONE);
                thumbView.setVisibility(View.VISIBLE);
            } else {
                String curDisplayFrame = item.originalPath + item.startTime;
                Bitmap bitmap = imageCache.get(curDisplayFrame);
                // On a cache miss or a recycled bitmap, a blank placeholder is shown and a decode
                // task is parked or run depending on enableLoadFrame.
                if (bitmap == null || bitmap.isRecycled()) {
                    thumbView.setBackground(context.getResources().getDrawable(R.drawable.bg_shape_ddebee_radius2));
                    thumbView.setImageBitmap(null);
                    splitCover.setVisibility(View.GONE);
                    thumbView.setVisibility(View.VISIBLE);
                    Runnable r = createThumbTask(this, item, position);
                    if (!enableLoadFrame) {
                        pendingTasks.put(position, r);
                    } else {
                        MainThreadExecutor.execute(r);
                    }
                } else {
                    if (curPartCount == -1) {
                        splitCover.setVisibility(View.GONE);
                        thumbView.setVisibility(View.VISIBLE);
                        thumbView.setImageBitmap(bitmap);
                    } else {
                        splitCover.setVisibility(View.VISIBLE);
                        splitCover.setSplitNumber(curPartCount);
                        splitCover.setCoverBitmap(bitmap);
                        splitCover.refreshCovers();
                        thumbView.setVisibility(View.GONE);
                    }
                }

            }
            // Same overlap scheme as NumberAdapter: the item is pulled left by half the icon
            // width, and its content pushed right so neighbours end up splitGap apart.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            int contentMarginLeft = drawableWidth / 2 + splitGap / 2;
            int itemViewMarginLeft = drawableWidth / 2 - splitGap / 2;
            if (item.isSelect) {
                params.width = selectedWidth;
                params.height = selectedHeight;
                // Uses unselectedHeight in both branches, so the icon stays at the same height
                // when an item grows. Example: 150, 60 and topMargin 15 give 45 + 15 = 60.
                int tranIconMarginTop = (unselectedHeight - drawableHeight) / 2 + topMargin;
                //设置缩略图和转场在item中的相对位置
                if (position == 0) {
                    ViewUtils.setMargins(itemView, 0, 0, 0, 0);
                    ViewUtils.setMargins(contentView, edgeMargin, 0, 0, 0);
                } else if (position == getItemCount() - 1) {
                    ViewUtils.setMargins(itemView, -itemViewMarginLeft, 0,
                            edgeMargin, 0);
                    ViewUtils.setMargins(contentView, contentMarginLeft, 0, 0, 0);
                } else {
                    ViewUtils.setMargins(itemView, -itemViewMarginLeft, 0, 0, 0);
                    ViewUtils.setMargins(contentView, contentMarginLeft, 0, 0, 0);
                }
                ViewUtils.setMargins(transformView, 0, tranIconMarginTop, 0, 0);
            } else {
                params.width = unselectedWidth;
                params.height = unselectedHeight;
                int tranIconMarginTop = (unselectedHeight - drawableHeight) / 2 + topMargin;
                //设置缩略图和转场在item中的相对位置
                if (position == 0) {
                    ViewUtils.setMargins(itemView, 0, 0, 0, 0);
                    // Unselected content drops by topMargin; 5 dp plus a 50 dp height reaches the
                    // selected item's 55 dp bottom, so bottoms align.
                    ViewUtils.setMargins(contentView, edgeMargin, topMargin, 0, 0);
                } else if (position == getItemCount() - 1) {
                    ViewUtils.setMargins(itemView, -itemViewMarginLeft, 0,
                            edgeMargin, 0);
                    ViewUtils.setMargins(contentView, contentMarginLeft, topMargin, 0, 0);
                } else {
                    ViewUtils.setMargins(itemView, -itemViewMarginLeft, 0, 0, 0);
                    ViewUtils.setMargins(contentView, contentMarginLeft, topMargin, 0, 0);
                }
                ViewUtils.setMargins(transformView, 0, tranIconMarginTop, 0, 0);
            }

            // Tapping the last item selects the one before it. The listener receives the item's
            // isSelect as it was, since this handler does not change it.
            wrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == getItemCount() - 1) {
                        selectedIndex = position - 1;
                    } else {
                        selectedIndex = position;
                    }
                    dataProvider.setTrackEnabled(position, true);
                    if (listener != null) {
                        listener.onMaterialSelected(item, item.isSelect);
                    }
                    notifyDataSetChanged();
                }
            });

            // Filter index 2 hides the transition icon and skips wiring its click handler.
            int editMode = dataProvider.getFilterIndex();

            if (editMode == 2) {
                transformView.setVisibility(View.GONE);
            } else {
                // In translate mode every item except the first shows an icon, because the icon
                // marks the transition from the previous item. In frag mode only position
                // beatCount+1 shows one.
                if (translateEditMode) {
                    if (position != 0) {
                        transformView.setVisibility(View.VISIBLE);
                    } else {
                        transformView.setVisibility(View.GONE);
                    }

                } else if (fragEditMode) {
                    if (position == dataProvider.getBeatCount() + 1) {
                        transformView.setVisibility(View.VISIBLE);
                    } else {
                        transformView.setVisibility(View.GONE);
                    }
                } else {
                    transformView.setVisibility(View.GONE);
                }

                // The transition is looked up by the preceding index, so position 0 asks for index
                // -1.
                int transformType = dataProvider.getTranslateIndexOf(position - 1);

                // While repeating, any transition touching an image item always shows the plain
                // "none" icon.
                if (dataProvider.isRepeating()) {
                    VideoEditPlayParam nextItem = null;
                    if (position < getItemCount() - 1) {
                        nextItem = getItem(position + 1);
                    }
                    if (item.isImageType || (nextItem != null && nextItem.isImageType)) {
                        transformView.setImageResource(R.drawable.dk_zc_icon_none);
                    } else {
                        // The large variant marks the transition just after the selected item in
                        // translate mode; type -1 means no transition is set.
                        if (position == selectedIndex + 1 && translateEditMode) {
                            if (transformType == -1) {
                                transformView.setImageResource(R.drawable.dk_zc_icon_none_l);
                            } else {
                                transformView.setImageResource(R.drawable.dk_zc_icon_have_l);
                            }
                        } else {
                            if (transformType == -1) {
                                transformView.setImageResource(R.drawable.dk_zc_icon_none);
                            } else {
                                transformView.setImageResource(R.drawable.dk_zc_icon_have);
                            }
                        }
                    }
                } else {
                    if (position == selectedIndex + 1 && translateEditMode) {
                        if (transformType == -1) {
                            transformView.setImageResource(R.drawable.dk_zc_icon_none_l);
                        } else {
                            transformView.setImageResource(R.drawable.dk_zc_icon_have_l);
                        }
                    } else {
                        if (transformType == -1) {
                            transformView.setImageResource(R.drawable.dk_zc_icon_none);
                        } else {
                            transformView.setImageResource(R.drawable.dk_zc_icon_have);
                        }
                    }
                }
                // Selects the item before this icon and passes that item's play param to the
                // listener.
                transformView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position - 1;
                        VideoEditPlayParam playParam = dataProvider.getPlayParam(position - 1);
                        if (listener != null) {
                            listener.onTranslateClick(playParam);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setTranslateEditMode(boolean translateEditMode) {
        this.translateEditMode = translateEditMode;
    }

    public boolean isTranslateEditMode() {
        return translateEditMode;
    }

    public void setFragEditMode(boolean fragEditMode) {
        this.fragEditMode = fragEditMode;
    }

    public boolean isFragEditMode() {
        return fragEditMode;
    }
}
