package com.zaltatro.shortvideo.media.api.record;

import com.zaltatro.shortvideo.media.record.MVController;

/**
 * The recorder's event listeners (see MVController).
 */
public interface IRecordCallback {
    void setOnPreparedListener(MVController.OnPreparedListener l);

    void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener l);

    void setOnStartRecordListener(MVController.OnStartRecordListener l);

    void setOnCompletionListener(MVController.OnCompletionListener l);

    void setOnSeekCompletion(MVController.OnSeekCompletionListener l);

    void setOnErrorListener(MVController.OnErrorListener l);

    void setOnInfoListener(MVController.OnInfoListener l);

    void setSurfaceChangedListener(MVController.OnSurfaceChangedListener l);
}
