/*
 * Shows function cells in a RecyclerView grid. Each cell is sized by dividing the panel width
 * (screen width minus the panel padding on both sides) by the number of entries. The constructor
 * sizes cells from an initial count, the grid's span lookup resizes them from the live count, and
 * each holder applies that size when it binds. One entity type can be marked selected to get its
 * selected icon and yellow label, and taps go to an ItemSelectListener.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.List;

/**
 * Square function cells laid out across the panel width. The data lives in funEntities, not in the base
 * list.
 */
public class FunctionListAdapter extends HolderAdapter {
    private List<VideoFunEntity> funEntities;
    public interface ItemSelectListener {
        void onItemSelected(VideoFunEntity funEntity);
    }
    private ItemSelectListener listener;
    private int itemWidth;
    private int itemHeight;
    private int totalWidth;
    /**
     * -1 means no type is highlighted, unless an entity actually has type -1.
     */
    private int selectedType = -1;
    private VideoEditView dataProvider;
    private Context context;

    public FunctionListAdapter(Context context, int itemCount, VideoEditView dataProvider) {
        this.context = context;
        this.dataProvider = dataProvider;
        int padding = (int) context.getResources().getDimension(R.dimen.dk_videoedit_translate_panel_padding);
        // A 1080px screen with 30px padding gives 1020, and itemCount 4 then gives 255px square
        // cells. A count of 0 falls back to 60dp.
        this.totalWidth = ScreenUtils.getScreenWidth(this.context) - 2 * padding;
        if (itemCount > 0) {
            itemWidth = totalWidth / itemCount;
            itemHeight = totalWidth / itemCount;
        } else {
            itemWidth = ScreenUtils.dpToPx(this.context, 60F);
            itemHeight = ScreenUtils.dpToPx(this.context, 60F);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager rlm = recyclerView.getLayoutManager();
        if (rlm instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) rlm;
            // Every position spans the whole span count, one item per row. The lookup also
            // refreshes itemWidth and itemHeight from the current item count.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 按当前条目数重新计算条目宽度
                    int count = getItemCount();
                    // With an empty list, the sizes from the last calculation or from the
                    // constructor stay in place.
                    if (count > 0) {
                        int itemCount = count;
                        if (itemCount > 0) {
                            itemWidth = totalWidth / itemCount;
                        } else {
                            itemWidth = ScreenUtils.dpToPx(context, 60F);
                        }
                        itemHeight = itemWidth;
                    }
                    return manager.getSpanCount();
                }
            });

        }
    }

    @Override
    public void setData(List data) {
        // Stored apart from the base adapter's list. getItemCount and onBindViewHolder read only
        // funEntities.
        this.funEntities = data;
    }

    /**
     * Takes effect only when rows are bound again; nothing is notified here.
     */
    public void setSelectedType(int type) {
        this.selectedType = type;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new FunctionHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        final VideoFunEntity playParam = funEntities.get(position);
        holder.bindData(playParam);
    }

    @Override
    public int getItemCount() {
        return funEntities == null ? 0 : funEntities.size();
    }

    class FunctionHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public ImageView icon;

        public TextView label;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sv_video_eidt_option_icon);
            label = (TextView) itemView.findViewById(R.id.sv_video_eidt_option_name);
        }


        @Override
        public void bindData(Object o) {
            bind((VideoFunEntity) o);
        }

        public void bind(final VideoFunEntity playParam) {
            // Width and height are written into the existing layout params on each bind, so reused
            // cells follow the latest size from the span lookup.
            itemView.getLayoutParams().width = itemWidth;
            itemView.getLayoutParams().height = itemHeight;
            label.setText(playParam.name);
            // Selection is matched by entity type, not position, so every entity with that type is
            // highlighted.
            if (playParam.type == selectedType) {
                icon.setImageResource(playParam.iconSelectedRes);
                label.setTextColor(
                        this.context.getResources().getColor(R.color.fx_c_FFDD22));
            } else {
                icon.setImageResource(playParam.iconRes);
                label.setTextColor(
                        this.context.getResources().getColor(R.color.fx_white));
            }
            // A tap only reports the entity; the highlight moves only after setSelectedType and a
            // rebind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(playParam);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(ItemSelectListener listener) {
        this.listener = listener;
    }


    public void setFunEntities(List<VideoFunEntity> funEntities) {
        // Unlike setData, this refreshes the list at once.
        this.funEntities = funEntities;
        notifyDataSetChanged();
    }
}
