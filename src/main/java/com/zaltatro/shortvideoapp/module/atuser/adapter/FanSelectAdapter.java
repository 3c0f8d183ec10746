package com.zaltatro.shortvideoapp.module.atuser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of picked users on the at-user screen: one "@name" chip per pick; a tap unpicks.
 */
public class FanSelectAdapter extends BaseAdapter {

    private final Context context;
    private List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data =
            new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();

    public FanSelectAdapter(Context context) {
        this.context = context;
    }

    /** Shows this list itself, so changes made to it show after notifyDataSetChanged. */
    public void setData(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> data) {
        this.data = data != null ? data : new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SVMineFansFollowListEntity.SVMineFansFollowEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).kugou_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView chip;
        if (convertView instanceof TextView) {
            chip = (TextView) convertView;
        } else {
            chip = new TextView(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setGravity(Gravity.CENTER);
            chip.setTextColor(Color.WHITE);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        SVMineFansFollowListEntity.SVMineFansFollowEntity fan = getItem(position);
        chip.setText("@" + (fan.nick_name == null ? "" : fan.nick_name));
        return chip;
    }
}
