/*
 * Presents device photos in a three-column grid whose first cell is a take-photo button, with
 * photo i shown at adapter position i + 1. In single-choice mode a tap reports the photo through
 * SelectCallback. In multi-choice mode a tap toggles the cell's selected state and its entry in
 * selectedPhotos. Binding restores that state after recycling. The holder remembers its bound
 * position and item, which the click handler reads.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.SelectHolder> {
    private Activity activity;
    private int screenWidth;
    private int margin;
    private int itemSize;

    private boolean useCrop;
    private boolean supportMultiChoice;

    private List<PhotoItem> photos;
    private Set<PhotoItem> selectedPhotos = new HashSet<PhotoItem>();

    private SelectCallback callback;

    public PhotoSelectAdapter(Activity activity, boolean supportMultiChoice, boolean useCrop) {
        this.supportMultiChoice = supportMultiChoice;
        this.useCrop = useCrop;
        this.activity = activity;
        this.screenWidth = ScreenUtils.getScreenWidth(activity);
        margin = (int)activity.getResources().getDimension(R.dimen.fx3_default_margin_xs);
        // Three cells share the screen width minus two margins, e.g. (1080 - 2 * 6) / 3 = 356
        // pixels, used as the decode size for thumbnails.
        itemSize = (screenWidth - margin * 2) / 3;
    }

    @Override
    public SelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fx_photo_select_item,parent,false);
        final SelectHolder holder = new SelectHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is always the take-photo cell; any other position is a photo.
                if (holder.position == 0) {
                    if (callback != null) {
                        callback.onTakePhoto();
                    }
                } else {
                    if (!supportMultiChoice) {
                        if (callback != null && holder.item != null) {
                            // The item's size field is passed as the mediaId argument, and the
                            // larger of width and height as the size argument.
                            callback.onPhotoSelected(holder.item.uri,holder.item.size,Math.max(holder.item.width,holder.item.height));
                        }
                    } else {
                        // The view's selected state and the set are toggled together, so they stay
                        // in step. PhotoItem does not override equals, so the set matches by
                        // instance.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            selectedPhotos.remove(holder.item);
                        } else {
                            v.setSelected(true);
                            selectedPhotos.add(holder.item);
                        }
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        // Only position 0 has view type 0, so this branch draws the take-photo cell and clears the
        // photo state.
        if (getItemViewType(position) == 0) {
            holder.bind(position,null);
            holder.photoView.setVisibility(View.INVISIBLE);
            holder.selectView.setVisibility(View.INVISIBLE);
            holder.takePhotoView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.fx3_default_gray1);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // The guard skips positions with no backing photo; index position - 1 accounts for the
            // take-photo cell.
            if (position > 0 && position <= photos.size()) {
                PhotoItem item = photos.get(position - 1);
                holder.bind(position,item);
                AppGlobal.getImageLoader().displayImage(item.uri.toString(),holder.photoView,itemSize,itemSize,0,null);
                if (!supportMultiChoice) {
                } else {
                    // Rebinding restores the selection from the set, since a recycled view may
                    // carry another item's selected state.
                    holder.itemView.setSelected(selectedPhotos.contains(item));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = photos == null ? 0 : photos.size();
        count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            // Types 1 to 3 follow the adapter position modulo 3, not the photo index. Position 1
            // gives 2, position 2 gives 3 and position 3 gives 1.
            int ypos = position % 3;
            if (ypos == 0) {
                return 1;
            } else if (ypos == 1) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    @Override
    public void onViewRecycled(SelectHolder holder) {
        super.onViewRecycled(holder);
        // Recycled photo cells hide the selection mark and clear the image so an old picture does
        // not flash before the next load.
        if (holder.position > 0) {
            holder.selectView.setVisibility(View.INVISIBLE);
            holder.photoView.setImageResource(0);
        }
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    public interface SelectCallback {
        void onTakePhoto();
        void onPhotoSelected(Uri uri, long mediaId, int size);
    }

    public void setPhotos(List<PhotoItem> photos) {
        // A null or empty list is ignored, so the previously shown photos stay in place.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        if (this.photos == null) {
            this.photos = new ArrayList<PhotoItem>();
        } else {
            this.photos.clear();
        }
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    protected static class SelectHolder extends RecyclerView.ViewHolder {
        private PhotoItem item;
        private ImageView photoView;
        private ImageView takePhotoView;
        private ImageView selectView;
        private int position;

        public void bind(int position ,PhotoItem item) {
            this.position = position;
            this.item = item;
        }
        public SelectHolder(View itemView) {
            super(itemView);
            photoView = (ImageView)itemView.findViewById(R.id.photo);
            takePhotoView = (ImageView)itemView.findViewById(R.id.take_photo);
            selectView = (ImageView)itemView.findViewById(R.id.photo_select);
        }
    }

    public static class PhotoItem {
        public Uri uri;
        public long size;
        public int width;
        public int height;
    }
}
