/*
 * Shows a horizontal row of 1-based index labels, one per VideoEditPlayParam, which reuses the
 * selected/unselected widths, edge margin and two-pixel gap of SelectedMaterialAdapter. The row
 * therefore lines up with the thumbnail strip. Sizes are converted from dp to pixels once per
 * adapter, and the transition icon's intrinsic size is read in the constructor. Each bind stores
 * the position on the holder before delegating, and bindParam then uses that position for the
 * label text and for the end-of-row margins.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.res.R;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * @desc 数字选择框adapter
 */

public class NumberAdapter extends HolderAdapter<VideoEditPlayParam, NumberAdapter.NumberViewHolder> {


    /**
     * Pixel values converted from the same dp constants that SelectedMaterialAdapter uses, so each
     * label matches its thumbnail's width.
     */
    private int selectedWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 83f);
    private int unselectedWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 75f);
    private int edgeMargin = ScreenUtils.dip2px(AppGlobal.getApplication(), 20f);
    private int itemHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 15f);
    private int gap = ScreenUtils.dip2px(AppGlobal.getApplication(), 2f);
    /**
     * Intrinsic size of the transition icon; half of its width sets how far neighbouring items
     * overlap.
     */
    private int drawableWidth;
    private int drawableHeight;

    public NumberAdapter(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.dk_zc_icon_none);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.dk_edit_player_number_item, parent, false);
        return new NumberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        // The position must be stored before the superclass binds, because bindParam reads it to
        // pick the label and the margins.
        holder.setPosition(position);
        super.onBindViewHolder(holder, position);
    }


    public class NumberViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoEditPlayParam> {
        public final TextView numberView;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.number);
        }

        @Override
        public void bindItem(VideoEditPlayParam o) {
            bindParam(o);

        }

        public void bindParam(VideoEditPlayParam item) {
            // Labels are 1-based: position 0 shows "1".
            numberView.setText(position + 1 + "");
            ViewGroup.LayoutParams params = numberView.getLayoutParams();
            // The item is pulled left by itemViewMarginLeft and its content pushed right by
            // contentMarginLeft. Example: drawableWidth 40 and gap 4 give 22 and 18, a net shift
            // of 4 px, which equals the gap whenever gap is even.
            int contentMarginLeft = drawableWidth / 2 + gap / 2;
            int itemViewMarginLeft = drawableWidth / 2 - gap / 2;
            // Height is the same either way; only the width grows when selected.
            if (item.isSelect) {
                params.width = selectedWidth;
                params.height = itemHeight;
            } else {
                params.width = unselectedWidth;
                params.height = itemHeight;
            }

            //设置缩略图和转场在item中的相对位置
            if (position == 0) {
                ViewUtils.setMargins(itemView, 0, 0, 0, 0);
                ViewUtils.setMargins(numberView, edgeMargin, 0, 0, 0);
            } else if (position == getItemCount() - 1) {
                ViewUtils.setMargins(itemView, -itemViewMarginLeft, 0,
                        edgeMargin, 0);
                ViewUtils.setMargins(numberView, contentMarginLeft, 0, 0, 0);
            } else {
                ViewUtils.setMargins(itemView, -itemViewMarginLeft, 0, 0, 0);
                ViewUtils.setMargins(numberView, contentMarginLeft, 0, 0, 0);
            }
        }
    }
}
