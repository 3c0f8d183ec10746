package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicFollowAdapter;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * One row of the follow feed: the author (avatar, name, more), the description, the video cover
 * (played inline by the list), likes / comments / share and the newest comments. Every tap goes
 * to the adapter's action listener.
 */
public class SvFollowItemView extends LinearLayout {

    private Activity hostActivity;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView moreView;
    private TextView titleView;
    private SvFollowVideoLayout videoLayout;
    private SimpleDraweeView coverView;
    private CornerMaskView cornerMaskView;
    private TextView likeView;
    private TextView commentView;
    private TextView shareView;
    private LinearLayout commentsLayout;
    private SvFollowEntity entity;

    public SvFollowItemView(Context context) {
        this(context, null);
    }

    public SvFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        buildViews(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private TextView text(Context context, float sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private void buildViews(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new SimpleDraweeView(context);
        header.addView(avatarView, new LayoutParams(dp(36), dp(36)));
        nameView = text(context, 15, Color.BLACK);
        LayoutParams nameLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        nameLp.leftMargin = dp(8);
        header.addView(nameView, nameLp);
        moreView = text(context, 18, Color.GRAY);
        moreView.setText("···");
        header.addView(moreView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = text(context, 14, Color.DKGRAY);
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = dp(8);
        addView(titleView, titleLp);

        videoLayout = new SvFollowVideoLayout(context);
        coverView = new SimpleDraweeView(context);
        videoLayout.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cornerMaskView = new CornerMaskView(context);
        videoLayout.addView(cornerMaskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams videoLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(360));
        videoLp.topMargin = dp(8);
        addView(videoLayout, videoLp);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        likeView = text(context, 14, Color.DKGRAY);
        commentView = text(context, 14, Color.DKGRAY);
        shareView = text(context, 14, Color.DKGRAY);
        shareView.setText("分享");
        actions.addView(likeView, new LayoutParams(0, dp(40), 1f));
        actions.addView(commentView, new LayoutParams(0, dp(40), 1f));
        actions.addView(shareView, new LayoutParams(0, dp(40), 1f));
        likeView.setGravity(Gravity.CENTER_VERTICAL);
        commentView.setGravity(Gravity.CENTER_VERTICAL);
        shareView.setGravity(Gravity.CENTER_VERTICAL);
        addView(actions, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        commentsLayout = new LinearLayout(context);
        commentsLayout.setOrientation(VERTICAL);
        addView(commentsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public View getVideoLayout() {
        return videoLayout;
    }

    public CornerMaskView getCornerMaskView() {
        return cornerMaskView;
    }

    /** Videos still in review (or refused) do not play inline. */
    public boolean isPlayDisabled() {
        OpusInfo video = entity != null ? entity.getVideo() : null;
        return video == null || video.getStatus() != 1 || TextUtils.isEmpty(video.getPlayUrl());
    }

    public SvFollowEntity getEntity() {
        return entity;
    }

    public void bindData(final SvFollowEntity data, final int position,
                         final TopicFollowAdapter.OnFollowActionListener listener) {
        this.entity = data;
        final OpusInfo video = data != null ? data.getVideo() : null;
        if (video == null) {
            avatarView.setImageURI((String) null);
            nameView.setText(null);
            titleView.setText(null);
            coverView.setImageURI((String) null);
            likeView.setText(null);
            commentView.setText(null);
            commentsLayout.removeAllViews();
            avatarView.setOnClickListener(null);
            nameView.setOnClickListener(null);
            moreView.setOnClickListener(null);
            videoLayout.setOnClickListener(null);
            titleView.setOnClickListener(null);
            likeView.setOnClickListener(null);
            commentView.setOnClickListener(null);
            shareView.setOnClickListener(null);
            return;
        }
        if (!TextUtils.isEmpty(video.getImg())) {
            avatarView.setImageURI(video.getImg());
        } else {
            avatarView.setImageURI((String) null);
        }
        nameView.setText(video.getNick_name());
        titleView.setText(video.getTitle());
        titleView.setVisibility(TextUtils.isEmpty(video.getTitle()) ? GONE : VISIBLE);
        String cover = video.getListShowCover();
        if (!TextUtils.isEmpty(cover)) {
            coverView.setImageURI(cover);
        } else {
            coverView.setImageURI((String) null);
        }
        likeView.setText("赞 " + Math.max(video.getLikes(), 0));
        commentView.setText("评论 " + Math.max(video.getCommentCount(), 0));

        commentsLayout.removeAllViews();
        for (final SvFollowEntity.FocusComment comment : data.getComments()) {
            if (comment == null) {
                continue;
            }
            TextView line = text(getContext(), 13, Color.DKGRAY);
            line.setText((comment.user_name == null ? "" : comment.user_name) + "：" + (comment.content == null ? "" : comment.content));
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(comment);
                    }
                }
            });
            commentsLayout.addView(line);
            if (commentsLayout.getChildCount() >= 2) {
                break;
            }
        }

        if (listener == null) {
            return;
        }
        OnClickListener avatarClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(data);
            }
        };
        avatarView.setOnClickListener(avatarClick);
        nameView.setOnClickListener(avatarClick);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(data);
            }
        });
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemPlay(data, position);
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(data);
            }
        });
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikeClick(data);
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(data);
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(data);
            }
        });
    }

    /**
     * Rounds the corners of the video area by painting the corners outside a rounded rectangle.
     */
    public static class CornerMaskView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private int maskWidth;
        private int maskHeight;

        public CornerMaskView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        public void setMaskSize(int width, int height) {
            this.maskWidth = width;
            this.maskHeight = height;
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = height;
                setLayoutParams(lp);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int w = maskWidth > 0 ? maskWidth : getWidth();
            int h = maskHeight > 0 ? maskHeight : getHeight();
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    getResources().getDisplayMetrics());
            path.reset();
            path.addRect(0, 0, w, h, Path.Direction.CW);
            rect.set(0, 0, w, h);
            Path rounded = new Path();
            rounded.addRoundRect(rect, radius, radius, Path.Direction.CW);
            path.op(rounded, Path.Op.DIFFERENCE);
            canvas.drawPath(path, paint);
        }
    }
}
