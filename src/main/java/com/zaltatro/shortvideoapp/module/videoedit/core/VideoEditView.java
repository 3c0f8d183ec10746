/*
 * Gathers what an edit screen exposes to the code that drives it into one interface. This covers
 * playback control and position, the source video and audio paths, track selection and timing,
 * canvases, filters, beats, play parameters and curve animations. It also takes in the
 * dynamic-picture, split-screen and translate contracts it extends. An implementer must therefore
 * provide every method of all four interfaces.
 */
package com.zaltatro.shortvideoapp.module.videoedit.core;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.callback.DynamicPicCallback;
import com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.widget.FixRateEditPlayView;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

/**
 * Implementers must also supply every method of DynamicPicCallback, SplitScreenControl and
 * TranslateControl, so getFunEntities from SplitScreenControl sits alongside getFunEntityList and
 * getPrimaryFunList here.
 */
public interface VideoEditView extends DynamicPicCallback, SplitScreenControl, TranslateControl {
     AudioEntity getAudio();

     String getVideoPath();

     boolean isReady();

     boolean isPreviewing();

     String getAudioPath();

     void selectIndex(int index);

     int getFrameCount();

     int getVideoHeight();

     void selectTrack(int position);

     boolean isRepeating();

     int getVideoWidth();

     void pausePlayback();

     List<VideoCanvasEntity> getCanvases();

     void setRepeating(boolean repeating);

     void setPreviewing(boolean previewing);

     boolean isSoundEnabled();

     void setSoundEnabled(boolean soundEnabled);

     long getTotalDuration();

     boolean isMuted();

     void releasePlayer();

     int getCurrentPosition();

     void removeTrack(int index);

     int getSelectedIndex();

     RecordSession getRecordSession();

     int getRotation();

     List<VideoFunEntity> getFunEntityList();

     List<VideoFunEntity> getPrimaryFunList();

     int getTrackCount();

     /**
      * Times are passed as long here and in the start and end getters, but positions and offsets
      * elsewhere are int. Callers moving values between them must cast.
      */
     void seekTo(long time);

     int getPlayPosition();

     boolean isPlaying();

     void setMuted(boolean muted);

     long getEndTimeOf(int index);

     int getBeatCount();

     long getCurrentTime();

     VideoEditPlayParam getCurrentPlayParam();

     BeatEntity.ConfBean getBeatConfig();

     String formatTime(long duration);

     /**
      * The return type is the image loader's LruMemoryCache itself, not an options object,
      * whatever the method name suggests.
      */
     com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.impl.LruMemoryCache getDisplayOptions();

     /**
      * Takes an index and an int time and gives an int offset. How the offset is computed is left
      * to the implementer.
      */
     int getOffsetAt(int index, int time);

     SVFilterDataEntity getFilter();

     long getStartTimeOf(int index);


     void setRecommendedCanvases(List<RecommentCanvas> canvas);

     List<VideoEditPlayParam> getPlayParams();

     /**
      * The sources are asked for per play view, so a screen holding several views gets a separate
      * list for each one.
      */
     List<SourceInfo> getSourcesFor(FixRateEditPlayView view);

     int getTrimStart();

     void setTrackEnabled(int index, boolean enabled);

     boolean isSeeking();

     void setRecordSession(RecordSession session);

     void setFilter(SVFilterDataEntity effect);

     int getCanvasCount();

     void setCanvas(VideoCanvasEntity canvasEffect);

     void setPlayParam(VideoEditPlayParam param);

     List<CurveAnimationParamNode> getCurveAnimations();

     void setVideoPath(String videoPath);

     int getFilterIndex();

     VideoEditPlayParam getPlayParam(int index);
}
