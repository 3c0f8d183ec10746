/*
 * Runs playback for one template page with two players: a clip player for the template's own
 * video, and a demo player that plays a silent video in step with a downloaded song. Each beat's
 * conf picks which of the two is enabled. The delegate supplies both player views and must be set
 * before any play, pause, stop or lifecycle call, because those calls use the players directly.
 * Player states come back through onStateChange, which drives the delegate's first-frame cover and
 * loading display and counts loops. reportPlayback turns those loops and the current position into
 * watched seconds sent to the server.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.common.WeakScreenLockStateListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.videoapi.ViewReportRequest;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.PreviewContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.BasePlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.BeatTexturePlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.ClipPlayer;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;

import java.util.List;

public class VideoTemplatePagerController implements
        WeakScreenLockStateListener.ScreenLockCallback,
        PreviewContract.PagerController,
        BasePlayer.Listener {
    /**
     * Both flags are stored here and also pushed into each player by their setters.
     */
    private boolean userPaused, selected;
    private final Context context;
    /**
     * True from onPause until onResume; updatePlayers deactivates both players while it is set.
     */
    private boolean inBackground = false;
    /**
     * Passed to applyBeatTemplate once the user has picked material; stays 1 until setFrom is
     * called.
     */
    private int fromSource = 1;
    /**
     * Only the muted case is ever sent, when a player reports STATE_NO_SOUND.
     */
    public interface Listener {
        /** The template's sound is off (for example, the song may not be used). */
        void onPlayerMuted(boolean isMuted);
    }

    private final java.util.List<Listener> listeners = new java.util.ArrayList<>();

    private VideoTemplateDelegate delegate;
    private ClipPlayer clipPlayer;
    private BeatTexturePlayer demoPlayer;
    private WeakScreenLockStateListener screenLockListener;
    private BeatEntity beat;
    private int mode;

    @Override
    public void addListener(Listener listener) {
        // Null and already-added listeners are ignored, so each one gets a single callback per
        // mute event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyMuted(boolean muted) {
        for (Listener listener : listeners) {
            listener.onPlayerMuted(muted);
        }
    }


    private boolean isBeatEmpty() {
        return beat == null;
    }


    /**
     * Stops both players first, so the one not used for this beat cannot keep playing, then
     * restarts only the one chosen by conf.isPlayDemo. Does nothing until setBeat has stored a
     * beat.
     */
    public void restartPlayback() {
        if (!isBeatEmpty()) {
            //两个都要停止
            stop();
            boolean isDemo = beat.conf.isPlayDemo();
            if (isDemo) {
                demoPlayer.restart();
            } else {
                clipPlayer.restart();
            }
        }
    }

    /**
     * Players are released before the delegate's onDestroy. Nulling the screen-lock listener makes
     * a second destroy skip the unregister.
     */
    public void destroy() {
        release();
        if (delegate != null) {
            delegate.onDestroy();
        }
        if (screenLockListener != null) {
            screenLockListener.unregister(context);
            screenLockListener = null;
        }
    }

    /**
     * A failure while creating or registering the screen-lock listener is printed and ignored, so
     * construction itself never throws for it.
     */
    public VideoTemplatePagerController(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        try {
            screenLockListener = new WeakScreenLockStateListener(context, this);
            screenLockListener.register(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Players are reactivated before the delegate resumes. play is only called when the delegate
     * reports that nothing is playing, so a running player is not restarted.
     */
    @Override
    public void onResume() {
        Logger.info("VideoTemplatePagerController", "onResume: ");
        inBackground = false;
        updatePlayers();
        if (delegate != null) {
            delegate.onResume();
            if (!delegate.isPlaying()) {
                play();
            }
        }
    }

    /**
     * The order matters: deactivate, then pause, then report while the players still hold their
     * play position, then let the delegate pause.
     */
    @Override
    public void onPause() {
        inBackground = true;
        updatePlayers();
        pauseAll();
        reportPlayback();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    private void updatePlayers() {
        clipPlayer.setActive(!inBackground);
        demoPlayer.setActive(!inBackground);
    }

    @Override
    public void play() {
        clipPlayer.play();
        demoPlayer.play();
    }

    @Override
    public void pauseAll() {
        clipPlayer.pause();
        demoPlayer.pause();
    }

    @Override
    public void release() {
        clipPlayer.release();
        demoPlayer.release();
    }

    /**
     * Shows the delegate's first-frame cover before both players stop; a player's STATE_STOPPED
     * shows it again.
     */
    @Override
    public void stop() {
        if (delegate!=null){
            delegate.setFirstFrameVisible(true);
        }
        clipPlayer.stop();
        demoPlayer.stop();
    }

    /**
     * Builds fresh players from the delegate's views and subscribes this controller to both. This
     * must come before setBeat and every playback call.
     */
    @Override
    public void setDelegate(VideoTemplateDelegate delegate) {
        this.delegate = delegate;
        clipPlayer = new ClipPlayer(delegate.getClipPlayerView());
        demoPlayer = new BeatTexturePlayer(delegate.getDemoPlayerView());
        clipPlayer.setListener(this);
        demoPlayer.setListener(this);
    }

    /**
     * A null beat is ignored and the previous one stays. The demo player gets the whole beat
     * (video and audio), while the clip player gets only conf.video. Only the player matching
     * conf.isPlayDemo is enabled.
     */
    @Override
    public void setBeat(BeatEntity beat, int position) {
        if (beat != null) {
            this.beat = beat;
            // Read by openSongSelector's statistics: position 1 reports "1", any other reports
            // "2".
            this.position = position;
            boolean isDemo = beat.conf.isPlayDemo();
            demoPlayer.setEnabled(isDemo);
            clipPlayer.setEnabled(!isDemo);
            demoPlayer.setData(beat);
            clipPlayer.setData(beat.conf.video);
            restartPlayback();
        }
    }

    public BeatEntity getBeat() {
        return beat;
    }

    @Override
    public void setFrom(int from) {
        this.fromSource = from;
    }

    @Override
    public boolean isPlaying() {
        return clipPlayer.isPlaying() || demoPlayer.isPlaying();
    }

    /**
     * playCount is -1 until a player sends STATE_NEW_DATA, and reportPlayback skips everything
     * while it is -1. reportedPosition is the play position already counted by an earlier report.
     */
    int playCount = -1;
    long reportedPosition = 0;

    /**
     * States are ignored while no delegate is set. The return value is always false.
     */
    @Override
    public boolean onStateChange(int state) {
        if (delegate != null) {
            switch (state) {
                case BasePlayer.STATE_NEW_DATA:
                    playCount = 1;
                    reportedPosition = 0;
                    break;
                case BasePlayer.STATE_STOPPED:
                    reportedPosition = 0;
                    delegate.setFirstFrameVisible(true);
                    break;
                case BasePlayer.STATE_LOADING:
                    delegate.setFirstFrameVisible(true);
                    // The loading callback gets (false, false, false) here, (true, true, false) on
                    // READY and (true, true, true) on ERROR; the third flag is set only on error.
                    delegate.onLoadingStateChanged(false, false, false);
                    break;
                case BasePlayer.STATE_READY:
                    delegate.onLoadingStateChanged(true, true, false);
                    break;
                case BasePlayer.STATE_ERROR:
                    delegate.onLoadingStateChanged(true, true, true);
                    break;
                case BasePlayer.STATE_RENDERING:
                    delegate.setFirstFrameVisible(false);
                    break;
                case BasePlayer.STATE_NO_SOUND:
                    // A song that may not be used makes the delegate leave free mode, and every
                    // listener is told the sound is off.
                    delegate.setFree(false);
                    notifyMuted(true);
                    break;
                // Counts one finished loop for reportPlayback. The seek restarts the clip player;
                // the demo player seeks itself to 0 right after sending this state.
                case BasePlayer.STATE_LOOP_END:
                    ++playCount;
                    clipPlayer.seekTo(0);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Skipped when no data has arrived, no beat is set or the beat has no videoId. The position is
     * read from whichever player the beat uses.
     */
    @Override
    public void reportPlayback() {
        if (playCount == -1 || beat == null) {
            return;
        }
        if (TextUtils.isEmpty(beat.conf.videoId)) {
            return;
        }
        boolean isDemo = beat.conf.isPlayDemo();

        long mCurPlayPosition;
        if (isDemo) {
            mCurPlayPosition = demoPlayer.getPlayTime();
        } else {
            mCurPlayPosition = clipPlayer.getPlayTime();
        }
        // A first play under 300 ms is not counted. The counters are left unchanged so that a
        // later call can still report it.
        if (playCount == 1 && mCurPlayPosition < 300) {
            return;// 未达到有效播放进度
        }


        if (delegate.getBeatUser() != null) {
            StatsReporter.reportShootBeatPointSelectPlay("2", beat.conf.videoId + "", playCount);
        } else {
            StatsReporter.reportShootBeatPointSelectPlay("1", beat.conf.videoId + "", playCount);
        }

        // Demo loops are counted as a fixed 15 seconds each instead of the clip's video_duration.
        float videoDuration = beat.conf.video_duration;
        if (isDemo) {
            videoDuration = 15;
        }

        // Full loops plus the current position, less the part already reported, give the total.
        // For example, with nothing reported yet, a position of 4000 with playCount 3 on the demo gives 4000 + 2 * 15 * 1000 = 34000, which is reported as 34
        // seconds. 2999 truncates to 2.
        long total = (long) (mCurPlayPosition - reportedPosition + (playCount - 1) * videoDuration * 1000);
        // Totals of 300 ms or less are dropped, 301 to 1000 ms become 1 second, and longer totals
        // are truncated to whole seconds, e.g. 1500 gives 1.
        if (total > 300 && total <= 1000) {
            // 上报时长小于1秒按1秒上报
            reportDuration(1, 0);
        } else if (total > 1000) { // 如果总时长大于1秒，上报秒数
            reportDuration((int) total / 1000, 0);
        }
        // The current position becomes the new baseline. For example, after reporting at 4000 ms,
        // one demo loop followed by a position of 1000 gives 1000 - 4000 + 15000 = 12000, which is
        // 12 seconds.
        playCount = 1;
        reportedPosition = mCurPlayPosition;

    }


    private int position;

    /**
     * Null checks let this run before setDelegate has created the players.
     */
    @Override
    public void setUserPaused(boolean paused) {
        userPaused = paused;
        if (demoPlayer != null) {
            demoPlayer.setUserPaused(paused);
        }
        if (clipPlayer != null) {
            clipPlayer.setUserPaused(paused);
        }
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
        if (demoPlayer != null) {
            demoPlayer.setSelected(select);
        }
        if (clipPlayer != null) {
            clipPlayer.setSelected(select);
        }
    }

    /**
     * 上报播放时长
     *
     * @param duration 上报播放时长
     */
    public void reportDuration(final int duration, final int type) {
        ViewReportRequest request = new ViewReportRequest(AppGlobal.getApplication());
        request.reportView(beat.conf.videoId, duration, type, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
    }

    /**
     * Songs flagged is_part or is_replace are refused with a toast. While LoginChecker is
     * disabled, nothing else happens.
     */
    @Override
    public void openSongSelector() {
        if (beat != null) {

            if (beat.audio.is_part || beat.audio.is_replace) {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), "版权所限，暂不能使用此歌曲制作卡点");
                return;
            }


            if (LoginChecker.isEnabled()) {
                if (!UserSession.isLoggedIn()) {
                    // The context must be an Activity here because of this cast.
                    PageRouter.startLoginForActivity((Activity) context, 1);
                    StatisticsReporter.report("dk_login_expose", "4");
                } else {
                    final BeatEntity beatEntity = getBeat();
                    if (beatEntity == null || beatEntity.audio == null) {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "歌曲错误");
                        return;
                    }
                    StatisticsReporter.report("dk_shoot_beatpoint_select", "1"
                            , (position == 1 ? "1" : "2")
                            , StatisticsParamBuilder.create().put("hash", beatEntity.audio.hash)
                            .put("type", (beatEntity.isTemplateType() ? "2" : "1"))
                            .build());

                    // The picker's maximum, minimum and best media counts come from the beat's
                    // conf.
                    SelectionLauncher.openBeatPicker(context, beatEntity.conf.max_media, beatEntity.conf.min_media,
                            beatEntity.conf.best_media
                            , beatEntity, 0
                            , false, new MaterialListenerAdapter() {
                                @Override
                                public void onSelected(final List<MaterialItem> item, final Context dstContext) {
                                    // Selected items are turned into import materials aligned to
                                    // the song's beat start offset; the last argument is 0 for
                                    // template-type beats and 1 otherwise.
                                    final AudioEntity tempAudio = beatEntity.audio;
                                    float beatStartOffset = beatEntity.audio.getBeatStartOffset();
                                    final List<ImportMaterial> importMaterials = BeatUtils.buildMaterials(item, tempAudio, beatStartOffset, beatEntity.isTemplateType() ? 0.0F : 1.0F);
                                    final RecordSession session = SessionManager.getInstance().getSession(10);

                                    // Materials are converted into session 10's root folder.
                                    // onSongSelected then applies the beat template with
                                    // fromSource, and onFinish shows a failure toast.
                                    VideoImportHelper.convertMaterials(dstContext, session.getRootFolder(), importMaterials, 1, "加载素材", new ClippingVideoHelper.ClipCallback() {
                                        @Override
                                        public void onSongSelected(LoadingDialog dialog) {
                                            VideoImportHelper.applyBeatTemplate(dstContext, session, dialog, beatEntity, importMaterials, fromSource);
                                        }

                                        @Override
                                        public void onFinish() {
                                            ToastUtils2.makeTextToastWithDuration(dstContext, "合成失败", 0);
                                        }
                                    }, true);

                                }
                            });

                }
            }
        }

    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onUserPresent() {
    }

    //锁屏
    @Override
    public void onScreenOff() {
        if (delegate != null) {
            if (delegate.isPlaying()) {
                delegate.setFirstFrameVisible(true);
            }
        }
    }
}
