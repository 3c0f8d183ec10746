/*
 * Shows a user's photos in a three-column RecyclerView grid, followed by one empty 50dp footer
 * row. The view type encodes each cell's column, which sets its left and right margins. One shared
 * click listener reads the PhotoHolder from the clicked view's tag. It then either reports a
 * removal through ItemRemoveCallback in edit mode or opens the full-screen viewer at that
 * position. The viewer gets the whole list. Clicks are handled only when LoginChecker.check
 * passes.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.util.LoginChecker;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenActivity;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The first three types mark the column a cell sits in (left, middle, right); TYPE_FOOT marks
     * the trailing footer.
     */
    private static final int TYPE_FIRST = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_FOOT = 4;

    private BaseActivity activity;
    private int margin;
    private int columns = 3;
    private LayoutInflater inflater;

    private List<PhotoInfo> photos = new ArrayList<>();
    private boolean editMode = false;
    /**
     * Passed unchanged to the full-screen viewer; -1 is the value when the one-argument
     * constructor is used.
     */
    private long userId = -1;

    private ItemRemoveCallback itemRemoveCallback;

    public PhotoGridAdapter(BaseActivity activity) {
        this(activity, -1);
    }

    public PhotoGridAdapter(BaseActivity activity, long userId) {
        this.activity = activity;
        this.userId = userId;
        this.inflater = activity.getLayoutInflater();
        // The gap between cells, converted from 3dp to pixels for this screen.
        this.margin = ScreenUtils.dip2px(activity, 3f);
    }

    /**
     * Returns the adapter's own list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        notifyDataSetChanged();
    }

    public int getPhotoCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * The list instance is kept and refilled, so data must not be null or addAll throws.
     */
    public void setPhotos(List<PhotoInfo> data) {
        photos.clear();
        photos.addAll(data);
        notifyDataSetChanged();
    }

    public void addPhotos(List<PhotoInfo> data) {
        photos.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The footer always takes the last position. With 4 photos the count is 5, so position 4
        // is the footer, positions 0 and 3 are TYPE_FIRST, 1 is TYPE_SECOND and 2 is TYPE_THIRD.
        if (position == getItemCount() - 1) {
            type = TYPE_FOOT;
        } else if (position % 3 == 0) {
            type = TYPE_FIRST;
        } else if (position % 3 == 1) {
            type = TYPE_SECOND;
        } else if (position % 3 == 2) {
            type = TYPE_THIRD;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer alone.
        return photos.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_FOOT) {
            holder = createFooterHolder(parent);
        } else {
            View v = View.inflate(activity, R.layout.fx_photo_list_item_layout, null);
            // Cell width is the parent width divided by the column count, e.g. 1080 / 3 = 360
            // pixels, and the height is set equal to it for square cells.
            int screenW = parent.getWidth();
            new GridLayout.LayoutParams();
            int w = screenW / columns;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);

            int left = 0;
            int right = 0;
            // Outer edges get no side margin and inner edges get half the gap each. Adjacent cells
            // therefore sum to one full margin between them.
            if (viewType == TYPE_FIRST) {
                right = margin / 2;
            } else if (viewType == TYPE_SECOND) {
                left = margin / 2;
                right = margin / 2;
            } else if (viewType == TYPE_THIRD) {
                left = margin / 2;
            }
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = right;
            v.setLayoutParams(layoutParams);
            final PhotoHolder h = new PhotoHolder(v);
            holder = h;

            // The holder is stored on both clickable views so the shared itemClickListener can
            // read its position without a lookup.
            h.removeButton.setTag(holder);
            h.photoImage.setTag(holder);
            h.photoImage.setOnClickListener(itemClickListener);
            h.removeButton.setOnClickListener(itemClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoHolder) {
            bindPhotoHolder((PhotoHolder) holder, position);
        }
    }

    private RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        LinearLayout footerView = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = parent.getWidth();
        lp.height = ScreenUtils.dip2px(activity, 50f);
        footerView.setLayoutParams(lp);
        return new FooterHolder(footerView);
    }

    public void bindPhotoHolder(PhotoHolder holder, int position) {
        // Positions past the end of the list are ignored, so the footer slot or a stale position
        // binds nothing.
        if (photos.size() - 1 >= position) {
            PhotoInfo item = photos.get(position);
            holder.position = position;
            String url = item.urlThumb;
            // Falls back to the full-size URL when no thumbnail URL is present.
            if (TextUtils.isEmpty(url)) {
                url = item.url;
            }
            loadImage(url, holder.photoImage);
            // Edit mode shows the remove button and a transparent background; normal mode hides
            // the button and restores the list selector.
            if (editMode) {
                if (holder.removeButton != null) {
                    holder.removeButton.setVisibility(View.VISIBLE);
                }
                holder.itemView.setBackgroundResource(R.color.fx_transparent);
            } else {
                if (holder.removeButton != null) {
                    holder.removeButton.setVisibility(View.GONE);
                }
                holder.itemView.setBackgroundResource(R.drawable.fx_common_list_selector);
            }
        }
    }

    private void loadImage(String url, final ImageView imageView) {
        // The tag holds the URL of the last completed load on this view. A reload is skipped only
        // when both URLs are non-empty and equal.
        String finishedUrl = (String) imageView.getTag(R.id.fx_image);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(finishedUrl) || !url.equals(finishedUrl)) {
            AppGlobal.getImageLoader().displayImage(url, imageView, R.drawable.fx_user_photo_default_bg, new SimpleImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view != null) {
                        // The tag is written only after loading completes, so a load still in
                        // progress does not block another request for the same URL.
                        view.setTag(R.id.fx_image, url);
                    }
                }
            });
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginChecker.check()) {
                // Reads the holder set as the tag in onCreateViewHolder; a view without one is
                // ignored.
                PhotoHolder holder = (PhotoHolder) v.getTag();
                if (holder == null)
                    return;
                if (v.getId() == R.id.fx_photo_list_item_remove) {
                    if (itemRemoveCallback != null) {
                        // Reports the bound data position; the callback owner is responsible for
                        // removing the item and refreshing the adapter.
                        itemRemoveCallback.onItemRemove(holder.position);
                    }
                } else {
                    // Sends the whole photo list and the tapped index, so the viewer can page from
                    // that photo.
                    PhotoFullScreenActivity.start(activity, userId, holder.position, photos);
                }
            }
        }
    };

    /*
      判断当前位置是否是列表尾部
     */
    public boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }


    /*
    设置Item删除回调
     */
    public void setItemRemoveCallback(ItemRemoveCallback callback) {
        this.itemRemoveCallback = callback;
    }

    public interface ItemRemoveCallback {
        void onItemRemove(int position);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        /**
         * Data index set on each bind and read by the click listener.
         */
        public int position;
        public View removeButton;
        public ImageView photoImage;
        public PhotoHolder(View itemView) {
            super(itemView);
            removeButton = itemView.findViewById(R.id.fx_photo_list_item_remove);
            photoImage = (ImageView)itemView.findViewById(R.id.fx_photo_list_item_iv);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
