package com.zaltatro.fanxing.shortvideo.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics of the topic picker: "#title#", its description and participants. Topics bound to
 * songs other than the chosen one are greyed out; in search mode the keyword is highlighted.
 */
public class TopicAdapter extends BaseAdapter {

    private final List<TopicEntity> topics = new ArrayList<TopicEntity>();
    private TopicEntity.AudioInfo audioInfo;
    private boolean searchMode;
    private String keyword;

    public void setAudioInfo(TopicEntity.AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setData(List<TopicEntity> data) {
        topics.clear();
        if (data != null) {
            topics.addAll(data);
        }
    }

    public void clearData() {
        topics.clear();
        notifyDataSetChanged();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < topics.size() ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isAvailable(TopicEntity topic) {
        List<TopicEntity.AudioInfo> audios = topic.getAudios();
        if (audios == null || audios.isEmpty()) {
            return true;
        }
        if (audioInfo == null) {
            return false;
        }
        for (TopicEntity.AudioInfo a : audios) {
            if (a.audio_id == audioInfo.audio_id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(parent.getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            TextView mark = new TextView(parent.getContext());
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mark.setMaxLines(2);
            mark.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(title);
            row.addView(mark);
            holder = new Holder(title, mark);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        TopicEntity topic = topics.get(position);
        String text = "#" + (topic.getTitle() == null ? "" : topic.getTitle()) + "#";
        SpannableString title = new SpannableString(text);
        if (searchMode && !TextUtils.isEmpty(keyword)) {
            int at = text.indexOf(keyword);
            if (at >= 0) {
                title.setSpan(new ForegroundColorSpan(0xFFFF3B5C), at, at + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.title.setText(title);
        String mark = topic.getMark() == null ? "" : topic.getMark();
        if (topic.getParticipants() > 0) {
            mark = mark + (mark.length() > 0 ? "  " : "") + topic.getParticipants() + "人参与";
        }
        holder.mark.setText(mark);
        boolean available = isAvailable(topic);
        holder.title.setTextColor(available ? Color.rgb(0x22, 0x22, 0x22) : Color.rgb(0xBB, 0xBB, 0xBB));
        holder.mark.setTextColor(available ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0xCC, 0xCC, 0xCC));
        return convertView;
    }

    static class Holder {
        final TextView title;
        final TextView mark;

        Holder(TextView title, TextView mark) {
            this.title = title;
            this.mark = mark;
        }
    }
}
