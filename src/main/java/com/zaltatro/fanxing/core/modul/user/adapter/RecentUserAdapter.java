package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent accounts under the login account field: each row shows the account and a delete
 * icon; the icon's tag is the row's RecentUserInfo for the delete listener.
 */
public class RecentUserAdapter extends BaseAdapter {

    private final Context context;
    private final List<RecentUserInfo> items = new ArrayList<RecentUserInfo>();
    private View.OnClickListener deleteListener;

    public RecentUserAdapter(Context context, List<RecentUserInfo> users) {
        this.context = context;
        if (users != null) {
            items.addAll(users);
        }
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    public void setData(List<RecentUserInfo> users) {
        items.clear();
        if (users != null) {
            items.addAll(users);
        }
        notifyDataSetChanged();
    }

    public void removeItem(RecentUserInfo info) {
        items.remove(info);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.name = new TextView(context);
            holder.delete = new ImageView(context);
            holder.delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(holder.delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        RecentUserInfo info = items.get(position);
        holder.name.setText(info.getUsername());
        holder.delete.setTag(info);
        holder.delete.setOnClickListener(deleteListener);
        return convertView;
    }

    static class Holder {
        TextView name;
        ImageView delete;
    }
}
