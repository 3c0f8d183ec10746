/*
 * Links the player view with the rest of the edit screen. Player callbacks go out as posted
 * events: play state as 3, play progress as 4, frame progress as 50 and the current fragment as
 * 27. The query methods read state straight from the view. Incoming events from the other
 * presenters drive the view: prepare, start, pause, seek, loop over a clip or range, and
 * play-button and click enabling. They also set filters, canvas, split-screen, transition and
 * dynamic-picture parameters, and several handlers rebuild lists on the data provider before
 * passing them on.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditPlayView;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditTimelinePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.List;

public class VideoEditTimelinePresenterImpl extends VideoEditBasePresenter implements VideoEditTimelinePresenter {

    private VideoEditPlayView view;

    /**
     * Shared by the two progress callbacks, so each call clears and refills it instead of
     * allocating. Its contents change on the next call, so handlers should read play_progress
     * while handling the event rather than keep the bundle.
     */
    private Bundle reusableBundle = new Bundle();

    public VideoEditTimelinePresenterImpl(VideoEditPlayView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_playing", isPlaying);
        // Play-state changes get a fresh Bundle each time, unlike the progress callbacks.
        EventDispatcher.postEvent(this, 3, bundle);
    }

    @Override
    public void onPlayProgressChanged(long playTime) {
        reusableBundle.clear();
        reusableBundle.putLong("play_progress", playTime);
        EventDispatcher.postEvent(this, 4, reusableBundle);
    }

    @Override
    public void onFrameProgressChanged(long playTime) {
        reusableBundle.clear();
        reusableBundle.putLong("play_progress", playTime);
        // SplitEditPresenter passes this progress to its split view on event 50.
        EventDispatcher.postEvent(this, 50, reusableBundle);
    }

    @Override
    public void onPlayFragmentChanged(int curIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("cur_play_frag_index", curIndex);
        EventDispatcher.postEvent(this, 27, bundle);
    }

    @Override
    public boolean isPlaying() {
        return view.isPlayerPlaying();
    }

    @Override
    public boolean isPrepared() {
        return view.isSurfaceReady();
    }

    @Override
    public boolean isLooping() {
        // Loop playback state, which SplitEditPresenter.isPlaying reports.
        return view.isLooperPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return view.getCurrentPosition();
    }

    /**
     * 设置播放伴音的音量
     */
    @Override
    public void setAccompany(String accompanyPath, int volume) {
        // Path and volume both go to the view's setAccompanyVolume, while the method below calls
        // setPlayerVolume.
        view.setAccompanyVolume(accompanyPath, volume);
    }

    /**
     * 设置伴音的音量
     */
    @Override
    public void setAccompanyVolume(int volume) {
        view.setPlayerVolume(volume);
    }

    @Override
    public boolean hasAccompany() {
        return view.hasAccompany();
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            // -1 and 44 both prepare from 0; the third argument is false here and true on 44, and
            // only this case checks the view for null.
            case -1:
                if (view != null) {
                    view.preparePlayback(0, 0, false);
                }
                break;
            case 1:
                view.startPlayback();
                break;
            case 2:
                view.pausePlayback();
                break;
            case 5:
                int seekPosition1 = bundle.getInt("seek_position");
                // Seeks sent by BottomBarPresenterImpl.seekTo arrive here, always with false as
                // the second argument.
                view.seekTo(seekPosition1, false);
                break;
            case 8:
                // The toggle is disabled, playback paused and the play button hidden; events 21,
                // 22, 34, 35, 55, 62 and 63 turn the toggle back on.
                view.setTogglePlayEnabled(false);
                view.pausePlayback();
                view.setPlayButtonVisibility(View.INVISIBLE);
                break;
            //设置新的播放段落
            case 9:
            case 37:
                // Loops the clip from start to start plus duration, narrowed to int, and a missing
                // play_param is ignored. Case 46 does the same with the last flag true.
                VideoEditPlayParam mPlayParam = bundle.getParcelable("play_param");
                if (mPlayParam != null) {
                    view.pausePlayback();
                    view.playLooper(mPlayParam.itemIndex, (int) mPlayParam.startTime, (int) (mPlayParam.startTime + mPlayParam.duration),
                            false, false);
                    view.setPlayButtonVisibility(View.INVISIBLE);
                }
                break;
            case 10:
                String modelPath = bundle.getString("filter_model_path");
                float strength = bundle.getFloat("filter_strength");
                view.setEffectFilter(modelPath, strength);
                break;
            case 13:
                int playIndex = bundle.getInt("play_param_index");
                long startPosition = bundle.getLong("video_start_play_position");
                long endPosition = bundle.getLong("video_end_play_position");
                boolean isRestart = bundle.getBoolean("video_loop_play_start");
                // Fed by SplitEditPresenter.startLoopPlay with the clip index, range and restart
                // flag.
                view.playLooperRange(playIndex, startPosition, endPosition, isRestart);
                break;
            case 14:
                view.stopLooper();
                break;
            case 20:
                // Reset and effect refresh come first. The play button shows only when the player
                // is idle, the same rule the later cases use.
                view.resetToCurrentPosition();
                view.refreshEffects();
                if (!view.isPlayerPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 21:
            case 22:
            case 62:
            case 63:
                view.setTogglePlayEnabled(true);
                if (!view.isPlayerPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 23:
            case 49:
                view.resetToCurrentPosition();
                if (!view.isPlayerPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 28:
                int changedIndex = bundle.getInt("notifyDataChange_Index");
                // Split and swap send -1 here after rebuilding the clip list.
                view.seekToItem(changedIndex);
                break;
            case 33:
                view.setLoopPlayMode(true);
                view.setTogglePlayEnabled(true);
                break;
            case 34: {
                // 34 and 35 run the same steps: loop mode off, toggle on and split-screen params
                // reloaded from the data provider.
                view.setLoopPlayMode(false);
                view.setTogglePlayEnabled(true);
                List<SplitScreenParamNode> splitScreenList = (List<SplitScreenParamNode>) dataProvider.getSplitScreenParams();
                view.setSplitScreenParams(splitScreenList);
                if (!view.isPlayerPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            }
            case 35: {
                view.setLoopPlayMode(false);
                view.setTogglePlayEnabled(true);
                List<SplitScreenParamNode> splitScreenList = (List<SplitScreenParamNode>) dataProvider.getSplitScreenParams();
                view.setSplitScreenParams(splitScreenList);
                if (!view.isPlayerPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            }
            case 36:
                VideoCanvasEntity canvasEntity = bundle.getParcelable("paint_param");
                // While playing, -1 is passed. When idle, the position is the current clip's start
                // plus getOffsetAt with 20, the point BottomBarPresenterImpl.refreshSplitScreen
                // seeks to.
                long playProgress = -1;
                if (!view.isPlayerPlaying()) {
                    int itemIndex = dataProvider.getCurrentPlayParam().itemIndex;
                    playProgress = dataProvider.getStartTimeOf(itemIndex) + dataProvider.getOffsetAt(itemIndex, 20);
                }
                view.applyCanvas(canvasEntity, (int) playProgress);
                break;
            case 39:
                int previewIndex = bundle.getInt("translate_preview_index");
                int previewSeekPosition = bundle.getInt("translate_preview_seek_position");
                long previewDuration = bundle.getLong("translate_preview_duration");
                view.previewTranslate(previewIndex, previewSeekPosition, previewDuration);
                break;
            case 41:
                view.setPreviewing(false);
                // Translate nodes are rebuilt and given to both the view and the data provider.
                // Dynamic picture nodes are then rebuilt and stored, while the view gets the
                // provider's preview list.
                List<TranslateParamNode> list = dataProvider.buildTranslateNodes();
                view.setTranslateParams(list);
                dataProvider.setTranslateParams(list);
                List<? extends PictureDynamicParamNode> dynamicPicList = dataProvider.buildDynamicPicNodes();
                dataProvider.setDynamicPicNodes(dynamicPicList);
                List<PictureDynamicParamNode> dynamicParamNodelist = dataProvider.getPreviewDynamicPicNodes();
                view.setPictureDynamicParams(dynamicParamNodelist);
                break;
            case 42:
                view.setPreviewing(false);
                break;
            case 43:
                // Unlike 41, preview mode is left as it is and the existing keyframes are reused
                // instead of rebuilt.
                List<TranslateParamNode> translateNodeList = dataProvider.getTranslateKeyframes();
                view.setTranslateParams(translateNodeList);
                List<? extends PictureDynamicParamNode> picList = dataProvider.buildDynamicPicNodes();
                dataProvider.setDynamicPicNodes(picList);
                List<PictureDynamicParamNode> dynamicParamNodes = dataProvider.getPreviewDynamicPicNodes();
                view.setPictureDynamicParams(dynamicParamNodes);
                break;
            case 44:
                view.preparePlayback(0, 0, true);
                break;
            case 46:
                VideoEditPlayParam translatePlayParam = bundle.getParcelable("play_param");
                if (translatePlayParam != null) {
                    view.pausePlayback();
                    view.playLooper(translatePlayParam.itemIndex, (int) translatePlayParam.startTime,
                            (int) (translatePlayParam.startTime + translatePlayParam.duration), false, true);
                    view.setPlayButtonVisibility(View.INVISIBLE);
                }
                break;
            case 48:
                view.resetToCurrentPosition();
                if (!view.isPlayerPlaying()) {
                    view.setPlayButtonVisibility(View.VISIBLE);
                }
                break;
            case 51:
                // Sent by SplitEditPresenter.seekLoopPlay after narrowing to int.
                int seekPosition = bundle.getInt("loop_play_seek_to");
                view.seekLooperPlayer(seekPosition);
                break;
            case 52:
                // Sent by SplitEditPresenter.requestReplay.
                view.toggleLooperPlayback();
                break;
            case 54: {
                // Sent by BottomBarPresenterImpl.refreshSplitScreen just before it seeks.
                List<SplitScreenParamNode> splitScreenList = (List<SplitScreenParamNode>) dataProvider.getSplitScreenParams();
                view.setSplitScreenParams(splitScreenList);
                break;
            }
            case 55:
                boolean show = bundle.getBoolean("split_screen_show");
                // Showing split screen pauses and locks the player. Hiding it unlocks the toggle
                // and shows the play button if idle.
                if (show) {
                    view.pausePlayback();
                    view.setTogglePlayEnabled(false);
                    view.setPlayButtonVisibility(View.INVISIBLE);
                } else {
                    view.setTogglePlayEnabled(true);
                    if(!view.isPlayerPlaying()) {
                        view.setPlayButtonVisibility(View.VISIBLE);
                    }
                }
                break;
            case 56:
                // enterSplit and onSplitConfirmed send this with ENABLE_PLAYER_CLICK true; with no
                // bundle, nothing changes.
                if (bundle != null) {
                    boolean enable = bundle.getBoolean("ENABLE_PLAYER_CLICK");
                    view.setPlayerClickEnabled(enable);
                }
                break;
            case 57:
                int index = bundle.getInt("start_auto_effect_index");
                boolean needSeekPlayer = bundle.getBoolean("need_seek_player");
                // Moves to the fragment at start_auto_effect_index, passing need_seek_player
                // through to the view.
                view.seekToFragment(index, needSeekPlayer);
                break;
        }

    }
}
