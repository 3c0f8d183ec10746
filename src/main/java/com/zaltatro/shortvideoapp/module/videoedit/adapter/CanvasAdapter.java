/*
 * Lists canvas backgrounds for the video editor. Each row draws a preview bitmap, a thumbnail, a
 * local file, a resource or a plain color, depending on the entity's bgType. A single
 * selectedPosition decides which row shows the selection mask. A click reports the entity to
 * OnCanvasSelectListener and records the position, and the mask moves on the next rebind.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class CanvasAdapter extends RecyclerView.Adapter<CanvasAdapter.CanvasViewHolder> {

    /**
     * Application context, used only to resolve colors.
     */
    private Context context;
    private List<VideoCanvasEntity> items = new ArrayList<>();
    private OnCanvasSelectListener listener;
    /**
     * Owned by the adapter: replacing it recycles the previous bitmap, so a bitmap must not be
     * used again once a newer one has been passed in.
     */
    private Bitmap previewBitmap;
    private int selectedPosition = -1;


    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    /**
     * Does not rebind; call refresh() to show the new bitmap.
     */
    public void setPreviewBitmap(Bitmap b) {
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
        }
        this.previewBitmap = b;
    }

    public CanvasAdapter() {
        this.context = AppGlobal.getApplication();
    }

    /**
     * Null or empty input leaves the current items. Otherwise they are replaced and all rows
     * rebind.
     */
    public void setItems(List<VideoCanvasEntity> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnCanvasSelectListener(OnCanvasSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CanvasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_canvas_bg_item, parent, false);
        return new CanvasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CanvasViewHolder holder, final int position) {
        final VideoCanvasEntity item = items.get(position);
        // bgType 2 prefers the shared preview bitmap and falls back to the entity's resource id,
        // loaded as a res: URI.
        if (item.bgType == 2) {
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.dk_transparent));
            if (previewBitmap != null) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setImageBitmap(previewBitmap);
            } else {
                Uri uri = new Uri.Builder().scheme("res")
                        .path(String.valueOf(item.resId))
                        .build();
                DraweeHelper.forView(holder.image).loadUri(uri).scaleType(ScalingUtils.ScaleType.CENTER_CROP).display();
            }
        } else if (item.bgType == 1) {
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.dk_transparent));
            if (!TextUtils.isEmpty(item.thumb)) {
                DraweeHelper.forView(holder.image).loadUrl(item.thumb).scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .placeholder(R.drawable.dk_edit_icon_zidingyi_50x66).display();
            } else {
                Uri uri = null;
                if (!TextUtils.isEmpty(item.imagePath)) {
                    uri = new Uri.Builder().scheme("file")
                            .path(item.imagePath)
                            .build();
                } else {
                    uri = new Uri.Builder().scheme("res")
                            .path(String.valueOf(item.resId))
                            .build();
                }
                DraweeHelper.forView(holder.image).loadUri(uri).resize(50, 66).scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .placeholder(R.drawable.dk_edit_icon_zidingyi_50x66).display();
            }
        } else {
            // Any other bgType treats resId as a color resource and paints it as the background
            // with no image.
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(context.getResources().getColor(item.resId));
        }
        // -1 hides every mask; otherwise only the row at selectedPosition shows it.
        if (selectedPosition >= 0) {
            if (selectedPosition == position) {
                holder.mask.setVisibility(View.VISIBLE);
            } else {
                holder.mask.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCanvasSelected(item);
                }
                // Stored without a notify call, so the mask stays on the old row until the next
                // rebind, such as refresh().
                selectedPosition = position;
            }
        });
    }

    class CanvasViewHolder extends RecyclerView.ViewHolder {
        SVFrescoImageView image;
        View mask;

        public CanvasViewHolder(View itemView) {
            super(itemView);
            image = (SVFrescoImageView) itemView.findViewById(R.id.sv_video_canvas_bg_iv);
            mask = itemView.findViewById(R.id.sv_video_canvas_iv_mask);
        }
    }


    public interface OnCanvasSelectListener {
        public void onCanvasSelected(VideoCanvasEntity vce);
    }

    /** Redraws every row. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
