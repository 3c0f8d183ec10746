package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * The head of the song page: cover, name, singer and how many used the sound, a play button that
 * previews it, "use this sound" and share. It is put into the page's header container
 * (R.id.sv_header).
 */
public class AudioHeaderView implements AudioListContract.RecordPresenter {

    private final Activity activity;
    private final Facade facade;
    private AudioListContract.SubListView presenter;
    private View headerRoot;
    private SimpleDraweeView coverView;
    private TextView nameView;
    private TextView singerView;
    private TextView usersView;
    private TextView playView;
    private TextView useView;
    private TextView shareView;
    private int selectedTab;

    public AudioHeaderView(Activity activity, Facade facade) {
        this.activity = activity;
        this.facade = facade;
    }

    @Override
    public void bindView(AudioListContract.SubListView view) {
        this.presenter = view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private TextView text(float sp, int color) {
        TextView view = new TextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    @Override
    public void initView(View rootView) {
        View container = rootView != null ? rootView.findViewById(R.id.sv_header) : null;
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        header.setPadding(pad, pad, pad, pad);
        coverView = new SimpleDraweeView(activity);
        header.addView(coverView, new LinearLayout.LayoutParams(dp(96), dp(96)));
        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(dp(12), 0, 0, 0);
        nameView = text(18, Color.BLACK);
        singerView = text(14, Color.DKGRAY);
        usersView = text(12, Color.GRAY);
        info.addView(nameView);
        info.addView(singerView);
        info.addView(usersView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        playView = text(14, Color.rgb(255, 64, 129));
        useView = text(14, Color.rgb(255, 64, 129));
        shareView = text(14, Color.rgb(255, 64, 129));
        playView.setText("试听");
        useView.setText("拍同款");
        shareView.setText("分享");
        playView.setPadding(0, dp(8), dp(16), dp(8));
        useView.setPadding(0, dp(8), dp(16), dp(8));
        shareView.setPadding(0, dp(8), dp(16), dp(8));
        buttons.addView(playView);
        buttons.addView(useView);
        buttons.addView(shareView);
        info.addView(buttons);
        header.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        headerRoot = header;
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(header, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.playAudio();
                }
            }
        });
        useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onActionClick();
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.share();
                }
            }
        });
    }

    @Override
    public void setAudio(AudioEntity audio) {
        if (audio == null || nameView == null) {
            return;
        }
        String name = audio.is_user_audio == 1 && !TextUtils.isEmpty(audio.song_name) ? audio.song_name : audio.audio_name;
        nameView.setText(name == null ? "" : name);
        singerView.setText(audio.is_user_audio == 1 ? (audio.nick_name == null ? "" : audio.nick_name)
                : (audio.author_name == null ? "" : audio.author_name));
        usersView.setText(audio.use_users + "人使用");
        String cover = !TextUtils.isEmpty(audio.cover) ? audio.cover : audio.img;
        if (!TextUtils.isEmpty(cover)) {
            coverView.setImageURI(cover);
        }
    }

    @Override
    public void setPlayState(int state, int percent) {
        if (playView == null) {
            return;
        }
        if (state == 2) {
            playView.setText("加载中");
        } else if (state == 3) {
            playView.setText(percent > 0 ? "暂停 " + percent + "%" : "暂停");
        } else {
            playView.setText("试听");
        }
    }

    @Override
    public void onTabSelected(int tab) {
        selectedTab = tab;
    }

    @Override
    public void setVisibility(int visibility) {
        if (headerRoot != null) {
            headerRoot.setVisibility(visibility);
        }
    }
}
