/*
 * Backs a list of lyric rows, binding each SvLyricItemEntity's text to a row view and colouring
 * the rows inside an inclusive highlighted index range. Callers set that range with
 * setHighlightStart and setHighlightEnd. They then read its time span through getHighlightStartMs
 * and getHighlightEndMs, which look up the row start and end times. The last row's end time can be
 * overridden with setRealEndMs.
 */
package com.zaltatro.shortvideoapp.widget.lyric;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideoapp.R;

public class LyricItemAdapter extends BaseListAdapter<SvLyricItemEntity> {
    /**
     * Both bounds start at -1, so no row falls in the range until they are set, because row
     * positions start at 0.
     */
    private int highlightStart = -1;
    private int highlightEnd = -1;
    //整个歌词区间的结束时间，用于计算最后一行歌词的结束时间
    private long realEndMs;

    public void setRealEndMs(long realEndMs) {
        this.realEndMs = realEndMs;
    }

    public long getHighlightStartMs() {
        return getRowStartMs(highlightStart);
    }

    public long getHighlightEndMs() {
        return getRowEndMs(highlightEnd);
    }

    public long getRowStartMs(int startPosition) {
        SvLyricItemEntity item = getItem(startPosition);
        return item.mRowStartMs;
    }

    /**
     * For the last row, a non-zero realEndMs wins over the row's own end time. For example, with 5
     * rows, endPosition 4 and realEndMs 30000, this returns 30000. Zero means unset and falls back
     * to mRowEndMs.
     */
    public long getRowEndMs(int endPosition) {
        if (endPosition == getItems().size() - 1 && realEndMs != 0) {
            return realEndMs;
        }
        SvLyricItemEntity item = getItem(endPosition);

        return item.mRowEndMs;
    }

    public void setHighlightEnd(int endPosition) {
        highlightEnd = endPosition;
    }

    public void setHighlightStart(int startPosition) {
        highlightStart = startPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LyricViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_cut_music_with_lyric_item, parent, false);
            viewHolder = new LyricViewHolder(convertView);
        } else {
            // The holder is stored under the keyed fx_item_tag slot. That slot is separate from
            // the plain tag set below, so overwriting the plain tag does not lose the holder.
            viewHolder = (LyricViewHolder) convertView.getTag(R.id.fx_item_tag);
        }
        viewHolder.bind(getItem(position));
        viewHolder.position = position;
        updateHighlight(position, viewHolder);
        convertView.setTag("tag" + position);
        return convertView;
    }

    public void updateHighlight(int position, LyricViewHolder viewHolder) {
        if (viewHolder != null) {
            // The range is inclusive at both ends: with start 2 and end 4, rows 2, 3 and 4 get the
            // highlight colour and every other row gets the dimmed one.
            if (highlightStart <= position && position <= highlightEnd) {
                viewHolder.textView.setTextColor(Color.parseColor("#FFFFDD22"));
            } else {
                viewHolder.textView.setTextColor(Color.parseColor("#7FFFFFFF"));
            }
        }
    }

    public static class LyricViewHolder {
        TextView textView;
        int position;

        public LyricViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.sv_lyric_txt);
            convertView.setTag(R.id.fx_item_tag, this);
        }

        public void bind(SvLyricItemEntity item) {
            if (item != null) {
                textView.setText(item.mRowLyric);
            }
        }
    }
}
