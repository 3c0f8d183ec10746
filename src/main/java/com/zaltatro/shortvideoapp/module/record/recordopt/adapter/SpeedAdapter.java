/*
 * Lists SpeedItem entries as rows of text and marks one row, chosen by position, with a highlight
 * color. getView inflates or recycles a row and hands it to a SpeedHolder, whose bind reads the
 * adapter's selectedPosition. setSelectedPosition changes that index and asks the list to redraw.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideo.common.base.BaseViewHolder;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.SpeedItem;

public class SpeedAdapter extends BaseListAdapter<SpeedItem> {
    private LayoutInflater inflater;
    /**
     * The row index drawn highlighted. It starts at 0, so the first row is marked until a
     * selection is set.
     */
    private int selectedPosition = 0;

    public SpeedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeedAdapter.SpeedHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sv_record_limit_mode_adapter_layout, parent, false);
            vh = new SpeedAdapter.SpeedHolder(this, convertView);
        } else {
            // A recycled row is expected to carry its SpeedHolder as its tag; the cast fails
            // otherwise.
            vh = (SpeedAdapter.SpeedHolder) convertView.getTag();
        }
        vh.bind(position, getItem(position));
        return convertView;
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetInvalidated();
    }

    static class SpeedHolder extends BaseViewHolder<SpeedAdapter, SpeedItem> {
        private TextView label;

        public SpeedHolder(SpeedAdapter adapter, View parentView) {
            super(adapter, parentView);
            label = (TextView) parentView.findViewById(R.id.sv_record_mode_tv);
        }

        public void bind(int position, SpeedItem svRecordSpeedEntity) {
            label.setText(svRecordSpeedEntity.description);
            // The else branch matters because recycled rows keep the color of the item they last
            // showed.
            if (adapter.selectedPosition == position) {
                label.setTextColor(0xffffdd22);
            } else {
                label.setTextColor(0xfffdfdfd);
            }
        }
    }
}
