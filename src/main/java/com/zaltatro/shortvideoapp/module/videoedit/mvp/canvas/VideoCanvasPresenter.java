package com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;

/**
 * Presenter of the canvas panel: previews a canvas and keeps or drops it.
 */
public interface VideoCanvasPresenter extends Presenter {

    void applyCanvas(VideoCanvasEntity canvas);

    void confirm();

    void cancel();
}
