package com.zaltatro.fanxing.shortvideo.localvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.Locale;

/**
 * The grid of the device's videos: a square cover with the length in its corner. A tap goes to
 * the item click listener.
 */
public class VideoListAdapter extends BaseRecyclerAdapter<SVLocalVideoInfoEntity, VideoListAdapter.VideoViewHolder> {

    private final Context context;

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder = new VideoViewHolder(new SquareFrameLayout(parent.getContext()));
        holder.setOnItemClickListener(getOnItemClickListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.setPosition(position);
        holder.setOnItemClickListener(getOnItemClickListener());
        holder.bindData(getItem(position));
    }

    /**
     * m:ss, e.g. 75000 ms gives 1:15.
     */
    static String formatDuration(long ms) {
        long seconds = Math.round(ms / 1000.0);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    static class SquareFrameLayout extends FrameLayout {
        final ImageView cover;
        final TextView duration;

        SquareFrameLayout(Context context) {
            super(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setBackgroundColor(Color.DKGRAY);
            addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            duration = new TextView(context);
            duration.setTextColor(Color.WHITE);
            duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            duration.setShadowLayer(2, 0, 1, Color.BLACK);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.BOTTOM);
            lp.setMargins(0, 0, pad * 6, pad * 4);
            addView(duration, lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    static class VideoViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVLocalVideoInfoEntity> {
        private final SquareFrameLayout layout;

        VideoViewHolder(SquareFrameLayout itemView) {
            super(itemView);
            layout = itemView;
        }

        @Override
        public void bindData(SVLocalVideoInfoEntity data) {
            if (data == null) {
                return;
            }
            layout.duration.setText(formatDuration(data.videoDuration));
            if (!TextUtils.isEmpty(data.videoCover)) {
                layout.cover.setImageURI(Uri.parse(data.videoCover));
            } else {
                layout.cover.setImageDrawable(null);
            }
        }
    }
}
