package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;

/**
 * The rows of the message center home: one per kind of message, with its name, the newest
 * message, its time and the unread count.
 */
public class MsgAdapter extends HolderAdapter<SVMsgEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity>> {

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MsgViewHolder(parent);
    }

    static class MsgViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity> {
        private final TextView titleView;
        private final TextView contentView;
        private final TextView timeView;
        private final TextView countView;

        MsgViewHolder(ViewGroup parent) {
            super(createRow(parent));
            LinearLayout row = (LinearLayout) itemView;
            LinearLayout texts = (LinearLayout) row.getChildAt(0);
            titleView = (TextView) texts.getChildAt(0);
            contentView = (TextView) texts.getChildAt(1);
            LinearLayout right = (LinearLayout) row.getChildAt(1);
            timeView = (TextView) right.getChildAt(0);
            countView = (TextView) right.getChildAt(1);
        }

        private static int dp(ViewGroup parent, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    parent.getResources().getDisplayMetrics());
        }

        private static LinearLayout createRow(ViewGroup parent) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(parent, 16), dp(parent, 14), dp(parent, 16), dp(parent, 14));
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(parent.getContext());
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView content = new TextView(parent.getContext());
            content.setTextColor(Color.GRAY);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            content.setSingleLine(true);
            content.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(title);
            texts.addView(content);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(parent.getContext());
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            TextView time = new TextView(parent.getContext());
            time.setTextColor(Color.GRAY);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            TextView count = new TextView(parent.getContext());
            count.setTextColor(Color.WHITE);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            count.setGravity(Gravity.CENTER);
            count.setPadding(dp(parent, 6), 0, dp(parent, 6), 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(dp(parent, 9));
            count.setBackground(badge);
            right.addView(time);
            right.addView(count);
            row.addView(right);
            return row;
        }

        @Override
        public void bindData(SVMsgEntity data) {
            if (data == null) {
                return;
            }
            titleView.setText(data.getTitle());
            contentView.setText(data.content);
            contentView.setVisibility(TextUtils.isEmpty(data.content) ? android.view.View.GONE : android.view.View.VISIBLE);
            timeView.setText(data.latestTime > 0 ? DateTimeUtil.formatRelativeTime(data.latestTime * 1000L) : "");
            countView.setText(data.count > 99 ? "99+" : String.valueOf(data.count));
            countView.setVisibility(data.count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
}
