/*
 * Feeds filter choices from a FilterController into an AdapterView, reusing rows through a
 * FilterHolder kept as the view tag. Position 0 is a fixed "none" entry with its own label and
 * drawable. Every later position takes its icon and text from the controller. The first and last
 * rows get an 18dp outer margin and rounded outer corners, and the controller's selected position
 * decides which row shows its mask.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class FilterAdapter extends BaseAdapter {
    private Context context;
    private FilterController provider;
    /**
     * Corner radius in pixels (3dp) for the rounded outer corners of the first and last icons.
     */
    int margin = ScreenUtils.dpToPx(AppGlobal.getApplication(), 3F);

    public FilterAdapter(Context context,
            FilterController provider) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public int getCount() {
        return provider.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the controller's description string, so position 0 returns the controller's
        // description rather than the fixed label shown.
        return provider.getDescription(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.sv_video_edit_filter_list_item, parent, false);
            holder = new FilterHolder();
            holder.root = convertView.findViewById(R.id.fx_sv_hor_beauty_rootview);
            holder.icon =
                    (SVFrescoImageView) convertView.findViewById(R.id.fx_sv_hor_beauty_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.fx_sv_hor_beauty_desc);
            holder.mask = convertView.findViewById(R.id.fx_sv_hor_beauty_mask);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }
        // Margins are written on every bind, not only on inflation, because a reused row still
        // carries the margins of the position it showed before.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.root.getLayoutParams();
        if (position == 0) {
            holder.desc.setText("无");
            layoutParams.leftMargin = ScreenUtils.dpToPx(context, 18F);
            layoutParams.rightMargin = 0;
            Uri uri = Uri.parse("res://com.zaltatro.shortvideoapp/"+R.drawable.dk_lens_img_none);
            // fromCornersRadii takes top-left, top-right, bottom-right, bottom-left, so
            // (margin,0,0,margin) rounds only the left edge of the first icon.
            DraweeHelper.forView(holder.icon).loadUri(uri).rounding(
                    RoundingParams.fromCornersRadii(margin,0,0,margin)).show();
        } else {
            boolean lastItem = position == getCount() - 1;
            if (lastItem) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = ScreenUtils.dpToPx(context, 18F);
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            }
            // The icon comes from a resource id first, then from a non-empty URL, then from the
            // default selector drawable. Only the URL path is rounded, and it rounds the right
            // corners only on the last row.
            if (provider.getIconRes(position) != 0) {
                holder.icon.setImageResource(provider.getIconRes(position));
            } else if (!TextUtils.isEmpty(provider.getIconUrl(position))) {
                DraweeHelper.forView(holder.icon).loadUrl(provider.getIconUrl(position)).rounding(
                        RoundingParams.fromCornersRadii(0, lastItem ? margin : 0, lastItem ? margin : 0, 0)).show();
            } else {
                holder.icon.setImageResource(R.drawable.fx_sv_beauty_selector);
            }
            String desc = provider.getDescription(position);
            if (desc == null) {
                desc = "";
            }
            holder.desc.setText(desc);
        }

        // This also runs for position 0, so the "none" entry shows the mask when the controller
        // reports 0 as selected.
        if (position == provider.getSelectedPosition()) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static final class FilterHolder {
        public SVFrescoImageView icon;

        public TextView desc;

        public View root;

        public View mask;
    }
}
