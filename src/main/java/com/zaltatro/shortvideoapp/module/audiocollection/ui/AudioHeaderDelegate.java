/*
 * Drives the header of the audio collection page: the back, share and title views, plus a record
 * button whose icon and click action switch between plain recording and making a bunch video. The
 * presenter must call bindViews first, because every other method reads the views it looks up and
 * most do not check them for null. updateButton sets isBunchMode, and onClick reads it to choose
 * which presenter action to run. refresh slides the record button down by translationOffset and
 * then hides it, and clear brings it back after a short delay. Cancelling either animation starts
 * the other one.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.model.AudioCollectionCacheService;

/**
 * 顶部标题,落地页
 */

public class AudioHeaderDelegate implements View.OnClickListener, AudioListContract.ListDelegate {

    private ImageView recordButton;
    private TextView titleView;
    private View titleLayout;
    private AudioListContract.PlayerControls presenter;
    private Context context;
    private AudioCollectionCacheService cacheService;
    private final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Distance in pixels that refresh moves the record button down. It stays 0 until the posted
     * layout task in bindViews runs.
     */
    private float translationOffset;
    private View shareView;
    private Facade facade;
    private boolean isBunchMode = false;
    private int tabPosition = 0;
    private boolean hideBunchButton = false;

    public AudioHeaderDelegate(Facade facade, AudioListContract.PlayerControls presenter){
        this.presenter = presenter;
        this.facade = facade;
        this.context = facade.getActivity();
        this.cacheService = facade.getService(AudioCollectionCacheService.class);
    }

    @Override
    public void bindViews(final View rootView) {
        rootView.findViewById(R.id.fx_auido_poplayer_back).setOnClickListener(this);
        shareView = rootView.findViewById(R.id.fx_auido_poplayer_share);
        shareView.setOnClickListener(this);
        titleLayout = rootView.findViewById(R.id.fx_audio_poplayer_title_layout);
        titleView = (TextView)rootView.findViewById(R.id.fx_audio_poplayer_title);
        recordButton = (ImageView)rootView.findViewById(R.id.fx_video_record_start);
        recordButton.setOnClickListener(this);
        // The button starts invisible and only shows after setEnabled(true) or updateButton.
        recordButton.setVisibility(View.INVISIBLE);
        // Posting defers the measurement until after layout, when the height and Y position are
        // real values.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Translating by the root height minus the button's Y moves the button's top edge
                // to the root's bottom edge. For example, a root height of 1920 and a button Y of
                // 1700 give an offset of 220.
                translationOffset = rootView.getHeight() - recordButton.getY();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( id == R.id.fx_video_record_start){//录制按钮
            // isBunchMode is set only in updateButton, so the action follows the last tab and
            // audio type passed there.
            if (!isBunchMode) {
                presenter.onRecordClick();
            } else {
                presenter.onMakeBunchVideoClick();
            }
        }
        else if ( id == R.id.fx_auido_poplayer_back ){//返回按钮
            presenter.close();
        }
        else if ( id == R.id.fx_auido_poplayer_share){//分享
            presenter.onShareClick();
        }
    }

    @Override
    public void setEnabled(boolean isShow) {
        if (recordButton!=null) {
            // INVISIBLE keeps the button's layout space, so the Y position measured in bindViews
            // stays valid.
            recordButton.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public void refresh() {
        // The null check covers scroll events that arrive before bindViews has run.
        if (presenter.isHostFinishing() || recordButton == null) {
            return;
        }
        // The button slides for 400 ms toward translationOffset, which puts it below the root's
        // bottom edge.
        ViewPropertyAnimator animator = recordButton.animate().translationY(translationOffset).setInterpolator(interpolator).setDuration(400);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!presenter.isHostFinishing()) {
                    // At the end the button becomes GONE, so clear has to make it visible again
                    // before it slides back.
                    recordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling the hide, for example because clear started a new animation on the
                // same view, runs clear so the button ends up shown.
                clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void clear() {
        if (presenter.isHostFinishing() || recordButton == null) {
            return;
        }
        // translationY(0) returns the button to its laid-out position.
        ViewPropertyAnimator animator = recordButton.animate().translationY(0).setInterpolator(interpolator).setDuration(400);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button is made visible when the animation starts, after the 200 ms delay,
                // because refresh may have left it GONE.
                if (!presenter.isHostFinishing()) {
                    recordButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling the show runs refresh, which mirrors how refresh handles its own
                // cancel.
                refresh();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The button waits 200 ms and then slides for 400 ms, so it reappears 600 ms after clear
        // is called.
        animator.setStartDelay(200);
        animator.start();
    }

    @Override
    public void setVisible(boolean show) {
        // Only the title row is toggled. INVISIBLE keeps its space in the layout.
        titleLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setAudio(AudioEntity headEntity) {
        if (headEntity != null) {
            // The audio type comes from the cache service, not from the entity. Type 1 uses
            // audio_name, type 2 uses song_name, and type 3 shows a fixed title and hides share.
            // Any other type, or an empty name, leaves the current title unchanged.
            int type = cacheService.getAudioType();
            if (type == 1) {//live source
                if (!TextUtils.isEmpty(headEntity.audio_name)){
                    titleView.setText(headEntity.audio_name);
                }
            } else if (type == 2) {
                if (!TextUtils.isEmpty(headEntity.song_name)) {
                    titleView.setText(headEntity.song_name);
                }
            } else if (type == 3){
                titleView.setText(context.getResources().getString(R.string.fx_music_original_title));
                shareView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setRange(int type, int range) {
        // The range is the tab position carried by event 1506. It is stored so that selectIndex
        // can rebuild the button later without it.
        this.tabPosition = range;
        updateButton(type, this.tabPosition, hideBunchButton);
    }

    @Override
    public void selectIndex(int type) {
        updateButton(type, tabPosition, hideBunchButton);
    }

    /**
     * For type 1, tab 0 means bunch mode with the bunch icon, shown unless the hide flag is set;
     * any other tab means record mode with the record icon. Every other type gets the shot icon.
     * Every branch except the hidden one makes the button VISIBLE, overriding setEnabled.
     */
    private void updateButton(int type, int tabPosition, boolean isNeedHideMakeBanchVideo) {

        if (type == 1){
            if (tabPosition == 0) {
                isBunchMode = true;
                recordButton.setImageResource(R.drawable.dk_audio_collection_make_bunch_video);
                if (!isNeedHideMakeBanchVideo) {
                    recordButton.setVisibility(View.VISIBLE);
                } else {
                    recordButton.setVisibility(View.GONE);
                }
            } else {
                isBunchMode = false;
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.dk_audio_collection_video_record_start);
            }
        }
        else {
            isBunchMode = false;
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.dk_label_btn_shot_148x148);
        }
    }
}
