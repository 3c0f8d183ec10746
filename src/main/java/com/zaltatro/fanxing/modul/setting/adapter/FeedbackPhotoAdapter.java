/*
 * RecyclerView adapter for a fixed row of four square feedback photo slots. Slots before
 * photos.size() show a photo from a bitmap or local URI with a remove button, plus a retry overlay
 * when the upload status is 0. The slot at index photos.size() shows an add button, and any later
 * slots stay invisible. setPhotos replaces the list and redraws. Clicks on a slot or its remove
 * button go to the PhotoItemListener, which each holder receives when it is bound.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPhotoAdapter extends RecyclerView.Adapter{

    private List<FeedbackPhotoInfo> photos = new ArrayList<>();
    private int itemWidth;
    private PhotoItemListener listener;

    public FeedbackPhotoAdapter(Context context){
        // Screen width minus three 8dp gaps between the four slots and 15dp on each side, split
        // four ways. For example, at 1080px with dpToPx giving 24 and 45: 1080 - 72 - 90 = 918,
        // and 918 / 4 gives itemWidth 229.
        int availableWidth = ScreenUtils.getScreenWidth(context) - 3 * ScreenUtils.dpToPx(context, 8.0F) - 2 * ScreenUtils.dpToPx(context, 15.0F);
        itemWidth = (int)(availableWidth / 4f);
    }

    public void setListener(PhotoItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dk_feedback_photo_item, parent, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(itemView);
        photoViewHolder.setImageSize(itemWidth);
        return photoViewHolder;
    }

    public void bindPhoto(PhotoViewHolder holder, int position){
        FeedbackPhotoInfo photoInfo = null;
        // Positions past the photo list pass null, which the holder turns into either the add slot
        // or an empty slot.
        if (position >= 0 && position < photos.size()) {
            photoInfo = photos.get(position);
        }
        holder.setListener(listener);
        holder.bindPhoto(photoInfo, position);
    }

    @Override
    public int getItemCount() {
        // Always four slots whatever the list size, so photos beyond the fourth are never
        // displayed.
        return 4;
    }

    public void setPhotos(List<FeedbackPhotoInfo> photoInfos) {
        photos.clear();
        if (photoInfos != null) {
            photos.addAll(photoInfos);
        }
        notifyDataSetChanged();
    }

    public interface PhotoItemListener{
        void onPhotoClicked(FeedbackPhotoInfo photoInfo, int position);
        void onPhotoRemoved(FeedbackPhotoInfo photoInfo, int position);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        private View layout;
        private SVFrescoImageView image;
        private SVFrescoImageView removeButton;
        private View retryView;
        /**
         * Right margin taken from the item layout; every slot except the last gets it back on each
         * bind.
         */
        private int defaultRightMargin;

        /**
         * Set from the adapter on every bind, so holders always report to the current adapter
         * listener.
         */
        private PhotoItemListener listener;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.dk_feedback_photo_layout);
            image = (SVFrescoImageView) itemView.findViewById(R.id.dk_feedback_photo_iv);
            removeButton = (SVFrescoImageView) itemView.findViewById(R.id.dk_feedback_remove_iv);
            retryView = itemView.findViewById(R.id.dk_feedback_upload_retry_view);
            defaultRightMargin = ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).rightMargin;
        }

        public void setImageSize(int imgSize) {
            layout.getLayoutParams().height = imgSize;
            layout.getLayoutParams().width = imgSize;
            removeButton.setImageResource(R.drawable.dk_pub_label_icon_delete01_36x36);
        }

        public PhotoItemListener getListener() {
            return listener;
        }

        public void setListener(PhotoItemListener listener) {
            this.listener = listener;
        }

        public void bindPhoto(final FeedbackPhotoInfo photoInfo, int position) {
            // The click handlers capture this bind's photoInfo but report getAdapterPosition(),
            // which is the position at click time.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener()!=null) {
                        getListener().onPhotoClicked(photoInfo, getAdapterPosition());
                    }
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener()!=null) {
                        getListener().onPhotoRemoved(photoInfo, getAdapterPosition());
                    }
                }
            });

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // The last slot drops its right margin, so four item widths plus three gaps fit the
            // width computed in the constructor.
            if (position == FeedbackPhotoAdapter.this.getItemCount() - 1) {
                params.rightMargin = 0;
            } else {
                params.rightMargin = defaultRightMargin;
            }
            layout.setLayoutParams(params);
            // A photo counts as present if it has a local URI or a bitmap that is not recycled; a
            // recycled bitmap with no URI falls through to the later branches.
            if (photoInfo != null && (photoInfo.getLocalUri() != null || (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled()))) {
                /** 加载本地图片 */
                layout.setVisibility(View.VISIBLE);
                // White background overrides the add image that a reused holder may still carry.
                layout.setBackgroundResource(R.color.fx_white);
                image.setVisibility(View.VISIBLE);
                // A live bitmap takes precedence over the URI; the URI is loaded resized to
                // 200x200 with a placeholder.
                if (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled()) {
                    image.setImageBitmap(photoInfo.getBitmap());
                } else {
                    DraweeHelper.forView(image).setUri(photoInfo.getLocalUri()).resize(200, 200).setPlaceholder(R.drawable.dk_shape_dark_corners_4radius).load();
                }
                removeButton.setVisibility(View.VISIBLE);
                // Status 0 marks the photo for retry and shows the overlay, and any other status
                // clears the flag, so binding also writes into the FeedbackPhotoInfo.
                if (photoInfo.getUploadStatus() == 0) {
                    photoInfo.setRetry(true);
                    retryView.setVisibility(View.VISIBLE);
                } else {
                    photoInfo.setRetry(false);
                    retryView.setVisibility(View.GONE);
                }
            } else if (position == photos.size()) {
                /** 加号 */
                layout.setVisibility(View.VISIBLE);
                // This branch covers the first free slot; for example, with 2 photos slot 2 shows
                // the add image and slot 3 is invisible, while with 4 photos no slot shows the add
                // button.
                layout.setBackgroundResource(R.drawable.dk_pub_label_icon_add_162x162);
                image.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
            } else {
                /** 空，不显示 */
                layout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
