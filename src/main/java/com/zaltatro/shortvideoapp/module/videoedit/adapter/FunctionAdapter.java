/*
 * Binds the edit screen's function buttons into a RecyclerView, choosing an option layout or a
 * spacer layout by entity type. It reads live editor state from a VideoEditView to set each
 * button's width, label, icon and enabled look. In the default mode buttons share the screen width
 * equally; in sub-menu mode they get fixed dp widths with edge margins. Clicks go to an
 * ItemClickListener with the bound entity. The list and mode setters do not notify, so the owner
 * must refresh after changing them.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<VideoFunEntity> entities;
    private VideoEditView dataProvider;
    private ItemClickListener itemClickListener;
    /**
     * Outer margin in pixels (10dp), placed before the first and after the last sub-menu item.
     */
    private int margin = ScreenUtils.dpToPx(AppGlobal.getApplication(), 10F);
    private boolean subMenuMode = false;

    /**
     * View type codes returned by getItemViewType: funType for option buttons, dividerType for
     * entities of type 15.
     */
    private int funType = 1;
    private int dividerType = 2;

    public void setEntities(List<VideoFunEntity> data) {
        this.entities = data;
    }

    public void setSubMenuMode(boolean subMenu) {
        this.subMenuMode = subMenu;
    }

    public class OptionHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView label;

        public OptionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sv_video_eidt_option_icon);
            label = (TextView) itemView.findViewById(R.id.sv_video_eidt_option_name);
        }
    }

    public class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(View itemView) {
            super(itemView);
        }
    }

    public FunctionAdapter(Context context, VideoEditView dataProvider) {
        this.context = context;
        this.dataProvider = dataProvider;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == funType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
            viewHolder = new OptionHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_divider, parent, false);
            viewHolder = new DividerHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Width and both margins start at zero on each bind, so a reused holder never keeps
        // margins from an earlier position.
        final VideoFunEntity funcEntity = entities.get(position);
        int width = 0;
        int mLeftMargin = 0;
        int mRightMargin = 0;
        if (subMenuMode) {
            if (dataProvider.getFilterIndex() == 2) {
                width = ScreenUtils.dpToPx(context, 90F);
                // Centres two 90dp cells. At 3x density a 1080px screen gives width 270 and space
                // (1080-540)/2 = 270, so 270+270+270+270 fills the row. A single item gets only
                // the left margin because position 0 is tested first.
                int space = (ScreenUtils.getScreenWidth(context) - 2 * width) / 2;
                if (position == 0) {
                    mLeftMargin = space;
                } else if (position == getItemCount() - 1) {
                    mRightMargin = space;
                }
            } else {
                // Type 15 entities use the divider layout, so they get a narrow 10dp gap instead
                // of a 65dp button.
                if (funcEntity.type == 15) {
                    width = ScreenUtils.dpToPx(context, 10F);
                } else {
                    width = ScreenUtils.dpToPx(context, 65F);
                }
                if (position == 0) {
                    mLeftMargin = margin;
                } else if (position == getItemCount() - 1) {
                    mRightMargin = margin;
                }
            }
        } else {
            // Gives each item an equal share of the screen: 1080px over 5 items is 216px each, and
            // integer division leaves any remainder unused. Binding only happens with at least one
            // item, so the divisor is never zero.
            width = ScreenUtils.getScreenWidth(context) / getItemCount();
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.leftMargin = mLeftMargin;
        layoutParams.rightMargin = mRightMargin;

        // 分隔项没有内容需要绑定
        if (funcEntity.type == 15) {
            // Returning here also skips the OptionHolder cast below, since type 15 rows are
            // DividerHolder instances. These rows get no click listener.
            return;
        }
        OptionHolder optionHolder = (OptionHolder) holder;
        // Type 10 has three looks. When sound is off it is disabled and faded. While repeating it
        // shows the selected icon and a yellow label. Otherwise it shows the plain icon and a
        // white label.
        if (funcEntity.type == 10) {
            if (dataProvider.isSoundEnabled()) {
                if (dataProvider.isRepeating()) {
                    optionHolder.icon.setImageResource(funcEntity.iconSelectedRes);
                    optionHolder.label.setText("取消");
                    optionHolder.label.setTextColor(
                            context.getResources().getColor(R.color.fx_c_FFDD22));
                    holder.itemView.setEnabled(true);
                    holder.itemView.setAlpha(1);
                } else {
                    optionHolder.icon.setImageResource(funcEntity.iconRes);
                    optionHolder.label.setText("DUANG");
                    optionHolder.label.setTextColor(
                            context.getResources().getColor(R.color.fx_white));
                    holder.itemView.setEnabled(true);
                    holder.itemView.setAlpha(1.0f);
                }
            } else {
                optionHolder.icon.setImageResource(funcEntity.iconRes);
                optionHolder.label.setText("DUANG");
                optionHolder.label.setTextColor(
                        context.getResources().getColor(R.color.fx_white));
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.3f);
            }

        } else {
            optionHolder.label.setText(funcEntity.name);
            optionHolder.label.setTextColor(
                    context.getResources().getColor(R.color.fx_white));
            // Types not tested below stay enabled, and type 14 only has its name refreshed.
            // Disabled views are drawn at 30% alpha, and a disabled view does not dispatch clicks.
            boolean enabled = true;
            if (funcEntity.type == 2
                    || funcEntity.type == 9) {
                enabled = isCutEnabled();
            } else if (funcEntity.type == 4) {
                enabled = hasMultipleClips();
            } else if (funcEntity.type == 6) {
                enabled = isTrimEnabled();
            } else if (funcEntity.type == 14) {
                updateSplitName(funcEntity);
                optionHolder.label.setText(funcEntity.name);
            }
            optionHolder.icon.setImageResource(funcEntity.iconRes);
            holder.itemView.setEnabled(enabled);
            holder.itemView.setAlpha(enabled ? 1.f : 0.3f);
        }

        // A new listener is set on every bind so the captured entity matches the current position.
        // itemClickListener is read at click time, so a listener set later still applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(funcEntity);
                }
            }
        });

    }

    private boolean isCutEnabled() {
        VideoEditPlayParam editParam =
                dataProvider.getCurrentPlayParam();
        if (editParam != null) {
            // Needs a current clip that is not an image and whose source duration is at least its
            // duration; source 10000 and duration 8000 gives true. With no current clip the result
            // is false.
            return !editParam.isImageType && editParam.sourceDuration >= editParam.duration;
        }
        return false;
    }

    private boolean isTrimEnabled() {
        return dataProvider.getTrackCount() > dataProvider.getRotation();
    }

    private boolean hasMultipleClips() {
        return dataProvider.getTrackCount() > 1;
    }

    /**
     * Writes the new name into the entity itself, so it stays until the next call. With no current
     * clip the old name is kept.
     */
    public void updateSplitName(VideoFunEntity funEntity) {
        VideoEditPlayParam current = dataProvider.getCurrentPlayParam();
        if (current != null) {
            funEntity.name = current.isHorizontal() ? "分屏" : "画面调节";
        }
    }

    @Override
    public int getItemViewType(int position) {
        VideoFunEntity param = entities.get(position);
        return param.type == 15 ? dividerType : funType;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public interface ItemClickListener {
        void onItemClick(VideoFunEntity funEntity);
    }


}
