/*
 * A square grid cell that shows one MaterialItem as a thumbnail with a check mark, a duration
 * badge for videos, and a split-frame strip when the item has been cut into several parts. At
 * construction it takes its collection from SelectionConfig: intelligentCollection in preview
 * mode, selectedCollection otherwise. Callers must call setGridInfo before bind, because bind, the
 * thumbnail load and click handling all read gridInfo. Taps are not handled here but forwarded to
 * an OnMediaGridClickListener together with the item and the view holder stored in gridInfo.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.SplitBitmapView;

public class MediaGridItemView extends SquareFrameLayout implements View.OnClickListener {

    private ImageView thumbnail;
    private SplitBitmapView splitBitmapView;
    private TextView splitCountView;
    private CheckView checkView;
    private TextView durationView;
    private View maskView;
    private MaterialItem mediaItem;
    private OnMediaGridClickListener clickListener;
    private GridItemInfo gridInfo;
    private AbstractSelectionCollection selectedCollection;
    int spacing = ScreenUtils.dip2px(AppGlobal.getApplication(), 4.0F);

    public MediaGridItemView(Context context) {
        super(context);
        init(context);
    }

    public MediaGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (SelectionConfig.getInstance().isPreviewMode()) {
            selectedCollection = SelectionConfig.getInstance().intelligentCollection;
        } else {
            selectedCollection = SelectionConfig.getInstance().selectedCollection;
        }
        LayoutInflater.from(context).inflate(R.layout.media_grid_content, this, true);
        thumbnail = (ImageView) findViewById(R.id.media_thumbnail);
        splitBitmapView = (SplitBitmapView) findViewById(R.id.sbv);
        checkView = (CheckView) findViewById(R.id.check_view);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
        splitCountView = (TextView) findViewById(R.id.tv_split_count);
        maskView = findViewById(R.id.mask_bg);
        thumbnail.setOnClickListener(this);
        // In selection mode 2 the check mark is hidden, and selection is driven by thumbnail taps
        // instead.
        if (SelectionConfig.getInstance().selectMode == 2) {
            checkView.setVisibility(GONE);
        }
        checkView.setOnClickListener(this);
        splitBitmapView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped.
        if (clickListener == null)
            return;

        // The split-frame view covers the thumbnail when it is shown, so both report a thumbnail
        // tap.
        if (v == thumbnail || v == splitBitmapView) {
            clickListener.onThumbnailClick(thumbnail, mediaItem, gridInfo.viewHolder);
        } else if (v == checkView) {
            clickListener.onCheckClick(checkView, mediaItem, gridInfo.viewHolder);
        }
    }

    public void setGridInfo(GridItemInfo gridInfo) {
        this.gridInfo = gridInfo;
    }

    public void bind(MaterialItem item) {
        this.mediaItem = item;
        // Called before the path check so a recycled cell always picks up the current countable
        // setting.
        updateCountable();
        // Reload the thumbnail only when the view now shows another file
        if (getTag() == null || !getTag().equals(mediaItem.path)) {
            setTag(mediaItem.path);
            loadThumbnail();
        }
    }

    public MaterialItem getMedia() {
        return mediaItem;
    }

    private void updateCountable() {
        checkView.setCountable(gridInfo.countable);
    }

    public void setCheckEnabled(boolean enabled) {
        checkView.setEnabled(enabled);
    }

    public void setCheckedNum(int checkedNum) {
        checkView.setCheckedNum(checkedNum);
    }

    /**
     * Besides the check state, refreshes the split display. In the adapter it is called only for
     * non-countable grids.
     */
    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
        int splitCount = 0;
        if(selectedCollection != null && mediaItem != null){
            splitCount = selectedCollection.getSmartSplitIndex(mediaItem.id);
        }
        // Example: a split index of 3 shows the count text with 3 and draws three frames with a 2
        // dp gap; 0 or 1 shows the plain thumbnail.
        if (splitCount > 1) {
            splitCountView.setVisibility(VISIBLE);
            splitCountView.setText("已智能分" + splitCount + "段");
            splitBitmapView.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the thumbnail's space, so the cell's layout does
            // not shift.
            thumbnail.setVisibility((INVISIBLE));
            splitBitmapView.showSplitFrames(mediaItem.getContentUri(), 3, ScreenUtils.dip2px(AppGlobal.getApplication(), 2.0F));
        } else {
            splitBitmapView.setVisibility(INVISIBLE);
            thumbnail.setVisibility((VISIBLE));
            splitCountView.setVisibility(GONE);
        }
    }

    private void loadThumbnail() {
        // The requested size and placeholder come from the GridItemInfo set for this bind.
        SelectionConfig.getInstance().imageEngine.loadImage(getContext(), gridInfo.resizeWidth, gridInfo.placeholder, thumbnail, mediaItem.getContentUri(), 0);
    }

    public void setVideoDuration(String duration) {
        // Needs bind to have run first, because it reads mediaItem; the dark mask appears only
        // together with the duration text.
        if (mediaItem.isVideo()) {
            durationView.setVisibility(VISIBLE);
            maskView.setVisibility(VISIBLE);
            durationView.setText(duration);
        } else {
            durationView.setVisibility(GONE);
            maskView.setVisibility(GONE);
        }


    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        clickListener = listener;
    }

    /**
     * Per-bind settings from the adapter. viewHolder is passed back unchanged in each click
     * callback so the listener can reach the holder's view.
     */
    public static class GridItemInfo {
        int resizeWidth;
        Drawable placeholder;
        boolean countable;
        RecyclerView.ViewHolder viewHolder;

        public GridItemInfo(int resizeX, Drawable placeholder, boolean countable,
                            RecyclerView.ViewHolder viewHolder) {
            this.resizeWidth = resizeX;
            this.placeholder = placeholder;
            this.countable = countable;
            this.viewHolder = viewHolder;
        }
    }

    public interface OnMediaGridClickListener {
        void onThumbnailClick(ImageView thumbnail, MaterialItem item, RecyclerView.ViewHolder holder);

        void onCheckClick(CheckView checkView, MaterialItem item, RecyclerView.ViewHolder holder);
    }
}
