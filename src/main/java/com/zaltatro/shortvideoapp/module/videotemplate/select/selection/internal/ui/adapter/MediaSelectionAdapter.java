/*
 * Feeds a RecyclerView grid that mixes date header rows with media cells, each row described by a
 * MaterialSubKind. Media cells are MediaGridItemView instances. Their clicks come back through an
 * OnMediaGridClickListener, which can select or unselect items in the shared
 * AbstractSelectionCollection, open SelectedPreviewActivity, or notify an outside
 * ItemClickListener. A header row selects or unselects every item of its date, taken from the map
 * passed to setMaterialMap. The adapter registers itself as the collection's CheckStateListener,
 * so any selection change rebinds every row and refreshes check numbers, enable states and header
 * labels.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialSubKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SelectedPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.MediaGridItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MediaSelectionAdapter extends RecyclerView.Adapter<MediaSelectionAdapter.BaseViewHolder>
        implements AbstractSelectionCollection.CheckStateListener {

    /**
     * The adapter's own row list; setSubKinds copies into it, while the MaterialSubKind objects
     * themselves are shared and get their pos rewritten.
     */
    private List<MaterialSubKind> subKinds = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Zero means the cell width has not been computed yet; getItemWidth fills and caches it.
     */
    private int itemWidth;
    private MediaGridAdapter.ItemClickListener itemClickListener;
    private AbstractSelectionCollection selectedCollection;
    private SelectionConfig config;
    /**
     * Keyed by MaterialSubKind.dateTime. It must be set before any header row binds, or the lookup
     * in onBindViewHolder fails on a null map.
     */
    private Map<Long, List<MaterialItem>> materialsByDate;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    private Drawable placeholder = SelectionConfig.getInstance().placeholderDrawable;
    /**
     * Supplies the item list handed to the collection before preview opens; while null, thumbnail
     * taps go to itemClickListener instead.
     */
    private MaterialKind materialKind;

    public MediaSelectionAdapter(Context context,
                                 AbstractSelectionCollection selectedCollection,
                                 RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.selectedCollection = selectedCollection;
        // Makes onSelectionChanged on this adapter run whenever the collection changes.
        selectedCollection.setCheckStateListener(this);
        this.config = SelectionConfig.getInstance();
    }

    public void setSubKinds(List<MaterialSubKind> subKinds) {
        // A null or empty list is ignored and the previous rows stay. Example numbering: [label,
        // media, media, label, media] gives the media rows pos 0, 1 and 2.
        if (subKinds != null && subKinds.size() > 0) {
            // Date labels are skipped when numbering the media positions
            int index = 0;
            for (int i = 0; i < subKinds.size(); i++) {
                MaterialSubKind subKind = subKinds.get(i);
                if(!subKind.isDateLabel){
                    subKind.pos = index;
                    index++;
                }
            }
            this.subKinds.clear();
            this.subKinds.addAll(subKinds);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they only identify a row until the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return subKinds.size();
    }

    @Override
    public int getItemViewType(int position) {
        MaterialSubKind item = subKinds.get(position);
        // Type 2 is a date header and type 1 a media cell; onCreateViewHolder relies on the same
        // two values.
        return item.isDateLabel ? 2 : 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_material_sub_kind_date_label_layout, parent, false);
            return new DateLabelViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
            return new MediaViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final MaterialSubKind subKind = subKinds.get(position);
        if (holder instanceof MediaViewHolder) {
            final MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            final MaterialItem item = subKind.materialItem;
            // Grid info must be set before bind, because bind reads gridInfo.countable and the
            // thumbnail load reads its width and placeholder.
            mediaViewHolder.mediaGridItem.setGridInfo(new MediaGridItemView.GridItemInfo(
                    getItemWidth(mediaViewHolder.mediaGridItem.getContext()),
                    placeholder,
                    config.countable,
                    holder));
            mediaViewHolder.mediaGridItem.bind(item);
            // A new listener is built on every bind so it captures this row's subKind, whose pos
            // indexes the preview and click callbacks.
            mediaViewHolder.mediaGridItem.setVideoDuration(formatDuration(item.duration));
            ((MediaViewHolder) holder).mediaGridItem.setOnMediaGridClickListener(new MediaGridItemView.OnMediaGridClickListener() {

                @Override
                public void onThumbnailClick(ImageView thumbnail, MaterialItem item,
                                             RecyclerView.ViewHolder holder) {
                    // In selection mode 2 a thumbnail tap also toggles the selection
                    if (SelectionConfig.getInstance().selectMode == 2) {
                        onCheckClick(null, item, holder);
                    }
                    if (SelectionConfig.getInstance().isPreviewMode() && materialKind != null) {
                        // The preview screen reads from the collection, so the collection is
                        // loaded with the whole kind's items and pos picks the start index.
                        selectedCollection.setItems(materialKind.mMaterialItems);
                        Intent intent = new Intent(context, SelectedPreviewActivity.class);
                        intent.putExtra("state_selection_index", subKind.pos);
                        intent.putExtra("extra_enable_select", true);
                        context.startActivity(intent);
                    } else if (itemClickListener != null) {
                        // The view argument is always null here; only the item and its media-only
                        // position are reported.
                        itemClickListener.onItemClick(null, item, subKind.pos);
                    }
                }

                @Override
                public void onCheckClick(CheckView checkView, MaterialItem item,
                                         RecyclerView.ViewHolder holder) {
                    if (config.countable) {
                        // In countable mode getItemPosition returns Integer.MIN_VALUE for an item
                        // that is not selected, so this branch means not yet chosen.
                        if (selectedCollection.getItemPosition(item) == Integer.MIN_VALUE) {
                            if (canSelect(holder.itemView.getContext(), item)) {
                                selectedCollection.select(item);
                            }
                        } else {
                            selectedCollection.unselect(item);
                        }
                    } else {
                        if (selectedCollection.isSelected(item)) {
                            selectedCollection.unselect(item);
                        } else if (canSelect(holder.itemView.getContext(), item)) {
                            selectedCollection.select(item);
                        }
                    }
                }
            });
            // Runs on every bind so a recycled cell never keeps the previous item's check number
            // or enabled state.
            updateCheckState(item, mediaViewHolder.mediaGridItem);

        } else if (holder instanceof DateLabelViewHolder) {
            // The list may be null when the date has no entry; hasSelectedItem then reports false
            // and the click handler skips its loops.
            final List<MaterialItem> list = materialsByDate.get(subKind.dateTime);
            final DateLabelViewHolder labelViewHolder = (DateLabelViewHolder) holder;
            String dateStr = dateFormat.format(new Date(subKind.dateTime));
            labelViewHolder.dateLabel.setText(dateStr);
            // The action text follows the group state: one label while any item of this date is
            // selected, the other when none is.
            if (hasSelectedItem(list)) {
                labelViewHolder.selectAction.setText("取消选择");
            } else {
                labelViewHolder.selectAction.setText("全选");
            }
            labelViewHolder.selectAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The test is repeated at click time because the selection may have changed
                    // since bind.
                    if (hasSelectedItem(list)) {
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                selectedCollection.unselect(list.get(i));
                            }
                        }
                        labelViewHolder.selectAction.setText("全选");
                    } else {
                        if (list != null) {
                            // Select until the first item that cannot be added; if even the first fails, keep the label
                            for (int i = 0; i < list.size(); i++) {
                                MaterialItem item = list.get(i);
                                if (canSelect(holder.itemView.getContext(), item)) {
                                    selectedCollection.select(item);
                                } else {
                                    if (i == 0) {
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                        labelViewHolder.selectAction.setText("取消选择");
                    }

                }
            });

        }

    }

    /**
     * Scans the collection's checked items and returns true at the first one found in the list; a
     * null list or an empty selection gives false.
     */
    private boolean hasSelectedItem(List<MaterialItem> list) {
        List<MaterialItem> materialItems = selectedCollection.getCheckedItems();
        for (MaterialItem materialItem : materialItems) {
            if (list != null && list.contains(materialItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unselected cell has its check disabled only while the selection is full.
     */
    private void updateCheckState(MaterialItem item, MediaGridItemView mediaGrid) {
        if (config.countable) {
            // Values above zero are the item's selection number; anything else, such as
            // Integer.MIN_VALUE, means unselected.
            int checkedNum = selectedCollection.getItemPosition(item);
            if (checkedNum > 0) {
                mediaGrid.setCheckEnabled(true);
                mediaGrid.setCheckedNum(checkedNum);
            } else {
                if (selectedCollection.isFull()) {
                    mediaGrid.setCheckEnabled(false);
                    mediaGrid.setCheckedNum(Integer.MIN_VALUE);
                } else {
                    mediaGrid.setCheckEnabled(true);
                    mediaGrid.setCheckedNum(checkedNum);
                }
            }
        } else {
            boolean selected = selectedCollection.isSelected(item);
            if (selected) {
                mediaGrid.setCheckEnabled(true);
                mediaGrid.setChecked(true);
            } else {
                if (selectedCollection.isFull()) {
                    mediaGrid.setCheckEnabled(false);
                    mediaGrid.setChecked(false);
                } else {
                    mediaGrid.setCheckEnabled(true);
                    mediaGrid.setChecked(false);
                }
            }
        }
    }

    /**
     * Example: 1550 becomes 1500, then 1.5f, which is passed to roundFloat with one decimal and
     * followed by "s".
     */
    public String formatDuration(long duration) {
        // Durations above 50 ms are shortened by 50 ms before display
        if (duration > 50) {
            duration = duration - 50;
        }
        float d = duration / 1000.0f;
        return StringUtils.roundFloat(d, 1) + "s";
    }

    private int getItemWidth(Context context) {
        // Computed once from the first bind's context and the RecyclerView's layout manager, which
        // must be a GridLayoutManager or the cast fails.
        if (itemWidth == 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int availableWidth = screenWidth - context.getResources().getDimensionPixelSize(
                    R.dimen.media_grid_spacing) * (spanCount - 1);
            // Example: width 1080 px, 4 spans and 4 px spacing give (1080 - 12) / 4 = 267; with
            // thumbnailScale 0.5 the compound assignment truncates it to 133.
            itemWidth = availableWidth / spanCount;
            itemWidth *= this.config.thumbnailScale;
        }
        return itemWidth;
    }

    public int getSpanSize(int position) {
        MaterialSubKind subKind = subKinds.get(position);
        // Headers return 4 so they can take a full row of a four-column grid, and media cells take
        // one column.
        return subKind.isDateLabel ? 4 : 1;
    }

    private boolean canSelect(Context context, MaterialItem item) {
        // A null cause means the item may be added. Any other cause is handed to
        // IncapableCause.handleCause with the context before false is returned.
        IncapableCause cause = selectedCollection.checkAdd(item);
        IncapableCause.handleCause(context, cause);
        return cause == null;
    }

    public void setItemClickListener(MediaGridAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onSelectionChanged() {
        // Rebinds every row so check numbers, enabled states and header labels all follow the new
        // selection.
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(MaterialItem materialItem, boolean isSelect) {

    }

    public void setMaterialMap(Map<Long, List<MaterialItem>> materialMap) {
        this.materialsByDate = materialMap;
    }

    /**
     * Common holder type that lets the adapter return both row kinds.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class MediaViewHolder extends BaseViewHolder {

        private MediaGridItemView mediaGridItem;

        public MediaViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself must be a MediaGridItemView, because the cast is made on
            // the root view.
            this.mediaGridItem = (MediaGridItemView) itemView;
        }
    }

    class DateLabelViewHolder extends BaseViewHolder {
        TextView dateLabel;
        TextView selectAction;

        public DateLabelViewHolder(View itemView) {
            super(itemView);
            dateLabel = (TextView) itemView.findViewById(R.id.material_sub_kind_date_label);
            selectAction = (TextView) itemView.findViewById(R.id.material_sub_kind_select);
        }
    }

    public void setMaterialKind(MaterialKind materialKind) {
        // Needed only in preview mode, where thumbnail taps load this kind's items into the
        // collection.
        this.materialKind = materialKind;
    }
}
