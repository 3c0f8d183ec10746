package com.zaltatro.fanxing.core.modul.user.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.modul.user.entity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of the avatar chooser: position 0 is the "take a photo" cell, then the device's
 * pictures as they are found (thumbnails decoded at about the cell size).
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    private final List<ImageInfo> images = new ArrayList<ImageInfo>();
    private OnItemClickListener listener;

    public PhotoAdapter(Activity activity, Activity host) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addImage(ImageInfo info) {
        if (info != null) {
            images.add(info);
            notifyItemInserted(images.size());
        }
    }

    /** The picture at an adapter position (position 0 is the camera cell: null). */
    public ImageInfo getItem(int position) {
        int index = position - 1;
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return images.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(activity);
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : (int) (120 * activity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        if (position == 0) {
            view.setImageResource(android.R.drawable.ic_menu_camera);
            view.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageInfo info = getItem(position);
            view.setImageBitmap(info == null ? null : thumbnail(info.path, 240));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    private static Bitmap thumbnail(String path, int size) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
