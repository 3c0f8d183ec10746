/*
 * List adapter for an alphabetically grouped singer list in which letter headers are ordinary
 * items in the same list. A SingerSortedResult supplies both the items and a map from letter to
 * header position. Each row layout holds a header part and a singer part, and getView shows one of
 * them depending on whether the position is a header. positionForLetter returns a header position
 * so a caller can jump to that letter. Singer rows open AudioCatalogDetailActivity with type 2 for
 * result 1001.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.BaseClickListener;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerSortedResult;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.R;

import java.util.HashMap;

public class SingerListAdapter extends BaseListAdapter<Singer> {

    private Activity activity;
    private int                                recordDuration;
    /**
     * Replaced by the result's own map in setSortedResult and may become null there; every reader
     * checks for null.
     */
    private HashMap<String, Integer> letterIndex = new HashMap<>();

    public SingerListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SingerViewHolder viewHold;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.fx_sv_singer_catalogs_list_sort_item, null);
            viewHold = new SingerViewHolder(view);
            view.setTag(viewHold);
        } else {
            viewHold = (SingerViewHolder) view.getTag();
        }
        final Singer singer = getItem(position);
        if (singer != null) {
            // Header detection scans the map's values, so it costs one pass over the letters for
            // each row bound.
            if (isSectionHeader(position)) {
                viewHold.sectionLayout.setVisibility(View.VISIBLE);
                viewHold.singerLayout.setVisibility(View.GONE);
                // A header item's name is the letter it stands for.
                viewHold.letterText.setText(singer.name.toUpperCase());
                // Clears any listener left on a recycled singer row, so taps on a header do
                // nothing.
                view.setOnClickListener(null);
            } else {
                viewHold.sectionLayout.setVisibility(View.GONE);
                viewHold.singerLayout.setVisibility(View.VISIBLE);
                viewHold.nameText.setText(singer.name);
                // Requests an 85x85 version of the singer image.
                String logo = ImageUrlUtils.getSizedUrl(singer.img, "85x85");
                AppGlobal.getImageLoader().display(logo, viewHold.avatar,R.drawable.fx_sv_round_default);
                view.setOnClickListener(new BaseClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("singer_id", singer.id);
                        intent.putExtra("title", singer.name);
                        intent.putExtra("cur_record_duration", recordDuration);
                        // Filter and mode come from the host activity's launching intent,
                        // defaulting to 0.
                        intent.putExtra("audio_filter",activity.getIntent().getIntExtra("audio_filter",0));
                        intent.putExtra("audio_mode",activity.getIntent().getIntExtra("audio_mode",0));
                        intent.setClass(v.getContext(), AudioCatalogDetailActivity.class);
                        activity.startActivityForResult(intent, 1001);
                    }
                });
            }
        }
        return view;
    }

    public boolean isSectionHeader(int position) {
        // With no map, no position counts as a header.
        return letterIndex != null && letterIndex.containsValue(position);
    }

    public int positionForLetter(String section) {
        // The query is upper-cased before lookup, e.g. "a" finds the position stored under "A"; a
        // missing letter gives -1.
        return letterIndex != null && letterIndex.containsKey(section.toUpperCase()) ? letterIndex.get(section.toUpperCase()) : -1;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setSortedResult(SingerSortedResult result) {
        if (result != null) {
            // Items are replaced even when result.items is null, which leaves the list empty.
            items.clear();
            if (letterIndex != null) {
                letterIndex.clear();
            }
            if (result.items != null) {
                items.addAll(result.items);
            }
            // The result's map is held as is and may be null.
            letterIndex = result.letterIndexes;
            notifyDataSetChanged();
        }
    }

    /**
     * Both row parts are looked up once and cached in the row's tag.
     */
    static class SingerViewHolder {
        View sectionLayout, singerLayout;
        TextView letterText, nameText;
        ImageView avatar;

        public SingerViewHolder(View view) {
            sectionLayout = view.findViewById(R.id.fx_sv_letter_item);
            singerLayout = view.findViewById(R.id.fx_sv_singer_item);
            letterText = (TextView) view.findViewById(R.id.fx_sv_letter_text);
            avatar = (ImageView) view.findViewById(R.id.fx_sv_singer_avatar_iv);
            nameText = (TextView) view.findViewById(R.id.fx_sv_singer_name_tv);
        }
    }
}
