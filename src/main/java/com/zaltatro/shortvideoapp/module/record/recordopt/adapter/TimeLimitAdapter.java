/*
 * Shows the recording time limits as rows of seconds, with one row highlighted by position. The
 * whole list can also be greyed out and made unclickable. getView inflates or recycles a row and
 * binds it through a TimeLimitHolder, which reads the adapter's selectedPosition and enabled
 * fields. setSelectedPosition and setEnabled change those fields and notify the list.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideo.common.base.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;

public class TimeLimitAdapter extends BaseListAdapter<SvRecordTimeLimit> {
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private boolean enabled = true;

    public TimeLimitAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLimitHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sv_record_limit_mode_adapter_layout, parent, false);
            vh = new TimeLimitHolder(this, convertView);
        } else {
            vh = (TimeLimitHolder) convertView.getTag();
        }
        vh.bind(position, getItem(position));
        return convertView;
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        // Notifying a change rebinds every row, so the old selection loses its highlight.
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
        notifyDataSetInvalidated();
    }

    /**
     * Divides by 1000 as a float and passes the result with 1 to StringUtils.roundFloat; 15500 ms
     * becomes 15.5f before that call.
     */
    public static String formatSeconds(long timeMs) {
        return StringUtils.roundFloat(timeMs / 1000f, 1);
    }

    static class TimeLimitHolder extends BaseViewHolder<TimeLimitAdapter, SvRecordTimeLimit> {
        private TextView timeText;

        public TimeLimitHolder(TimeLimitAdapter adapter, View parentView) {
            super(adapter, parentView);
            timeText = (TextView) parentView.findViewById(R.id.sv_record_mode_tv);
        }

        public void bind(int position, SvRecordTimeLimit svRecordTimeLimit) {
            // Half alpha shows the disabled state. It is set on every bind so that recycled rows
            // match the current flag.
            timeText.setAlpha(adapter.enabled ? 1.0f : 0.5f);
            timeText.setText(svRecordTimeLimit.getMax() + "秒");
            // A limit with a fractional second gets the decimal label instead: max 15 with maxMs
            // 15500 gives 15500 > 15000, so the whole-second label is replaced.
            if (svRecordTimeLimit.getMaxMs() > svRecordTimeLimit.getMax() * 1000) {
                timeText.setText(formatSeconds(svRecordTimeLimit.getMaxMs()) + "秒");
            }
            if (adapter.selectedPosition == position) {
                timeText.setTextColor(0xffffdd22);
            } else {
                timeText.setTextColor(0xfffdfdfd);
            }
        }
    }
}
