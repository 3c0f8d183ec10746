/*
 * Player view that sizes itself to a 9:16 frame fitted inside the measured space, and resizes its
 * video surface whenever that fitted size changes.
 */
package com.zaltatro.shortvideoapp.module.videoedit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.zaltatro.shortvideo.common.util.Logger;

public class FixRateEditPlayView extends EditLoopPlayView {
  private int videoWidth;
  private int videoHeight;

  public FixRateEditPlayView(Context context) {
    this(context,null);
  }

  public FixRateEditPlayView(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

  public FixRateEditPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    Logger.log("setSurfaceSize width = " + width + " height = " + height);
    // A ratio above 16/9 means the space is taller than 9:16, so width is kept. Example: 1080x2400
    // has ratio 2.22 and gives 1080x1920; 1080x1800 has ratio 1.67 and gives 1012x1800.
    float rate = height*1f/width*1f;
    int videoWidth, videoHeight;
    if (rate > 16f/9f){
      videoWidth = width;
      videoHeight = (int) (16f * width/9f);
    }else {
      videoWidth = (int) (9f * height / 16f);
      videoHeight = height;
    }

    // The surface size is set only when the fitted size changes; the measured size is the fitted
    // size on every pass.
    if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      Logger.log("setSurfaceSize mVideoWidth = " + videoWidth + " mVideoHeight = " + this.videoHeight);
      setSurfaceSize(videoWidth, videoHeight);
    }
    setMeasuredDimension(videoWidth, videoHeight);
  }
}
