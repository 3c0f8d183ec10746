/*
 * Lays out share targets as fixed-width cells. setData copies a list of ShareItem into the
 * adapter's own list. Each bind sizes the cell to itemWidth, shows its icon and title, and routes
 * taps on the cell to the OnShareItemClickListener given to the constructor.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private LayoutInflater inflater;
    private List<ShareItem> items;
    /**
     * Width in pixels forced onto every cell on bind, overriding the width in the item layout.
     */
    private int itemWidth;
    private OnShareItemClickListener listener; // 分享icon的点击事件

    public ShareAdapter(Activity activity, int itemWidth, OnShareItemClickListener listener) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.listener = listener;
        // The inflater is taken from the activity once and reused for every cell.
        this.inflater = activity.getLayoutInflater();
        // Starts empty and is never reassigned, so getItemCount's null check always finds a list.
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShareItem((ShareHolder)holder, position);
    }

    public ShareHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fx_mine_share_item_layout,
                parent,
                false);
        ShareHolder holder = new ShareHolder(view);
        return holder;
    }

    public void bindShareItem(final ShareHolder holder, int position) {
        final ShareItem shareItem = items.get(position);
        // The width is set on every bind because cells are recycled between positions.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        if (shareItem != null) {
            // The icon is set only for a positive resource id, and the title only when non-empty.
            // Otherwise the view keeps whatever it showed before, including content from a
            // recycled item.
            if (shareItem.getIcon() > 0) {
                holder.iconView.setImageResource(shareItem.getIcon());
            }
            if (!TextUtils.isEmpty(shareItem.getTitle())) {
                holder.textView.setText(shareItem.getTitle());
            }

            // listener is checked on each tap because the constructor accepts null.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareItemClick(shareItem);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // 供外部设置新的items
    public void setData(List<ShareItem> data) {
        // A null list is ignored and the current items are kept. Otherwise the contents are
        // copied, so later edits to the caller's list do not show until setData is called again.
        if (data != null) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(ShareItem item);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. Its two views are looked up
     * once, in the constructor.
     */
    class ShareHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView textView;

        public ShareHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.share_icon);
            textView = (TextView) itemView.findViewById(R.id.share_text);
        }
    }
}
