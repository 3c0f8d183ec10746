/*
 * Drives the music bar of the material screen: it shows the track name, a play/pause button with a
 * loading spinner, and a seek bar with elapsed and total time, and it forwards user actions to a
 * controller presenter. The presenter pushes updates back through the callback methods
 * onAudioChanged, onProgress and onSeek. Clicks and drags go out through togglePlay and seekTo.
 * Touches anywhere on the bar are remapped onto the seek bar, so the whole strip acts as a drag
 * area, with a floating time label following the finger. bindPresenter must run before attachView,
 * and the presenter is released on pause when the activity is finishing, or else on destroy.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.common.util.ColorResolver;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.MaterialPlayerContract;
import com.zaltatro.svmontage.material.selection.SelectionCollection;

public class MaterialAudioBarDelegate extends BaseLifecycle
        implements View.OnClickListener, MaterialPlayerContract.PlayerCallback {

    private View audioBarView;//配乐的整个布局
    private SeekBar seekBar;//进度条
    private View seekTouchView;//UserSeekTo
    private TextView touchTimeView;//UserSeekToTime

    private ImageView playButton;//播放或者暂停
    private View loadingView;//加载中
    private TextView songNameView;//配乐名称
    private TextView playTimeView;//播放时间/总时间

    private MaterialPlayerContract.ControllerContract presenter;//控制交互
    /**
     * While true, onSeek ignores playback updates so they do not pull the thumb away from the
     * finger; onStartTrackingTouch sets it and onStopTrackingTouch clears it.
     */
    private boolean userSeeking;//判断用户是否在拖动时间线
    private boolean seekPending;
    private MaterialDataSource material;
    public MaterialAudioBarDelegate(Activity activity) {
        super(activity);
    }
    private String logTag = "MaterialAudioBarDelegate";
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    @Override
    public void attachView(View rootView) {
        // audioBarView must be looked up before bindViews, which attaches the touch listener to
        // it; presenter.init() runs last, once all views exist, and fails if no presenter was
        // bound.
        super.attachView(rootView);
        audioBarView = rootView.findViewById(R.id.rl_audio_bar);
        bindViews(rootView);
        presenter.init();
    }

    /**
     * Converts 18.5 dp to pixels once; it is used as the top margin of the floating time label.
     */
    private int touchOffset = ScreenUtils.dpToPx(AppGlobal.getApplication(),18.5f);//时间线UserSeekTo时向下偏移图标距离
    private void bindViews(View rootView) {
        seekBar = rootView.findViewById(R.id.seek_bar);
        seekTouchView = rootView.findViewById(R.id.v_seek_touch);
        touchTimeView = rootView.findViewById(R.id.tv_touch_time);

        playButton = rootView.findViewById(R.id.iv_play_btn);
        loadingView = rootView.findViewById(R.id.sv_small_loading);
        songNameView = rootView.findViewById(R.id.tv_song_name);
        playTimeView = rootView.findViewById(R.id.tv_song_play_time);

        playButton.setOnClickListener(this);
        // Every touch on the whole bar is rewritten as an event on the seek bar: X is made
        // relative to the bar's left edge and clamped to its width, and Y is pinned to its
        // vertical middle, so drags above or below the thin bar still move it. Example: with the
        // bar at left 40 and width 600, a finger at x 700 gives translateX 660, which is clamped
        // to 600, giving rightOffset 0.
        audioBarView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;//按下时的x坐标
            boolean moved = false;
            // Horizontal distance in pixels the finger must travel from the down point before the
            // gesture counts as a drag.
            private int touchSlop=20;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekRect = new Rect();
                seekBar.getHitRect(seekRect);
                float translateY = seekRect.top + seekRect.height() / 2;//seekBar的竖直中线
                float translateX = event.getX() - seekRect.left;//相对seekBar左边的偏移量
               //限制移动范围在seekBar范围内
                if (translateX < 0) {
                    translateX = 0;
                } else if (translateX > seekRect.width()) {
                    translateX = seekRect.width();
                }

                MotionEvent mockEvent = MotionEvent.obtain(
                        event.getDownTime(),
                        event.getEventTime(),
                        event.getAction(),
                        translateX,
                        translateY,
                        event.getMetaState());

                int action = mockEvent.getAction();
                // Right margin of the touch overlay, so the overlay spans from the bar's left edge
                // to the finger.
                int rightOffset = (int) (seekRect.width() - translateX);

                int touchTimeWidth = touchTimeView.getWidth();
                // Centers the time label on the finger but keeps it inside the bar. With bar width
                // 600 and label width 80: at translateX 20 the margin is max(-20, 0) = 0, and at
                // 590 it is min(520, 550) = 520.
                int leftTouchTimeMargin =(int) Math.max(translateX - touchTimeWidth / 2f, 0);//不超出左边界
                leftTouchTimeMargin = Math.min(seekRect.width() - touchTimeWidth, leftTouchTimeMargin);//不超出右边界
                switch (action) {
                    // DOWN only records the start X and positions the still hidden overlay and
                    // label; it is consumed here and not forwarded to the seek bar, so a tap alone
                    // never moves playback.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        ViewUtils.setMargins(seekTouchView, 0, 0, rightOffset, 0);
                        ViewUtils.setMargins(touchTimeView, leftTouchTimeMargin, touchOffset, 0, 0);
                        return true;
                    // UP and CANCEL hide the overlay. Only a gesture that passed the slop is
                    // forwarded, letting the seek bar finish tracking and fire
                    // onStopTrackingTouch; otherwise the event is dropped.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchTimeView.setVisibility(View.INVISIBLE);
                        seekTouchView.setVisibility(View.INVISIBLE);
                        if (moved) {
                            moved = false;
                        } else {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                       // moved is recomputed on each MOVE, so coming back within 20 px of the down
                       // point stops forwarding again, and a release there is treated as a tap.
                       moved = Math.abs(downX - event.getX()) >= touchSlop;
                        if (!moved) {
                            return false;
                        }
                        ViewUtils.setMargins(seekTouchView, 0, 0, rightOffset, 0);
                        ViewUtils.setMargins(touchTimeView, leftTouchTimeMargin, touchOffset, 0, 0);
                        touchTimeView.setVisibility(View.VISIBLE);
                        seekTouchView.setVisibility(View.VISIBLE);

                        break;
                }
                return seekBar.onTouchEvent(mockEvent);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls from onSeek, keeping both the
                // bar's time text and the floating label in step with the thumb.
                String curPlayTime =  DateTimeUtil.formatDuration(progress, false);
                String playTime = curPlayTime+" / "+getDurationText();
                playTimeView.setText(playTime);
                touchTimeView.setText(curPlayTime);
                MaterialAudioBarDelegate.this.seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the drag with the number of selected items, then clears the flags before
                // seeking so the next onSeek update is accepted again.
                int selectCount =SelectionCollection.countSelected(material);
                StatsReporter.reportCcMaterialMusicDragPlay(selectCount);
                int position = seekBar.getProgress();
                seekPending = false;
                userSeeking = false;
                seekTo(position);//用户拖动进度条结束后跳转
                Logger.info(logTag,"SeekBarChange onStopTrackingTouch "+position);
            }
        });

    }

    /**
     * Silently ignored once the presenter has been released.
     */
    private void seekTo(int seekPos) {
        if (presenter != null) {
            presenter.seekTo(seekPos);
        }
    }

    @Override
    public void onAudioChanged(AudioEntity data) {
        // A null name or author becomes an empty string, so the label reads "name - author" with
        // only the name part highlighted in bold color.
        String name = StringUtils.nullToEmpty(data.audio_name);
        String author = StringUtils.nullToEmpty(data.author_name);
        CharSequence name_sqr = StringUtils.highlightMatchBold(name+" - "+author, name,
                ColorResolver.getColor(R.color.dk_normal_text_color), true);
        songNameView.setText(name_sqr);
        // Resets the elapsed time to zero for the new track before any onSeek arrives.
        String playTimeText =  DateTimeUtil.formatDuration(0L, false);
        playTimeView.setText(playTimeText+" / "+getDurationText());
        seekBar.setMax((int)presenter.getPosition());
    }
    private String cachedDuration;
    /**
     * Caches the formatted presenter.getPosition() value. It is recomputed while the cache is
     * empty or the value is 0, so once a non-zero value has been cached the same text is reused.
     * Returns an empty string when there is no presenter.
     */
    private String getDurationText() {
        if (presenter == null) {
            return "";
        } else if (cachedDuration == null || presenter.getPosition() == 0) {
            cachedDuration = DateTimeUtil.formatDuration(presenter.getPosition(), false);
        }
        return cachedDuration;
    }

    private boolean released = false;
    @Override
    public void onProgress(int state, int progress) {//更新播放按钮的状态
        if(state == 1){//如果处于播放状态
            playButton.setImageResource(R.drawable.dk_ccsc_icon_stop);
            playButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }else if(state == 2){//如果处于暂停状态
            playButton.setImageResource(R.drawable.dk_ccsc_icon_play);
            playButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }else if(state == 3){
            playButton.setVisibility(View.INVISIBLE);
            // 显示进度等待
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onSeek(long curMs) {
        if (userSeeking) {// 用户拖动进度条时不更新
            return;
        }
        String playTimeText = DateTimeUtil.formatDuration(curMs, false);
        playTimeView.setText(playTimeText+" / "+getDurationText());
        // setProgress fires onProgressChanged, which also refreshes the floating label text.
        seekBar.setProgress((int)curMs);
    }
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isActive() {
        return isInvalid();
    }

    /**
     * The presenter's check before it starts a fetched audio: true while this page is paused, so
     * audio does not start behind another screen.
     */
    @Override
    public boolean isPlaying() {
        return isPaused();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (MaterialPlayerContract.ControllerContract) presenter;
    }
    @Override
    public void onClick(View v) {
        // Only the play button is handled; clicks on any other view are ignored.
        if (v == playButton) {
            if (presenter != null) {
                presenter.togglePlay();
            }
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Toggling runs only when the presenter reports playing, so leaving the page pauses audio
        // and never starts a paused player.
        if (presenter != null && presenter.isPlaying()) {
            presenter.togglePlay();//暂停播放
        }
        // Releases early only when the activity is finishing; a pause caused by another screen
        // keeps the presenter for when the page resumes.
        if (((Activity) getContext()).isFinishing()) {
            releasePresenter();
        }
    }

    /**
     * 释放presenter，防止重复执行
     */
    private void releasePresenter() {
        // released guards against repeated onPause calls, and nulling presenter also makes
        // onDestroy skip a second release.
        if (!released) {
            if (presenter != null) {
                presenter.release();
                presenter = null;
            }
            released = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases here when onPause did not; the null check prevents a second release after
        // releasePresenter.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }
}
