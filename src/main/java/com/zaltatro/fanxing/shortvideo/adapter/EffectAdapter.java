package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.controller.EffectProvider;
import com.zaltatro.shortvideoapp.R;

import java.io.File;

/**
 * The row of video effects in the effect editor: each an icon (the downloaded one when there is
 * one, else the bundled one) with a press mask over it and its name under it. Holding an item
 * applies the effect (the list's long press and action-up go to the EffectItemListener).
 */
public class EffectAdapter extends BaseAdapter {

    public interface EffectItemListener {
        void onEffectStart(int effectIndex);

        void onEffectEnd();
    }

    private final Context context;
    private final EffectProvider provider;
    private final EffectItemListener listener;
    private final View.OnClickListener clickListener;

    public EffectAdapter(Context context, EffectProvider provider, EffectItemListener listener,
                         View.OnClickListener clickListener) {
        this.context = context;
        this.provider = provider;
        this.listener = listener;
        this.clickListener = clickListener;
    }

    public EffectItemListener getEffectItemListener() {
        return listener;
    }

    @Override
    public int getCount() {
        return provider != null ? provider.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return provider != null ? provider.getName(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout iconLayout = new FrameLayout(context);
            iconLayout.setId(R.id.fx_sv_effect_anim_layout);
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconLayout.addView(icon, new FrameLayout.LayoutParams(dp(50), dp(50)));
            View mask = new View(context);
            mask.setId(R.id.fx_sv_hor_mask_view);
            mask.setBackgroundColor(0x66000000);
            mask.setVisibility(View.INVISIBLE);
            iconLayout.addView(mask, new FrameLayout.LayoutParams(dp(50), dp(50)));
            item.addView(iconLayout, new LinearLayout.LayoutParams(dp(50), dp(50)));
            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            name.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(4);
            item.addView(name, lp);
            holder = new ViewHolder(icon, name);
            item.setTag(holder);
            convertView = item;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = provider.getIconPath(position);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            holder.icon.setImageBitmap(BitmapFactory.decodeFile(path));
        } else if (provider.getIconRes(position) != 0) {
            holder.icon.setImageResource(provider.getIconRes(position));
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.name.setText(provider.getName(position));
        if (clickListener != null) {
            convertView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    static class ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(ImageView icon, TextView name) {
            this.icon = icon;
            this.name = name;
        }
    }
}
