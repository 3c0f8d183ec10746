package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.topiccollection.dialog.TopicAudioDialog;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;

/**
 * The head of the topic page, above the video grid: title, description, participants, the
 * creator (with a follow button), the activity link, "shoot with this topic" and, for its
 * creator, "edit".
 */
public class TopicHeaderView extends LinearLayout implements TopicContract.TopicDetailView {

    private final Activity activity;
    private final Facade facade;
    private final TopicContract.HeaderView presenter;
    private final TextView titleView;
    private final TextView markView;
    private final TextView participantsView;
    private final TextView followView;
    private final TextView linkView;
    private final TextView editView;
    private final TextView shootView;
    private TopicDetailListEntity detail;

    public TopicHeaderView(Activity activity, Facade facade, TopicContract.HeaderView presenter) {
        super(activity);
        this.activity = activity;
        this.facade = facade;
        this.presenter = presenter;
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = text(20, Color.BLACK);
        addView(titleView);
        markView = text(14, Color.DKGRAY);
        addView(markView);
        participantsView = text(13, Color.GRAY);
        addView(participantsView);

        LinearLayout actions = new LinearLayout(activity);
        actions.setOrientation(HORIZONTAL);
        followView = button("关注");
        linkView = button("活动详情");
        editView = button("编辑");
        shootView = button("参与话题");
        actions.addView(followView);
        actions.addView(linkView);
        actions.addView(editView);
        actions.addView(shootView);
        addView(actions);

        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicHeaderView.this.presenter.onFollowClick();
            }
        });
        linkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicHeaderView.this.presenter.onLinkClick();
            }
        });
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicHeaderView.this.presenter.onEditTopic();
            }
        });
        participantsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicHeaderView.this.presenter.onUserClick();
            }
        });
        shootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicCacheService cacheService = TopicHeaderView.this.facade.getService(TopicCacheService.class);
                if (cacheService != null) {
                    new TopicAudioDialog(TopicHeaderView.this.activity, cacheService).show();
                }
            }
        });
        editView.setVisibility(GONE);
        linkView.setVisibility(GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private TextView text(float sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    private TextView button(String label) {
        TextView view = text(14, Color.rgb(255, 64, 129));
        view.setText(label);
        view.setPadding(0, dp(8), dp(16), dp(8));
        return view;
    }

    @Override
    public void onViewClick(View view) {
    }

    @Override
    public void bindDetail(TopicDetailListEntity topicDetail) {
        this.detail = topicDetail;
        if (topicDetail == null) {
            return;
        }
        titleView.setText(TextUtils.isEmpty(topicDetail.getTitle()) ? "" : "#" + topicDetail.getTitle());
        markView.setText(topicDetail.getMark());
        markView.setVisibility(TextUtils.isEmpty(topicDetail.getMark()) ? GONE : VISIBLE);
        participantsView.setText(topicDetail.getParticipants() + "人参与");
        linkView.setVisibility(TextUtils.isEmpty(topicDetail.getLink()) ? GONE : VISIBLE);
    }

    @Override
    public void setFollowed(boolean followed) {
        followView.setText(followed ? "已关注" : "关注");
    }

    @Override
    public void setCreateAllowed(boolean allowed) {
        editView.setVisibility(allowed ? VISIBLE : GONE);
    }
}
