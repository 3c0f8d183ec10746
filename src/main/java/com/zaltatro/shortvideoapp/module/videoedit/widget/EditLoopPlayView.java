/*
 * Player view that expands looping clips into several consecutive sources before handing them to
 * the player. Each copy records its original clip index in sourceIndex. The per-clip effect
 * setters walk the unexpanded list, so entry i of each effect list is repeated once per copy of
 * clip i. The info listener wrapper maps the player's index for what == 4, which counts expanded
 * sources, back to the original clip index. setDataSource must run before the effect setters,
 * because they read sourceInfos, and setCurveAnimation reads it without a null check.
 */
package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureTemplateCallback;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.EditSourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditLoopPlayView extends SvEditPlayView implements PictureTemplateCallback {

  /**
   * The caller's list, unexpanded, wrapped as a synchronized view, so later changes to that list
   * show through here.
   */
  private List<SourceInfo> sourceInfos;
  /**
   * Expanded list given to the player; cleared and rebuilt on each setDataSource.
   */
  private List<SourceInfo> loopSourceInfos = new ArrayList<>();


  /**
   * True when at least one clip was split into copies; hookSurfaceListener returns it.
   */
  private boolean hasLoopClips = false;

  private OnInfoListener infoListener;

  public EditLoopPlayView(Context context) {
    this(context, null);
  }

  public EditLoopPlayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EditLoopPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setDataSource(List<SourceInfo> videoSourceInfoList) {
    sourceInfos = Collections.synchronizedList(videoSourceInfoList);
    loopSourceInfos.clear();
    hasLoopClips = false;
    for (int i = 0; i < videoSourceInfoList.size(); i++) {
      SourceInfo videoSourceInfo = videoSourceInfoList.get(i);
      if (videoSourceInfo instanceof EditSourceInfo) {
        EditSourceInfo videoEditSourceInfo = (EditSourceInfo) videoSourceInfo;
        float durationMs = videoEditSourceInfo.mDurationS * 1000;
        // A clip of meidaType 1 is never expanded, whatever its loopCount.
        if(videoEditSourceInfo.loopCount != 0 && videoEditSourceInfo.meidaType != 1){
          hasLoopClips = true;
          // ceil(loopCount) copies. Each copy but the last is loopDurationMs long, and the last
          // gets the remainder. Example: loopCount 2.5, mDurationS 5, loopDurationMs 2000 gives
          // copies of 2 s, 2 s and 1 s.
          int count = (int) Math.ceil(videoEditSourceInfo.loopCount);
          for (int j = 0; j < count; j++) {
            EditSourceInfo editSourceInfo = videoEditSourceInfo.copy();
            // Lets the info listener map a copy's position back to clip i.
            editSourceInfo.sourceIndex = i;
            editSourceInfo.mIsyclePlay = true;
            if (j == count - 1) {
              editSourceInfo.mDurationS = (durationMs - (count - 1) * videoEditSourceInfo.loopDurationMs) / 1000f;
              loopSourceInfos.add(editSourceInfo);
            } else {
              editSourceInfo.mDurationS = editSourceInfo.loopDurationMs / 1000f;
              // Only the last copy keeps the clip's transition; earlier copies get none, so the
              // transition plays once, at the end of the loop.
              editSourceInfo.mTransitionDurationS = 0f;
              editSourceInfo.mTransitionType = 0;
              loopSourceInfos.add(editSourceInfo);
            }
          }
        } else {
          // The unexpanded clip is added as the same object, not a copy, with sourceIndex set on
          // it.
          videoEditSourceInfo.sourceIndex = i;
          loopSourceInfos.add(videoEditSourceInfo);
        }
      } else {
        // Sources of other types carry no sourceIndex, so the info listener passes their position
        // through unchanged.
        loopSourceInfos.add(videoSourceInfo);
      }
    }
    Logger.debug("EditLoopPlayView", " setDataSource =" + loopSourceInfos);
    super.setDataSource(loopSourceInfos);
  }

  /**
   * Each clip's node is repeated ceil(loopCount) times, or added once when that is 0 or meidaType
   * is 1. With null
   * data or no data source, data is passed on unchanged. Non-EditSourceInfo sources add nothing.
   * The loop stops at the first null source or when data runs out.
   */
  public void setPictureDynamicParam(List<PictureDynamicParamNode> data) {
    List<PictureDynamicParamNode> loopDatas = data;
    if(sourceInfos != null && data != null){
      loopDatas = new ArrayList<>();
      for(int i=0; i<sourceInfos.size(); i++){
        SourceInfo sourceInfo = ListUtils.get(sourceInfos, i);
        if(sourceInfo == null){
          break;
        }else if(sourceInfo instanceof EditSourceInfo){
          EditSourceInfo editSourceInfo = (EditSourceInfo) sourceInfo;
          int count = editSourceInfo.meidaType == 1 ? 0 : (int) Math.ceil(editSourceInfo.loopCount) ;
          if(i<data.size()){
            PictureDynamicParamNode dynamicParamNode = data.get(i);
            if(count == 0){
              loopDatas.add(dynamicParamNode);
            }else {
              for(int j=0; j<count; j++){
                loopDatas.add(dynamicParamNode);
              }
            }
          }else {
            break;
          }
        }
      }
    }
    getEditEffectWrapper().setPictureDynamicParam(loopDatas);
  }

  public void setTranslateParam(List<TranslateParamNode> data) {
    // For a looping clip, count - 1 placeholder nodes with filterType -1 come first, and the
    // clip's real node goes last, lining up with the copy that keeps the transition. Example:
    // loopCount 1.5 gives count 2, producing [placeholder, node].
    List<TranslateParamNode> loopDatas = data;
    if(sourceInfos != null && data != null){
      loopDatas = new ArrayList<>();
      // the last source is skipped
      for(int i=0; i<sourceInfos.size()-1; i++){
        SourceInfo sourceInfo = ListUtils.get(sourceInfos, i);
        if(sourceInfo == null){
          break;
        }else if(sourceInfo instanceof EditSourceInfo){
          EditSourceInfo editSourceInfo = (EditSourceInfo) sourceInfo;
          if(i<data.size()){
            int count = editSourceInfo.meidaType == 1 ? 0 : (int) Math.ceil(editSourceInfo.loopCount);
            TranslateParamNode paramNode = data.get(i);
            if(count == 0){
              loopDatas.add(paramNode);
            }else {
              for(int j=0; j<count; j++){
                if(j == count-1){
                  loopDatas.add(paramNode);
                }else {
                  TranslateParamNode fake = new TranslateParamNode();
                  fake.filterType = -1;
                  loopDatas.add(fake);
                }
              }
            }
          }else {
            break;
          }
        }
      }
    }
    // The dump of start, end and filter type per node runs only in debug builds.
    if(Logger.isDebug && !ListUtils.isEmpty(loopDatas)){
      for(int i=0; i<loopDatas.size(); i++){
        TranslateParamNode translateParamNode = loopDatas.get(i);
        Logger.debug("EditLoopPlayView", "setTranslateParam index = " + i +
            "\n startTime =  " + translateParamNode.startTime +
            "\n endTime = " + translateParamNode.endTime +
            "\n filterType = " + translateParamNode.filterType
           );
      }
    }
    getEditEffectWrapper().setTranslateParam(loopDatas);
  }

  public void setSplitScreenParam(List<SplitScreenParamNode> data) {
    List<SplitScreenParamNode> loopDatas = data;
    // Same expansion as setPictureDynamicParam: node i is added ceil(loopCount) times, or once
    // when that is 0 or meidaType is 1. Sources that are not EditSourceInfo add nothing.
    if(sourceInfos != null){
      loopDatas = new ArrayList<>();
      for(int i=0; i<sourceInfos.size(); i++){
        SourceInfo sourceInfo = ListUtils.get(sourceInfos, i);
        if(sourceInfo == null){
          break;
        }else if(sourceInfo instanceof EditSourceInfo){
          int count = ((EditSourceInfo)sourceInfo).meidaType == 1 ? 0 : (int) Math.ceil(((EditSourceInfo)sourceInfo).loopCount);
          if(i<data.size()){
            SplitScreenParamNode paramNode = data.get(i);
            if(count == 0){
              loopDatas.add(paramNode);
            }else {
              for(int j=0; j<count; j++){
                loopDatas.add(paramNode);
              }
            }
          }else {
            break;
          }
        }
      }
    }
    getEditEffectWrapper().setSplitScreenParam(loopDatas);
  }

  /**
   * Curve animations are not expanded. Instead, the caller's node for any clip whose loopCount
   * rounds up above 0 is switched off in place. Unlike the other setters, meidaType is not checked
   * here.
   */
  public void setCurveAnimation(List<CurveAnimationParamNode> animList) {
    if(animList != null){
      for(int i=0; i<sourceInfos.size(); i++){
        SourceInfo sourceInfo = ListUtils.get(sourceInfos, i);
        if(sourceInfo == null){
          break;
        }else if(sourceInfo instanceof EditSourceInfo){
          EditSourceInfo editSourceInfo = (EditSourceInfo) sourceInfo;
          int count = (int) Math.ceil(editSourceInfo.loopCount);
          if(i<animList.size()){
            CurveAnimationParamNode paramNode = animList.get(i);
            if(count > 0){
              paramNode.isEnable = false;
            }
          }else {
            break;
          }
        }
      }
    }
    getEditEffectWrapper().setCurveAnimationParam(animList);
  }

  public boolean hookSurfaceListener() {
    return hasLoopClips;
  }

  @Override
  public void setOnInfoListener(final OnInfoListener onInfoListener) {
    infoListener = onInfoListener;
    super.setOnInfoListener(new OnInfoListener() {
      @Override
      public boolean onInfo(EditPlayer editPlayer, int what, int arg) {
        // For what == 4, arg is a position in loopSourceInfos and is replaced by that copy's
        // sourceIndex; every other event passes through unchanged.
        if (what == 4) {
          SourceInfo videoSourceInfo = loopSourceInfos.get(arg);
          if (videoSourceInfo instanceof EditSourceInfo) {
            arg = ((EditSourceInfo) videoSourceInfo).sourceIndex;
          }
          if (onInfoListener != null) {
            onInfoListener.onInfo(editPlayer, what, arg);
          }
        }else {
          if (onInfoListener != null) {
            onInfoListener.onInfo(editPlayer, what, arg);
          }
        }
        // The wrapper always returns false, whatever the wrapped listener returns.
        return false;
      }
    });
  }

  public OnInfoListener getOnInfoListener() {
    return infoListener;
  }

  @Override
  public void setPictureIndex(int picIndex) {
    // Calls the stored listener directly, bypassing the wrapper, so picIndex is not remapped;
    // nothing is sent while playback is stopped.
    if (infoListener != null && isPlaying()) {
      infoListener.onInfo(null, 4, picIndex);
    }
  }
}
