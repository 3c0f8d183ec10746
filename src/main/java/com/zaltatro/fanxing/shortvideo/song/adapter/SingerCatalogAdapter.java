/*
 * RecyclerView adapter that lays out singer catalogs as a flat list in which every third catalog
 * row is followed by a group row. setCatalogs rebuilds a SectionList that maps adapter positions
 * to SectionItems holding a view type and a catalog index. getItemCount, getItemViewType and
 * onBindViewHolder all read that mapping. Catalog rows open SingerCatalogsListActivity for result
 * 1001 with the catalog's area and sex types, the record duration set here, and the filter and
 * mode copied from the hosting activity's intent. Group rows carry no data and are never bound.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsListActivity;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class SingerCatalogAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is replaced only by a non-empty list in setCatalogs.
     */
    List<SingerCatalogEntity> catalogs = new ArrayList<SingerCatalogEntity>();
    private Activity activity;
    /**
     * Null until the first non-empty setCatalogs, so the adapter reports zero items until then.
     */
    private SectionList sections;
    private int recordDuration;

    public SingerCatalogAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Type 1 is a catalog row and type 2 a group row; any other type, such as the -1
            // returned for an unmapped position, gets an empty placeholder view.
            case 1:
                holder = new CatalogViewHolder(inflater.inflate(R.layout.fx_sv_singer_catalogs_item, parent, false));
                break;
            case 2:
                holder = new GroupViewHolder(inflater.inflate(R.layout.fx_sv_singer_catalogs_group_item, parent, false));
                break;
            default:
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CatalogViewHolder) {
            // item.position indexes into catalogs; only catalog rows reach this point, so the -1
            // stored for group rows is never used as an index.
            SectionItem item = sections.getItem(position);
            if (item != null) {
                int p = item.position;
                CatalogViewHolder viewHolder = (CatalogViewHolder) holder;
                final SingerCatalogEntity singerCatalogEntity = catalogs.get(p);
                viewHolder.titleView.setText(singerCatalogEntity.name);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("title", singerCatalogEntity.name);
                        intent.putExtra("area_type", singerCatalogEntity.area_type);
                        intent.putExtra("sex_type", singerCatalogEntity.sex_type);
                        intent.putExtra("cur_record_duration", recordDuration);
                        // Filter and mode come from the intent that launched the host activity,
                        // defaulting to 0.
                        intent.putExtra("audio_filter",activity.getIntent().getIntExtra("audio_filter",0));
                        intent.putExtra("audio_mode",activity.getIntent().getIntExtra("audio_mode",0));
                        intent.setClass(v.getContext(), SingerCatalogsListActivity.class);
                        activity.startActivityForResult(intent, 1001);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return sections != null ? sections.count : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks a position with no mapping, which onCreateViewHolder turns into a placeholder.
        int viewType = -1;
        if (sections != null) {
            SectionItem item = sections.getItem(position);
            if (item != null) {
                viewType = item.type;
            }
        }
        return viewType;
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    static class CatalogViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.fx_sv_singer_catalogs_singer_tv);
        }
    }


    public void setCatalogs(List<SingerCatalogEntity> catalogs) {
        // A null or empty list is ignored, and the previous rows stay on screen.
        if (catalogs != null && catalogs.size() > 0) {
            this.catalogs = catalogs;
            rebuildSections();
            notifyDataSetChanged();
        }
    }

    // A group item follows every third catalog item.
    private void rebuildSections() {
        if (sections == null) {
            sections = new SectionList();
        } else {
            sections.clear();
        }
        // Always 1, the catalog row type.
        int section = 1;
        int sectionIndex = 0;
        int count = catalogs.size();
        // Positions are written consecutively from 0. With 7 catalogs: catalogs 0, 1 and 2 at
        // positions 0–2, a group at 3, catalogs 3, 4 and 5 at 4–6, a group at 7, and catalog 6 at
        // 8, for a count of 9.
        for (int i = 1; i <= count; i++) {
            if (i % 3 == 0) {
                sections.add(sectionIndex++, new SectionItem(section, i - 1));
                sections.add(sectionIndex++, new SectionItem(2, -1));
            } else {
                sections.add(sectionIndex++, new SectionItem(section, i - 1));
            }
        }
        // The count equals the number of entries written, group rows included.
        sections.count = sectionIndex;
    }

    /**
     * Pairs a view type with a catalog index, which is -1 for group rows.
     */
    public class SectionItem {
        public int type;
        public int position;

        public SectionItem(int type, int position) {
            this.type = type;
            this.position = position;
        }
    }

    /**
     * Keys are the adapter positions 0 to count-1, with no gaps, because rebuildSections adds them
     * in order after a clear.
     */
    static class SectionList {

        public int count = 0;
        public SparseArray<SectionItem> items = new SparseArray<>();

        public void add(int position, SectionItem item) {
            items.put(position, item);
        }

        public SectionItem getItem(int position) {
            // Since keys run from 0 without gaps, items.size() equals count, so positions past the
            // end return null.
            return position >= items.size() ? null : items.get(position);
        }

        public void clear() {
            items.clear();
            // Count is reset together with the items, keeping getItemCount consistent between
            // rebuilds.
            count = 0;
        }

    }

}
