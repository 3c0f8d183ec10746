package com.zaltatro.shortvideoapp.module.videoedit.contract.play;

import com.zaltatro.shortvideo.common.frame.BaseView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;

import java.util.List;

/**
 * The preview player of the edit page: the main player for the whole timeline and a looper for
 * one clip's range. Times are in ms.
 */
public interface VideoEditPlayView extends BaseView<Presenter> {

    void setDataProvider(VideoEditView provider);

    /** Loads the timeline's sources and seeks to seekTo; index is the clip shown first. */
    void preparePlayback(int seekTo, int index, boolean autoPlay);

    void setPlayButtonVisibility(int visibility);

    void setAccompanyVolume(String accompanyPath, int volume);

    void setPlayerVolume(int volume);

    boolean hasAccompany();

    void startPlayback();

    void pausePlayback();

    void togglePlayback();

    boolean isPlayerPlaying();

    void seekTo(int seekPosition, boolean startPlay);

    int getCurrentPosition();

    /** Moves to the start of a clip and reloads the sources (-1 or 0: the current clip). */
    void seekToItem(int itemIndex);

    /** Moves the player back to the start of the current clip. */
    void resetToCurrentPosition();

    void seekToFragment(int fragIndex, boolean needSeekPlayer);

    void setEffectFilter(String modelPath, float strength);

    void refreshEffects();

    void applyCanvas(VideoCanvasEntity videoCanvas, int refreshPosition);

    void setTranslateParams(List<TranslateParamNode> nodeList);

    void setPictureDynamicParams(List<PictureDynamicParamNode> nodeList);

    void setSplitScreenParams(List<SplitScreenParamNode> nodeList);

    void previewTranslate(int previewIndex, int seekPosition, long previewDuration);

    void setPreviewing(boolean previewing);

    boolean isPreviewing();

    void playLooper(int index, int startPosition, int endPosition, boolean isUpdateLoop, boolean isRestart);

    void playLooperRange(int index, long startPosition, long endPosition, boolean isRestart);

    void seekLooperPlayer(int time);

    void toggleLooperPlayback();

    void pauseLooper();

    void stopLooper();

    boolean isLooperPlaying();

    void setLoopPlayMode(boolean loopPlayMode);

    void releasePlayers();

    int getPlayerWidth();

    void setPlayerClickEnabled(boolean enablePlayerClick);

    void setTogglePlayEnabled(boolean togglePlay);

    boolean isSurfaceReady();

    boolean isResetPending();
}
