/*
 * Shows the editor's function entries as equal-width cells across the screen. The entry whose type
 * equals selectedType is drawn with its selected icon and yellow text. Clicks only report the
 * entity to OnFunItemClickListener; the adapter never changes selectedType itself, so callers set
 * it and call refresh() to redraw.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

public class VideoFunAdapter extends HolderAdapter<VideoFunEntity, BaseViewHolder<VideoFunEntity>> {
    private Context context;
    private OnFunItemClickListener listener;
    /**
     * -1 by default, so no entry is highlighted unless one has type -1.
     */
    private int selectedType = -1;

    public VideoFunAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not rebind; call refresh() afterwards.
     */
    public void setSelectedType(int type) {
        selectedType = type;
    }

    public int getSelectedType() {
        return selectedType;
    }

    @Override
    public BaseViewHolder<VideoFunEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new FunViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<VideoFunEntity> holder, final int position) {
        final VideoFunEntity playParam = getItem(position);
        holder.bindData(playParam);
    }

    class FunViewHolder extends BaseViewHolder<VideoFunEntity> {
        public ImageView icon;
        public TextView name;

        public FunViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sv_video_eidt_option_icon);
            name = (TextView) itemView.findViewById(R.id.sv_video_eidt_option_name);
        }

        @Override
        public void bindData(final VideoFunEntity playParam) {
            // items share the screen width evenly
            final int itemSize = ScreenUtils.getScreenWidth(context) / VideoFunAdapter.this.getItemCount();
            itemView.getLayoutParams().width = itemSize;

            name.setText(playParam.name);
            // The comparison runs on each bind, so a changed selectedType shows only on rows that
            // rebind.
            if (playParam.type == selectedType) {
                icon.setImageResource(playParam.iconSelectedRes);
                name.setTextColor(context.getResources().getColor(R.color.fx_c_FFDD22));
            } else {
                icon.setImageResource(playParam.iconRes);
                name.setTextColor(context.getResources().getColor(R.color.fx_white));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunItemClick(playParam);
                    }
                }
            });
        }

    }

    public void setOnFunItemClickListener(OnFunItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnFunItemClickListener {
        public void onFunItemClick(VideoFunEntity vfe);
    }

    /** Redraws every row. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
