/*
 * Shows a zero-padded, one-based sequence number for each item in the base adapter's list. Its
 * holder ignores the item's content and reads only its own position.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

public class NumberAdapter2 extends HolderAdapter {

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<VideoEditPlayParam> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NumberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_swap_num_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Must come before bindData, because bind formats the position stored here.
        holder.setPosition(position);
        holder.bindData(items.get(position));

    }

    class NumberHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final TextView numberView;

        @Override
        public void bindData(Object o) {
            bind((VideoEditPlayParam) o);
        }

        public NumberHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }

        public void bind(VideoEditPlayParam item) {
            // Numbers start at one: position 0 is passed to padWithZero as 1.
            numberView.setText(NumberFormatter.padWithZero(position + 1));
        }
    }
}
