package com.zaltatro.shortvideoapp.module.player.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.PagerAdapter;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest comments that scroll over a playing video (the comment flipper): one line
 * "name: text" per comment; a tap replies to it.
 */
public class SVCommentPagerAdapter extends PagerAdapter {

    public interface OnCommentClickListener {
        void onCommentClick(SVComment comment, int position);
    }

    private final Activity activity;
    private final PlayerCacheService cacheService;
    private final List<SVComment> data = new ArrayList<SVComment>();
    private OnCommentClickListener listener;

    public SVCommentPagerAdapter(Activity activity, PlayerCacheService cacheService) {
        this.activity = activity;
        this.cacheService = cacheService;
    }

    public void setData(List<SVComment> comments) {
        data.clear();
        if (comments != null) {
            data.addAll(comments);
        }
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public SVComment getItem(int position) {
        return data.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the comments change.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TextView line = new TextView(activity);
        line.setTextColor(Color.WHITE);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        line.setSingleLine(true);
        line.setEllipsize(TextUtils.TruncateAt.END);
        final SVComment comment = data.get(position);
        line.setText((comment.user_name == null ? "" : comment.user_name) + "："
                + (comment.content == null ? "" : comment.content));
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(comment, position);
                }
            }
        });
        container.addView(line);
        return line;
    }
}
